package com.jalmedor.camera.bean

/**
 * 设备信息数据类
 * 用于扩展原有的DeviceBean，添加分享相关信息
 */
data class DeviceWithShareInfo(
    val device: DeviceBean,
    val owner: Boolean = false, // 是否为设备拥有者
    val shared: Boolean = false, // 是否为被分享设备
    val sharePermission: Int? = null, // 分享权限（如果是被分享设备）
    val shareRemark: String? = null, // 分享备注
    val ownerUserName: String? = null, // 设备拥有者用户名（如果是被分享设备）
    val shareCount: Int = 0, // 分享数量
    val accessType: String = "owner", // 访问类型
    val permissionDescription: String = "拥有者" // 权限描述
)
