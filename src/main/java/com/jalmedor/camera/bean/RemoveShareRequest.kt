/*
 * Immutable request that names a shared user and a device together.
 */
package com.jalmedor.camera.bean

data class RemoveShareRequest(
    val sharedUserId: Long,
    val deviceUniqueId: String
)
