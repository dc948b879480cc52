package com.solrebex.toolslibrary.websocket

/**
 * 心跳数据类（用于 heartbeat 消息）
 * 
 * @param timestamp 时间戳
 * @param status 设备状态（默认 online）
 */
data class HeartbeatData(
    val timestamp: Long = System.currentTimeMillis(),
    val status: String = "online"
)
