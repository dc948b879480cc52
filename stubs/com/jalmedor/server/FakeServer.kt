// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. It serves the HTTP API of the app's net/Api.kt, the uploaded
// album files, the update packages and the WebSocket signaling, all in memory, on 127.0.0.1 at a free
// port (okhttp3 mockwebserver). Everything it answers is computed from the requests it got and
// from what a run or a test seeded through the hooks below.
package com.jalmedor.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.net.InetAddress
import java.security.SecureRandom
import java.util.concurrent.locks.ReentrantLock
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.concurrent.withLock
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class FakeServer {

    companion object {
        /** The one setting the app reads the server address from (scheme://host:port). */
        const val PROP_SERVER = "camera.server"
        /** Result code the app's request config counts as success. */
        const val SUCCESS_CODE = 200
        /** Result code for a missing or unknown token. */
        const val UNAUTHORIZED_CODE = 401
        /** Result code for a refused request (the msg says why). */
        const val ERROR_CODE = 500
        /** Header the app sends its token in (HTTP and the WebSocket upgrade). */
        const val TOKEN_HEADER = "token"

        internal fun log(text: String) = println("[FakeServer] $text")
    }

    private val web = MockWebServer()
    private var started = false

    internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    internal val random = SecureRandom()
    /** Guards all state; HTTP and WebSocket threads both take it. */
    internal val lock = ReentrantLock()

    // ---------------- state ----------------
    internal val users = LinkedHashMap<Long, UserRecord>()
    internal val usersByToken = HashMap<String, UserRecord>()
    internal val smsCodes = HashMap<String, Pair<String, Long>>()
    internal val devices = LinkedHashMap<String, DeviceRecord>()
    internal val shares = ArrayList<ShareRecord>()
    internal val shareCodes = LinkedHashMap<String, ShareCodeRecord>()
    internal val files = LinkedHashMap<String, StoredFile>()
    internal val activationCodes = HashMap<String, ActivationRecord>()
    internal val releases = HashMap<String, OtaRelease>()
    private val feedbackList = ArrayList<Feedback>()
    private val received = ArrayList<WsRecord>()
    private var nextUserId = 10001L
    private var nextDeviceId = 1L
    private var nextShareId = 1L
    private var nextFileId = 1L

    internal val api = ApiRoutes(this)
    internal val signaling = Signaling(this)
    internal val rtc = RtcTokens(random)

    /** Most photos one device's album holds (reported by device/album/quota). */
    @Volatile
    var albumMaxLimit: Int = 100

    /**
     * When true, a device answers the app's CALL_INVITE like a device would: it accepts (and joins
     * its channel), or rejects as busy while in another call. Turn off when a test answers for the
     * device (deviceSend).
     */
    @Volatile
    var autoAnswer: Boolean = true

    // ---------------- lifecycle and addresses ----------------

    fun start(): FakeServer {
        if (started) return this
        web.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = route(request)
        }
        // mockwebserver logs every request at INFO; the stand-in logs what matters itself
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        started = true
        log("listening on $rootUrl (API $httpUrl, web $hostUrl, signaling $wsUrl)")
        return this
    }

    fun shutdown() {
        if (!started) return
        signaling.closeAll()
        web.shutdown()
        started = false
        if (System.getProperty(PROP_SERVER) == rootUrl) System.clearProperty(PROP_SERVER)
    }

    val port: Int get() = web.port

    /** http://127.0.0.1:port — the value applySetting() puts in the setting. */
    val rootUrl: String get() = "http://127.0.0.1:$port"

    /** API base, ending with "/". */
    val httpUrl: String get() = "$rootUrl/"

    /** Host of the web pages, without scheme (the app writes "https://" + HOSTURL + "/files/…"). */
    val hostUrl: String get() = "127.0.0.1:$port"

    /** Signaling WebSocket URL. */
    val wsUrl: String get() = "ws://127.0.0.1:$port/ws"

    /**
     * Points the app's one address setting at this server: the system property camera.server
     * (App derives HTTP_URL, HOSTURL and the WebSocket URL from it). Call before App starts.
     */
    fun applySetting(): FakeServer {
        System.setProperty(PROP_SERVER, rootUrl)
        return this
    }

    private fun route(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: "/"
        return try {
            when {
                request.getHeader("Upgrade").equals("websocket", ignoreCase = true) -> signaling.upgrade(request)
                request.method == "GET" && path.startsWith("/upload/") -> ServedFiles.storedFile(this, path)
                request.method == "GET" && path.startsWith("/download/") -> ServedFiles.release(this, path)
                api.handles(request.method ?: "", path) -> api.handle(request, path)
                else -> MockResponse().setResponseCode(404).setBody(
                    gson.toJson(mapOf("code" to 404, "msg" to "接口不存在: ${request.method} $path"))
                ).addHeader("Content-Type", "application/json; charset=utf-8")
            }
        } catch (e: Exception) {
            log("error on ${request.method} $path: $e")
            MockResponse().setResponseCode(500).addHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(mapOf("code" to ERROR_CODE, "msg" to "服务器内部错误")))
        }
    }

    // ---------------- shared state helpers (call with lock held) ----------------

    internal fun userByToken(token: String?): UserRecord? =
        if (token.isNullOrEmpty()) null else usersByToken[token]

    internal fun userOrCreate(phone: String): UserRecord =
        users.values.firstOrNull { it.phone == phone } ?: UserRecord(nextUserId++, phone).also { users[it.id] = it }

    internal fun issueToken(user: UserRecord): String {
        val token = randomHex(32)
        user.tokens.add(token)
        usersByToken[token] = user
        return token
    }

    internal fun newDevice(ownerUserId: Long, name: String, online: Boolean, deviceId: String?): DeviceRecord {
        val id = deviceId ?: ("CAM" + randomHex(10).uppercase())
        val device = DeviceRecord(nextDeviceId++, id, name, ownerUserId, online)
        devices[id] = device
        return device
    }

    internal fun newShare(device: DeviceRecord, sharedUserId: Long, permission: Int, remark: String?, type: Int): ShareRecord {
        val share = ShareRecord(nextShareId++, device.deviceId, device.ownerUserId, sharedUserId, permission, remark, type)
        shares.add(share)
        return share
    }

    internal fun newFile(
        deviceId: String?, userId: Long, fileName: String, contentType: String, bytes: ByteArray
    ): StoredFile {
        val order = (files.values.filter { it.deviceId == deviceId && deviceId != null }.maxOfOrNull { it.sortOrder } ?: 0) + 1
        val file = StoredFile(nextFileId++, randomHex(32), deviceId, userId, fileName, contentType, bytes, order)
        files[file.fileId] = file
        return file
    }

    internal fun shareOf(deviceId: String, userId: Long): ShareRecord? =
        shares.firstOrNull { it.deviceId == deviceId && it.sharedUserId == userId }

    internal fun hasAccess(device: DeviceRecord, userId: Long): Boolean =
        device.ownerUserId == userId || shareOf(device.deviceId, userId) != null

    /** Users who may see the device: the owner, then the users it is shared with. */
    internal fun usersWithAccess(device: DeviceRecord): List<Long> =
        listOf(device.ownerUserId) + shares.filter { it.deviceId == device.deviceId }.map { it.sharedUserId }

    internal fun isOnline(device: DeviceRecord): Boolean = device.online

    internal fun fileUrl(file: StoredFile): String = rootUrl + file.path

    /** Removes a device and everything hanging on it (shares, share codes, album). */
    internal fun removeDevice(device: DeviceRecord) {
        devices.remove(device.deviceId)
        shares.removeAll { it.deviceId == device.deviceId }
        shareCodes.values.removeAll { it.deviceId == device.deviceId }
        files.values.removeAll { it.deviceId == device.deviceId }
    }

    internal fun removeUser(user: UserRecord) {
        devices.values.filter { it.ownerUserId == user.id }.forEach { removeDevice(it) }
        shares.removeAll { it.sharedUserId == user.id }
        shareCodes.values.removeAll { it.ownerUserId == user.id }
        user.tokens.forEach { usersByToken.remove(it) }
        user.tokens.clear()
        users.remove(user.id)
    }

    internal fun addFeedback(feedback: Feedback) {
        feedbackList.add(feedback)
    }

    internal fun record(message: WsRecord) = lock.withLock { received.add(message) }

    internal fun randomHex(length: Int): String {
        val bytes = ByteArray((length + 1) / 2)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }.take(length)
    }

    internal fun randomDigits(length: Int): String = (1..length).map { random.nextInt(10) }.joinToString("")

    internal fun randomCode(length: Int): String {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        return (1..length).map { letters[random.nextInt(letters.length)] }.joinToString("")
    }

    // ---------------- hooks for runs and tests ----------------

    /** Creates (or finds) the user of that phone number and signs it in: a fresh token. */
    fun seedUser(phone: String): Session = lock.withLock {
        val user = userOrCreate(phone)
        Session(user.userId, issueToken(user))
    }

    /** Adds a device owned by the user. */
    fun seedDevice(ownerUserId: String, name: String, online: Boolean = true, deviceId: String? = null): DeviceRecord =
        lock.withLock {
            val owner = users[ownerUserId.toLong()] ?: error("no user $ownerUserId")
            newDevice(owner.id, name, online, deviceId)
        }

    /** Shares the device with another user, as device/share/shareToUser would (permission 1 view, 2 view+control). */
    fun shareDevice(deviceId: String, toUserId: String, permission: Int = 2, remark: String? = null): ShareRecord =
        lock.withLock {
            val device = devices[deviceId] ?: error("no device $deviceId")
            val user = users[toUserId.toLong()] ?: error("no user $toUserId")
            require(device.ownerUserId != user.id) { "user $toUserId owns $deviceId" }
            shareOf(deviceId, user.id)?.also { it.permission = permission; it.remark = remark }
                ?: newShare(device, user.id, permission, remark, 2)
        }

    /** Sets the release api/version/check reports for that client type ("mobile" is the app). */
    fun setLatestVersion(
        versionName: String,
        versionCode: Int = Versions.code(versionName),
        updateDescription: String = "版本 $versionName 更新",
        forceUpdate: Boolean = false,
        deviceType: String = "mobile",
        apk: ByteArray = ByteArray(0)
    ): OtaRelease = lock.withLock {
        val release = OtaRelease(deviceType, versionName, versionCode, updateDescription, forceUpdate, apk, Versions.md5(apk))
        releases[deviceType] = release
        release
    }

    /** Feedback submitted through system/user/feedback, oldest first. */
    val feedbacks: List<Feedback> get() = lock.withLock { feedbackList.toList() }

    /** The SMS code last issued for the phone number (also printed when issued), or null. */
    fun lastSmsCode(phone: String): String? = lock.withLock { smsCodes[phone]?.first }

    /** Looks a device up by its device id. */
    fun device(deviceId: String): DeviceRecord? = lock.withLock { devices[deviceId] }

    /** Devices the user may access (own first, then shared with it). */
    fun devicesOf(userId: String): List<DeviceRecord> = lock.withLock {
        val id = userId.toLong()
        devices.values.filter { it.ownerUserId == id } + devices.values.filter { shareOf(it.deviceId, id) != null }
    }

    /** The album files of a device. */
    fun albumFiles(deviceId: String): List<StoredFile> = lock.withLock {
        files.values.filter { it.deviceId == deviceId }.sortedBy { it.sortOrder }
    }

    /** Puts a photo into the device's album, as the owner's upload to it (fileUsageType 1) would. */
    fun seedAlbumFile(deviceId: String, fileName: String = "photo.jpg"): StoredFile = lock.withLock {
        val device = devices[deviceId] ?: error("no device $deviceId")
        newFile(deviceId, device.ownerUserId, fileName, "image/jpeg", fileName.toByteArray())
    }

    /**
     * The device side of adding a device: the device got the activation code (over BLE) from the
     * app, which had it from device/bind/generateActivationCode, and binds itself to that user.
     */
    fun bindDeviceByActivationCode(code: String, deviceId: String, name: String): DeviceRecord {
        val (device, owner) = lock.withLock {
            val record = activationCodes[code] ?: error("unknown activation code $code")
            check(System.currentTimeMillis() <= record.expireTime) { "activation code $code expired" }
            check(record.deviceUniCode == deviceId) { "activation code $code was issued for another device" }
            val owner = users[record.userId] ?: error("user of activation code $code is gone")
            val existing = devices[deviceId]
            check(existing == null || existing.ownerUserId == owner.id) { "device $deviceId is bound to another user" }
            val device = existing ?: newDevice(owner.id, name, true, deviceId)
            device.name = name
            device.online = true
            device to owner
        }
        log("device ${device.deviceId} bound to user ${owner.id} by activation code $code")
        return device
    }

    /**
     * Sends a signaling message as the device (fromId = deviceId, deviceType HARDWARE): to toUserId,
     * or to every connected user with access to the device. E.g. CALL_INVITE with
     * mapOf("callType" to "video", "callId" to "…"), CALL_HANGUP, CALL_REJECT with a reason.
     * True if at least one connection got it.
     */
    fun deviceSend(deviceId: String, type: String, data: Any? = null, toUserId: String? = null): Boolean =
        signaling.deviceSend(deviceId, type, data, toUserId?.toLong())

    fun isUserConnected(userId: String): Boolean = signaling.hasUserSocket(userId.toLong())

    /** Every signaling message received so far from the app, oldest first. */
    val receivedMessages: List<WsRecord> get() = lock.withLock { received.toList() }
}
