package com.solrebex.toolslibrary.websocket

/**
 * WebSocket 消息结构（泛型）
 * @param T 消息数据类型
 */
data class WSMessage<T>(
    val type: String,
    val fromId: String,
    val toId: String,
    val data: T? = null,
    val deviceType: MessageSource = WSConfig.deviceType,
    val timestamp: Long = System.currentTimeMillis(),
    val version: String = WSConfig.appVersion
)
