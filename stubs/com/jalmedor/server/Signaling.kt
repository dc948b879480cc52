// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file is its WebSocket signaling: it accepts the app's
// upgrade (headers "token" = the user's token, "type" = MOBILE) and a device's (token = its device
// id, type = HARDWARE), keeps one connection per user and per device, answers HEARTBEAT, records
// every message, relays WSMessage JSON ({type, fromId, toId, data, deviceType, timestamp,
// version}) between a user and a device, and, for a device without a connection of its own,
// answers as that device would (see FakeServer.autoAnswer).
package com.jalmedor.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalmedor.server.FakeServer.Companion.TOKEN_HEADER
import kotlin.concurrent.withLock
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

internal class Signaling(private val server: FakeServer) {

    // guarded by server.lock
    private val userSockets = HashMap<Long, WebSocket>()
    private val deviceSockets = HashMap<String, WebSocket>()

    private class Parsed(val type: String, val fromId: String, val toId: String, val data: JsonObject?)

    fun upgrade(request: RecordedRequest): MockResponse {
        val token = request.getHeader(TOKEN_HEADER).orEmpty()
        val kind = request.getHeader("type").orEmpty().ifEmpty { "MOBILE" }
        if (kind == "HARDWARE") {
            if (token.isEmpty()) return refuse(403, "缺少设备ID")
            return MockResponse().withWebSocketUpgrade(DeviceConnection(token))
        }
        val user = server.lock.withLock { server.userByToken(token) } ?: return refuse(401, "token无效或已过期")
        return MockResponse().withWebSocketUpgrade(UserConnection(user.id))
    }

    private fun refuse(code: Int, msg: String): MockResponse {
        FakeServer.log("signaling upgrade refused: $code $msg")
        return MockResponse().setResponseCode(code).addHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(server.gson.toJson(mapOf("code" to code, "msg" to msg)))
    }

    fun hasUserSocket(userId: Long): Boolean = server.lock.withLock { userSockets.containsKey(userId) }

