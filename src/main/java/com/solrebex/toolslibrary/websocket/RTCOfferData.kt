package com.solrebex.toolslibrary.websocket

/**
 * WebRTC Offer 数据类
 * 
 * @param sdp SDP 字符串
 */
data class RTCOfferData(
    val sdp: String
)
