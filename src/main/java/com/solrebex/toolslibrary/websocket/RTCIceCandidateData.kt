package com.solrebex.toolslibrary.websocket

/**
 * WebRTC ICE Candidate 数据类
 * 
 * @param candidate ICE candidate 字符串
 * @param sdpMid SDP media id
 * @param sdpMLineIndex SDP media line index
 */
data class RTCIceCandidateData(
    val candidate: String,
    val sdpMid: String,
    val sdpMLineIndex: Int
)