    fun hasDeviceSocket(deviceId: String): Boolean = server.lock.withLock { deviceSockets.containsKey(deviceId) }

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
        Parsed(str("type"), str("fromId"), str("toId"), json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject)
    } catch (e: Exception) {
        FakeServer.log("signaling: not a message: $text")
        null
    }

    // ---------------- sending ----------------

    /** A message from the server itself (fromId "server", deviceType SERVICE) to a user. */
    fun serverSend(userId: Long, type: String, data: Any?): Boolean = server.lock.withLock {
        userSockets[userId]?.send(envelope(type, "server", userId.toString(), data, "SERVICE")) ?: false
    }

    fun sendToUser(userId: Long, json: String): Boolean = server.lock.withLock {
        userSockets[userId]?.send(json) ?: false
    }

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

    /** A command from the server to a device (e.g. the album sync), then the device listeners. */
    fun commandDevice(deviceId: String, type: String, data: Any?) {
        val json = envelope(type, "server", deviceId, data, "SERVICE")
        server.lock.withLock { deviceSockets[deviceId]?.send(json) }
        notifyListeners(deviceId, json)
    }

    fun closeUser(userId: Long, reason: String) {
        server.lock.withLock { userSockets.remove(userId) }?.close(1000, reason)
    }

    fun closeAll() {
        val sockets = server.lock.withLock {
            (userSockets.values + deviceSockets.values).also {
                userSockets.clear()
                deviceSockets.clear()
            }
        }
        sockets.forEach { it.close(1001, "server shutdown") }
    }

    private fun notifyListeners(deviceId: String, json: String) {
        for (listener in server.deviceListeners) {
            try {
                listener(deviceId, json)
            } catch (e: Exception) {
                FakeServer.log("device listener failed: $e")
            }
        }
    }

    // ---------------- the device's side of a conversation ----------------

    /** Keeps the device's watch and call state as messages pass between it and a user. */
    private fun track(device: DeviceRecord, userId: Long, type: String) {
        when (type) {
            "MONITOR_START" -> device.monitoringUsers.add(userId)
            "MONITOR_STOP" -> device.monitoringUsers.remove(userId)
            "CALL_ACCEPT" -> device.inCallWith = userId
            "CALL_HANGUP" -> if (device.inCallWith == userId) device.inCallWith = null
        }
    }

    /** What a device with no connection of its own answers (autoAnswer). */
    private fun answerAsDevice(device: DeviceRecord, userId: Long, message: Parsed) {
        if (!server.isOnline(device)) {
            FakeServer.log("device ${device.deviceId} is offline; ${message.type} unanswered")
            return
        }
        fun reply(type: String, data: Any?) {
            userSockets[userId]?.send(envelope(type, device.deviceId, userId.toString(), data, "HARDWARE"))
        }
        when (message.type) {
            "MONITOR_START" -> reply(
                "MONITOR_START",
                linkedMapOf(
                    "success" to true, "message" to "监控已开始", "code" to 0,
                    "data" to mapOf(
                        "sessionId" to (message.data?.get("sessionId")?.takeIf { !it.isJsonNull }?.asString ?: ""),
                        "channelName" to device.deviceId
                    )
                )
            )
            "MONITOR_STOP" -> reply("MONITOR_STOP", linkedMapOf("success" to true, "message" to "监控已结束", "code" to 0))
            "CALL_INVITE" -> {
                val busyWith = device.inCallWith
                if (busyWith != null && busyWith != userId) {
                    reply("CALL_REJECT", linkedMapOf("accept" to false, "reason" to "设备忙线中"))
                } else {
                    device.inCallWith = userId
                    reply("CALL_ACCEPT", linkedMapOf("accept" to true))
                }
            }
        }
    }

    // ---------------- receiving ----------------

    private fun fromUser(userId: Long, socket: WebSocket, text: String) {
        val message = parse(text) ?: return
        server.record(WsRecord(userId.toString(), "MOBILE", message.type, message.fromId, message.toId, text))
        if (message.type == "HEARTBEAT") {
            socket.send(envelope("HEARTBEAT", "server", userId.toString(), mapOf("timestamp" to System.currentTimeMillis(), "status" to "online"), "SERVICE"))
            return
        }
        if (message.toId.isEmpty() || message.toId == "server") return
        val delivered = server.lock.withLock {
            val device = server.devices[message.toId]
            if (device == null || !server.hasAccess(device, userId)) {
                socket.send(envelope("ERROR", "server", userId.toString(), "设备不存在或无权访问", "SERVICE"))
                false
            } else {
                track(device, userId, message.type)
                val deviceSocket = deviceSockets[device.deviceId]
                if (deviceSocket != null) deviceSocket.send(text)
                else if (server.autoAnswer) answerAsDevice(device, userId, message)
                true
            }
        }
        if (delivered) notifyListeners(message.toId, text)
    }

    private fun fromDevice(deviceId: String, socket: WebSocket, text: String) {
        val message = parse(text) ?: return
        server.record(WsRecord(deviceId, "HARDWARE", message.type, message.fromId, message.toId, text))
        server.lock.withLock {
            val device = server.devices[deviceId]
            when {
                message.type == "HEARTBEAT" ->
                    socket.send(envelope("HEARTBEAT", "server", deviceId, mapOf("timestamp" to System.currentTimeMillis(), "status" to "online"), "SERVICE"))
                message.type == "DEVICE_STATUS" && device != null -> {
                    message.data?.get("online")?.takeIf { it.isJsonPrimitive }?.let { device.online = it.asBoolean }
                    message.data?.get("signal")?.takeIf { it.isJsonPrimitive }?.let { device.rssi = it.asString }
                }
                message.toId.isEmpty() || message.toId == "server" -> Unit
                device == null -> FakeServer.log("signaling: unbound device $deviceId sent ${message.type}")
                else -> {
                    val userId = message.toId.toLongOrNull()
                    if (userId == null || !server.hasAccess(device, userId)) {
                        FakeServer.log("signaling: device $deviceId may not reach ${message.toId}")
                    } else {
                        track(device, userId, message.type)
                        userSockets[userId]?.send(text)
                    }
                }
            }
        }
    }

    private inner class UserConnection(private val userId: Long) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            server.lock.withLock { userSockets[userId] = webSocket }
            FakeServer.log("user $userId connected to signaling")
        }

        override fun onMessage(webSocket: WebSocket, text: String) = fromUser(userId, webSocket, text)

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

    private inner class DeviceConnection(private val deviceId: String) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            server.lock.withLock {
                deviceSockets[deviceId] = webSocket
                server.devices[deviceId]?.online = true
            }
            FakeServer.log("device $deviceId connected to signaling")
        }

        override fun onMessage(webSocket: WebSocket, text: String) = fromDevice(deviceId, webSocket, text)

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

        private fun gone(webSocket: WebSocket) {
            server.lock.withLock {
                if (deviceSockets[deviceId] === webSocket) {
                    deviceSockets.remove(deviceId)
                    server.devices[deviceId]?.online = false
                }
            }
            FakeServer.log("device $deviceId left signaling")
        }
    }
}
