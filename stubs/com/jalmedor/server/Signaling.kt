// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file is its WebSocket signaling: it accepts the app's
// upgrade (header "token" = the user's token), keeps one connection per user, records every
// message, sends WSMessage JSON ({type, fromId, toId, data, deviceType, timestamp, version}) as
// a device to its users, and plays the devices' own part: a device answers a user's
// CALL_INVITE (see FakeServer.autoAnswer), and its media side is in its RTC channel (the RtcEngine
// stand-in's remote user) while it is watched or in a call.
package com.jalmedor.server

import com.google.gson.JsonParser
import com.jalmedor.server.FakeServer.Companion.TOKEN_HEADER
import io.agora.rtc2.RtcEngine
import kotlin.concurrent.withLock
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class Signaling(private val server: FakeServer) {

    // guarded by server.lock
    private val userSockets = HashMap<Long, WebSocket>()

    private class Parsed(val type: String, val toId: String)

    fun upgrade(request: RecordedRequest): MockResponse {
        val user = server.lock.withLock { server.userByToken(request.getHeader(TOKEN_HEADER)) } ?: return refuse(401, "token无效或已过期")
        return MockResponse().withWebSocketUpgrade(UserConnection(user.id))
    }

    private fun refuse(code: Int, msg: String): MockResponse {
        FakeServer.log("signaling upgrade refused: $code $msg")
        return MockResponse().setResponseCode(code).addHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(server.gson.toJson(mapOf("code" to code, "msg" to msg)))
    }

    fun hasUserSocket(userId: Long): Boolean = server.lock.withLock { userSockets.containsKey(userId) }

    private fun envelope(type: String, fromId: String, toId: String, data: Any?, source: String): String =
        server.gson.toJson(
            linkedMapOf(
                "type" to type,
                "fromId" to fromId,
                "toId" to toId,
                "data" to data,
                "deviceType" to source,
                "timestamp" to System.currentTimeMillis(),
                "version" to "v1.0.0"
            )
        )

    private fun parse(text: String): Parsed? = try {
        val json = JsonParser.parseString(text).asJsonObject
        fun str(name: String) = json.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        Parsed(str("type"), str("toId"))
    } catch (e: Exception) {
        FakeServer.log("signaling: not a message: $text")
        null
    }

    // ---------------- sending ----------------

    /** A message as the device, to one user or to every connected user with access to it. */
    fun deviceSend(deviceId: String, type: String, data: Any?, toUserId: Long?): Boolean = server.lock.withLock {
        val device = server.devices[deviceId] ?: error("no device $deviceId")
        val recipients = if (toUserId != null) listOf(toUserId) else server.usersWithAccess(device)
        var delivered = false
        for (userId in recipients) {
            if (!server.hasAccess(device, userId)) continue
            track(device, userId, type)
            val sent = userSockets[userId]?.send(envelope(type, deviceId, userId.toString(), data, "HARDWARE")) ?: false
            delivered = delivered || sent
        }
        delivered
    }

    fun closeUser(userId: Long, reason: String) {
        server.lock.withLock { userSockets.remove(userId) }?.close(1000, reason)
    }

    fun closeAll() {
        val sockets = server.lock.withLock { userSockets.values.toList().also { userSockets.clear() } }
        sockets.forEach { it.close(1001, "server shutdown") }
    }

    // ---------------- the device's side of a conversation ----------------

    /** Keeps the device's watch and call state as messages pass between it and a user; its media follows. */
    private fun track(device: DeviceRecord, userId: Long, type: String) {
        when (type) {
            "MONITOR_START" -> device.monitoringUsers.add(userId)
            "MONITOR_STOP" -> device.monitoringUsers.remove(userId)
            "CALL_ACCEPT" -> device.inCallWith = userId
            "CALL_HANGUP" -> if (device.inCallWith == userId) device.inCallWith = null
        }
        followMedia(device)
    }

    /**
     * The device's media side: while it is online and watched or in a call, it is in its RTC
     * channel (its device id) as uid -id (as the app's list passes it), sending 640x360 video;
     * otherwise it has left.
     */
    private fun followMedia(device: DeviceRecord) {
        val uid = -device.id.toInt()
        if (device.online && (device.monitoringUsers.isNotEmpty() || device.inCallWith != null)) {
            RtcEngine.simulateFirstRemoteVideoFrame(device.deviceId, uid, 640, 360)
        } else {
            RtcEngine.simulateRemoteUserOffline(device.deviceId, uid)
        }
    }

    /** What the device answers a user's CALL_INVITE (autoAnswer): it accepts, or rejects as busy while in another call. */
    private fun answerInvite(device: DeviceRecord, userId: Long) {
        if (!device.online) {
            FakeServer.log("device ${device.deviceId} is offline; CALL_INVITE unanswered")
            return
        }
        val busyWith = device.inCallWith
        val reply = if (busyWith != null && busyWith != userId) {
            envelope("CALL_REJECT", device.deviceId, userId.toString(), linkedMapOf("accept" to false, "reason" to "设备忙线中"), "HARDWARE")
        } else {
            device.inCallWith = userId
            followMedia(device)
            envelope("CALL_ACCEPT", device.deviceId, userId.toString(), linkedMapOf("accept" to true), "HARDWARE")
        }
        userSockets[userId]?.send(reply)
    }

    // ---------------- receiving ----------------

    private fun fromUser(userId: Long, text: String) {
        val message = parse(text) ?: return
        server.record(WsRecord(userId.toString(), message.type, text))
        if (message.toId.isEmpty() || message.toId == "server") return
        server.lock.withLock {
            val device = server.devices[message.toId]
            if (device == null || !server.hasAccess(device, userId)) {
                FakeServer.log("signaling: user $userId may not reach ${message.toId}")
                return
            }
            track(device, userId, message.type)
            if (message.type == "CALL_INVITE" && server.autoAnswer) answerInvite(device, userId)
        }
    }

    private inner class UserConnection(private val userId: Long) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            server.lock.withLock { userSockets[userId] = webSocket }
            FakeServer.log("user $userId connected to signaling")
        }

        override fun onMessage(webSocket: WebSocket, text: String) = fromUser(userId, text)

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

        private fun gone(webSocket: WebSocket) {
            server.lock.withLock { if (userSockets[userId] === webSocket) userSockets.remove(userId) }
            FakeServer.log("user $userId left signaling")
        }
    }
}
