package com.solrebex.toolslibrary.websocket

/**
 * 结束实时监控数据类
 * 
 * @param sessionId 会话ID
 * @param reason 结束原因
 */
data class MonitorStopData(
    val sessionId: String = "",
    val reason: String? = "user_stop"
)
