package com.jalmedor.camera.device.manager

// 绑定结果
data class DeviceBindingResult(
    val status: BindingStatus,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val message: String? = null
)
