package com.jalmedor.camera.device.manager

// 绑定响应实体
data class DeviceBindingResponse(
    val success: Boolean,
    val bindingId: String,
    val message: String
)
