package com.solrebex.toolslibrary.websocket

/**
 * 设备状态数据类（用于 device_status 消息）
 * 
 * @param deviceId 设备编号
 * @param online 在线状态
 * @param battery 电量
 * @param signal 信号强度
 * @param temperature 设备温度
 */
data class DeviceStatusData(
    val deviceId: String,
    val online: Boolean,
    val battery: Int? = null,
    val signal: Int? = null,
    val temperature: Float? = null
)
