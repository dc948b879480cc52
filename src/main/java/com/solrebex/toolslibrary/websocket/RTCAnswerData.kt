package com.solrebex.toolslibrary.websocket

/**
 * WebRTC Answer 数据类
 * 
 * @param sdp SDP 字符串
 */
data class RTCAnswerData(
    val sdp: String
)
