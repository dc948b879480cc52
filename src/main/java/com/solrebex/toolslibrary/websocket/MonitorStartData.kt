package com.solrebex.toolslibrary.websocket

/**
 * 开始实时监控数据类
 * 
 * @param sessionId 会话ID
 * @param quality 视频质量
 * @param resolution 分辨率
 */
data class MonitorStartData(
    val sessionId: String = "",
    val quality: String = "high",
    val resolution: String = "1280x720"
)
