/*
 * Builds WSMessage values that pair a fixed type string with a typed payload for device status,
 * call signalling, WebRTC offer/answer/ICE, monitoring and heartbeat. deviceType, timestamp and
 * version are left to WSMessage defaults, so they reflect WSConfig and the clock at the moment
 * each builder is called. Status and heartbeat messages always go to the literal "server"; the
 * rest use the caller's toId.
 */
package com.solrebex.toolslibrary.websocket

/**
 * 消息构建辅助类
 */
object WsMessageBuilder {

    // 设备状态消息
    fun createDeviceStatus(deviceId: String, online: Boolean): WSMessage<DeviceStatusData> {
        return WSMessage(
            type = "DEVICE_STATUS",
            fromId = deviceId,
            toId = "server",
            data = DeviceStatusData(deviceId, online)
        )
    }

    // 通话信令消息
    fun createCallInvite(fromId: String, toId: String, callId: String, callType: String = "video"): WSMessage<CallInviteData> {
        // callType defaults to "video" and is passed ahead of callId in the payload.
        return WSMessage(
            type = "CALL_INVITE",
            fromId = fromId,
            toId = toId,
            data = CallInviteData(callType, callId)
        )
    }

    fun createCallAccept(fromId: String, toId: String, callId: String): WSMessage<CallResponseData> {
        return WSMessage(
            type = "CALL_ACCEPT",
            fromId = fromId,
            toId = toId,
            data = CallResponseData(accept = true)
        )
    }

    /**
     * reason stays null when the caller omits it.
     */
    fun createCallReject(fromId: String, toId: String, reason: String? = null): WSMessage<CallResponseData> {
        return WSMessage(
            type = "CALL_REJECT",
            fromId = fromId,
            toId = toId,
            data = CallResponseData(accept = false, reason = reason)
        )
    }

    fun createCallHangup(fromId: String, toId: String): WSMessage<CallResponseData> {
        // Hangup reuses CallResponseData with accept=false, as reject does. Receivers tell the two
        // apart by the type string or by the "hangup" reason.
        return WSMessage(
            type = "CALL_HANGUP",
            fromId = fromId,
            toId = toId,
            data = CallResponseData(accept = false, reason = "hangup")
        )
    }

    // WebRTC媒体信令
    fun createRTCOffer(fromId: String, toId: String, sdp: String): WSMessage<RTCOfferData> {
        return WSMessage(
            type = "RTC_OFFER",
            fromId = fromId,
            toId = toId,
            data = RTCOfferData(sdp)
        )
    }

    fun createRTCAnswer(fromId: String, toId: String, sdp: String): WSMessage<RTCAnswerData> {
        return WSMessage(
            type = "RTC_ANSWER",
            fromId = fromId,
            toId = toId,
            data = RTCAnswerData(sdp)
        )
    }

    fun createRTCIceCandidate(fromId: String, toId: String, candidate: String, sdpMid: String, sdpMLineIndex: Int): WSMessage<RTCIceCandidateData> {
        // The ICE fields are passed by position in the order candidate, sdpMid, sdpMLineIndex, so
        // that order must match RTCIceCandidateData.
        return WSMessage(
            type = "RTC_ICE_CANDIDATE",
            fromId = fromId,
            toId = toId,
            data = RTCIceCandidateData(candidate, sdpMid, sdpMLineIndex)
        )
    }

    // 监控消息
    fun createMonitorStart(fromId: String, toId: String, sessionId: String): WSMessage<MonitorStartData> {
        // Start and stop carry the same sessionId, which is what lets a receiver pair a stop with
        // its start.
        return WSMessage(
            type = "MONITOR_START",
            fromId = fromId,
            toId = toId,
            data = MonitorStartData(sessionId)
        )
    }

    fun createMonitorStop(fromId: String, toId: String, sessionId: String): WSMessage<MonitorStopData> {
        return WSMessage(
            type = "MONITOR_STOP",
            fromId = fromId,
            toId = toId,
            data = MonitorStopData(sessionId)
        )
    }

    // 心跳消息
    fun createHeartbeat(fromId: String): WSMessage<HeartbeatData> {
        // HeartbeatData takes no arguments, so between heartbeats only fromId and the
        // construction-time timestamp vary.
        return WSMessage(
            type = "HEARTBEAT",
            fromId = fromId,
            toId = "server",
            data = HeartbeatData()
        )
    }
}
