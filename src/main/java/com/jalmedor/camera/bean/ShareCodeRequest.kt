/*
 * Immutable share-code request; only the device and the permission must be given.
 */
package com.jalmedor.camera.bean

data class ShareCodeRequest(
    val deviceUniqueId: String,
    val sharePermission: Int,
    val expireMinutes: Int = 30, // 有效期，分钟，默认30
    val shareRemark: String? = null
)
