package com.jalmedor.camera.bean

/**
 * 设备分享绑定信息数据类
 */
data class DeviceShareBinding(
    val id: Long,
    val deviceId: Long,
    val deviceUniqueId: String,
    val ownerUserId: Long,
    val sharedUserId: Long,
    val sharedUserName: String,
    val shareType: Int,
    val sharePermission: Int,
    val status: Int,
    val shareStartTime: String,
    val shareEndTime: String? = null,
    val shareRemark: String? = null,
    val createTime: String
)
