package com.jalmedor.camera.bean

/**
 * 设备分享码信息数据类
 */
data class DeviceShareCodeInfo(
    val shareCode: String,
    val ownerUserId: Long,
    val ownerUserName: String,
    val deviceUniqueId: String,
    val deviceName: String,
    val sharePermission: Int,
    val shareRemark: String? = null,
    val createTime: Long,
    val expireTime: Long,
    val isExpired: Boolean,
    val permissionDescription: String
)
