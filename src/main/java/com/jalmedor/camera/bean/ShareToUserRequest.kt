/*
 * Immutable request that grants one user a permission on one device.
 */
package com.jalmedor.camera.bean

data class ShareToUserRequest(
    val sharedUserId: Long,
    val deviceUniqueId: String,
    val sharePermission: Int,
    val shareRemark: String? = null
)
