package com.jalmedor.camera.device.manager

// 数据模型
data class DeviceBindingRequest(
    val userToken: String,
    val activationCode: String,
    val timestamp: Long
)
