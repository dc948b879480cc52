// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file is its HTTP API: every route of the app's
// net/Api.kt, answering {code, msg, data} (code 200 = success) computed from the in-memory state.
// Every route but sendCode, login and the version check wants the user's token
// in the "token" header; without a known one the answer is code 401.
package com.jalmedor.server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalmedor.server.FakeServer.Companion.ERROR_CODE
import com.jalmedor.server.FakeServer.Companion.SUCCESS_CODE
import com.jalmedor.server.FakeServer.Companion.TOKEN_HEADER
import com.jalmedor.server.FakeServer.Companion.UNAUTHORIZED_CODE
import java.net.URLDecoder
import kotlin.concurrent.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * Answers each app request routed here by looking up its "METHOD path" key and running the
 * matching route function while holding the server's lock. For every route outside the open set,
 * the route first needs a user found by the token header; otherwise it gets code 401. A route
 * either returns a Reply, whose data and msg become a {code: 200, msg, data} JSON body, or throws
 * Fail, which becomes {code, msg} with no data. Any work a Reply carries in after runs only once
 * the lock is released. Call reads the request body once and parses it on demand, depending on the
 * route, as form fields, JSON or the first multipart file part.
 */
internal class ApiRoutes(private val server: FakeServer) {

    private class Fail(val code: Int, message: String) : RuntimeException(message)

    /** What a route answers: data and msg, and work to do once the state lock is released. */
    private class Reply(val data: Any? = null, val msg: String = "操作成功", val after: (() -> Unit)? = null)

    private class Upload(val fileName: String, val contentType: String, val bytes: ByteArray)

    /** One API request, with its parameters read the way Retrofit sends them. */
    private class Call(val request: RecordedRequest) {
        val body: ByteArray = request.body.clone().readByteArray()
        private val contentType = request.getHeader("Content-Type") ?: ""
        lateinit var user: UserRecord

        private val form: Map<String, String> by lazy {
            if (!contentType.startsWith("application/x-www-form-urlencoded")) emptyMap()
            else String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.associate { pair ->
                val name = URLDecoder.decode(pair.substringBefore('='), "UTF-8")
                val value = URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
                name to value
            }
        }

        fun token(): String? = request.getHeader(TOKEN_HEADER)

        fun query(name: String): String? = request.requestUrl?.queryParameter(name)

        fun field(name: String): String? = form[name]

        fun json(): JsonElement =
            try {
                JsonParser.parseString(String(body, Charsets.UTF_8))
            } catch (e: Exception) {
                throw Fail(ERROR_CODE, "请求参数格式错误")
            }

        fun jsonObject(): JsonObject = json().takeIf { it.isJsonObject }?.asJsonObject
            ?: throw Fail(ERROR_CODE, "请求参数格式错误")

        /** The first multipart part that carries a file name. */
        fun filePart(): Upload? {
            val boundary = contentType.toMediaTypeOrNull()?.parameter("boundary") ?: return null
            MultipartReader(Buffer().write(body), boundary).use { reader ->
                var part = reader.nextPart()
                while (part != null) {
                    val disposition = part.headers["Content-Disposition"] ?: ""
                    val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    if (fileName != null) {
                        return Upload(fileName, part.headers["Content-Type"] ?: "application/octet-stream", part.body.readByteArray())
                    }
                    part = reader.nextPart()
                }
            }
            return null
        }
    }

    private val routes: Map<String, (Call) -> Reply> = mapOf(
        "POST /phone/sendCode" to ::sendCode,
        "POST /phone/login" to ::phoneLogin,
        "POST /device/bind/generateActivationCode" to ::generateActivationCode,
        "POST /device/agora/token" to ::agoraToken,
        "POST /file/upload" to ::upload,
        "POST /device/album/setBackground" to ::setBackground,
        "POST /device/album/cancelBackground" to ::cancelBackground,
        "GET /device/album/files" to ::albumList,
        "DELETE /device/album/files" to ::batchDeleteAlbumFiles,
        "GET /device/album/quota" to ::albumQuota,
        "POST /device/album/sync" to ::syncAlbum,
        "POST /system/user/profile/delete" to ::deleteAccount,
        "POST /system/user/feedback" to ::feedback,
        "POST /device/bind/unbindDevice" to ::unbindDevice,
        "POST /device/bind/updateDeviceName" to ::updateDeviceName,
        "GET /api/version/check" to ::versionCheck,
        "POST /device/share/createShareCode" to ::createShareCode,
        "GET /device/share/deviceShareList" to ::deviceShareList,
        "DELETE /device/share/removeShare" to ::removeShare,
        "GET /device/device/allAccessibleDevices" to ::allAccessibleDevices,
        "POST /device/share/bindByShareCode" to ::bindByShareCode,
        "DELETE /device/share/unbindShared" to ::unbindShared
    )

    /** Routes answered without a signed-in user. */
    private val open = setOf("POST /phone/sendCode", "POST /phone/login", "GET /api/version/check")

    fun handles(method: String, path: String): Boolean = "$method $path" in routes

    fun handle(request: RecordedRequest, path: String): MockResponse {
        val key = "${request.method} $path"
        val route = routes[key] ?: return result(404, "接口不存在: $key", null)
        var after: (() -> Unit)? = null
        val response = server.lock.withLock {
            try {
                val call = Call(request)
                if (key !in open) {
                    call.user = server.userByToken(call.token())
                        ?: throw Fail(UNAUTHORIZED_CODE, "登录状态已过期，请重新登录")
                }
                val reply = route(call)
                after = reply.after
                result(SUCCESS_CODE, reply.msg, reply.data)
            } catch (e: Fail) {
                FakeServer.log("$key → ${e.code} ${e.message}")
                result(e.code, e.message ?: "", null)
            }
        }
        after?.invoke()
        return response
    }

    private fun result(code: Int, msg: String, data: Any?): MockResponse {
        val body = linkedMapOf<String, Any?>("code" to code, "msg" to msg)
        if (data != null) body["data"] = data
        return MockResponse().addHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(server.gson.toJson(body))
    }

    private fun fail(msg: String, code: Int = ERROR_CODE): Nothing = throw Fail(code, msg)

    private fun required(value: String?, label: String): String =
        if (value.isNullOrBlank()) fail("${label}不能为空") else value

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { !it.isJsonNull }?.asString

    private fun JsonObject.int(name: String): Int? = get(name)?.takeIf { !it.isJsonNull }?.asInt

    private fun JsonObject.long(name: String): Long? = get(name)?.takeIf { !it.isJsonNull }?.asLong

    private fun accessibleDevice(deviceId: String?, user: UserRecord): DeviceRecord {
        val device = server.devices[required(deviceId, "设备ID")] ?: fail("设备不存在")
        if (!server.hasAccess(device, user.id)) fail("无权访问该设备")
        return device
    }

    private fun ownDevice(deviceId: String?, user: UserRecord): DeviceRecord {
        val device = server.devices[required(deviceId, "设备ID")] ?: fail("设备不存在")
        if (device.ownerUserId != user.id) fail("仅设备拥有者可以操作")
        return device
    }

    private fun permissionText(permission: Int?): String = when (permission) {
        1 -> "仅查看"
        2 -> "查看+控制"
        else -> "未知权限"
    }

    // ---------------- JSON shapes the app reads ----------------

    /** DeviceBean */
    private fun deviceBean(device: DeviceRecord): MutableMap<String, Any?> = linkedMapOf(
        "id" to device.id,
        "deviceName" to device.name,
        "deviceId" to device.deviceId,
        "isOnline" to server.isOnline(device),
        "rssi" to device.rssi
    )

    /** DeviceWithShareInfo, as the given user sees the device */
    private fun deviceWithShareInfo(device: DeviceRecord, userId: Long): MutableMap<String, Any?> {
        val isOwner = device.ownerUserId == userId
        val share = server.shareOf(device.deviceId, userId)
        return linkedMapOf(
            "device" to deviceBean(device),
            "owner" to isOwner,
            "shared" to !isOwner,
            "sharePermission" to share?.permission,
            "shareRemark" to share?.remark,
            "ownerUserName" to server.users[device.ownerUserId]?.userName,
            "shareCount" to server.shares.count { it.deviceId == device.deviceId },
            "accessType" to if (isOwner) "owner" else "shared",
            "permissionDescription" to if (isOwner) "拥有者" else permissionText(share?.permission)
        )
    }

    /** DeviceShareBinding */
    private fun shareBinding(share: ShareRecord): Map<String, Any?> = linkedMapOf(
        "id" to share.id,
        "deviceId" to (server.devices[share.deviceId]?.id ?: 0L),
        "deviceUniqueId" to share.deviceId,
        "ownerUserId" to share.ownerUserId,
        "sharedUserId" to share.sharedUserId,
        "sharedUserName" to (server.users[share.sharedUserId]?.userName ?: share.sharedUserId.toString()),
        "shareType" to share.shareType,
        "sharePermission" to share.permission,
        "status" to 1,
        "shareStartTime" to formatTime(share.createTime),
        "shareRemark" to share.remark,
        "createTime" to formatTime(share.createTime)
    )

    /** AlbumImageBean */
    private fun albumBean(file: StoredFile): Map<String, Any?> = linkedMapOf(
        "id" to file.id,
        "deviceId" to (file.deviceId ?: ""),
        "fileId" to file.fileId,
        "fileUrl" to server.fileUrl(file),
        "userId" to file.userId,
        "sortOrder" to file.sortOrder,
        "isEnabled" to 1,
        "isBackground" to file.background,
        "createTime" to formatTime(file.createTime)
    )

    private fun album(device: DeviceRecord): List<StoredFile> =
        server.files.values.filter { it.deviceId == device.deviceId }.sortedBy { it.sortOrder }

    private fun albumFile(device: DeviceRecord, fileId: String?): StoredFile {
        val file = server.files[required(fileId, "文件ID")]
        if (file == null || file.deviceId != device.deviceId) fail("文件不存在")
        return file
    }

    // ---------------- sign-in ----------------

    private val phonePattern = Regex("^1\\d{10}$")

    private fun sendCode(call: Call): Reply {
        val phone = required(call.field("phoneNumber"), "手机号")
        if (!phonePattern.matches(phone)) fail("手机号格式不正确")
        val code = server.randomDigits(6)
        server.smsCodes[phone] = code to System.currentTimeMillis() + 5 * 60_000L
        FakeServer.log("SMS to $phone: 验证码 $code，5分钟内有效")
        return Reply(null, "验证码已发送")
    }

    private fun phoneLogin(call: Call): Reply {
        val body = call.jsonObject()
        val phone = required(body.str("phonenumber"), "手机号")
        val code = required(body.str("code"), "验证码")
        val issued = server.smsCodes[phone] ?: fail("请先获取验证码")
        if (System.currentTimeMillis() > issued.second) {
            server.smsCodes.remove(phone)
            fail("验证码已过期，请重新获取")
        }
        if (issued.first != code) fail("验证码错误")
        server.smsCodes.remove(phone)
        val user = server.userOrCreate(phone)
        val token = server.issueToken(user)
        FakeServer.log("user ${user.id} ($phone) signed in")
        return Reply(linkedMapOf("userName" to user.userName, "token" to token, "userId" to user.userId), "登录成功")
    }

    private fun deleteAccount(call: Call): Reply {
        val user = call.user
        server.removeUser(user)
        FakeServer.log("user ${user.id} deleted")
        return Reply(null, "账号已注销", after = { server.signaling.closeUser(user.id, "账号已注销") })
    }

    private fun feedback(call: Call): Reply {
        val content = call.field("content")?.trim()
        if (content.isNullOrEmpty()) fail("反馈内容不能为空")
        server.addFeedback(Feedback(content))
        return Reply(null, "感谢您的反馈")
    }

    // ---------------- devices ----------------

    private fun generateActivationCode(call: Call): Reply {
        val deviceUniCode = required(call.field("deviceUniCode"), "设备编码")
        var code = server.randomCode(8)
        while (server.activationCodes.containsKey(code)) code = server.randomCode(8)
        server.activationCodes[code] =
            ActivationRecord(call.user.id, deviceUniCode, System.currentTimeMillis() + 10 * 60_000L)
        FakeServer.log("activation code $code for device $deviceUniCode, user ${call.user.id}")
        return Reply(code)
    }

    private fun allAccessibleDevices(call: Call): Reply {
        val userId = call.user.id
        val own = server.devices.values.filter { it.ownerUserId == userId }
        val shared = server.devices.values.filter { server.shareOf(it.deviceId, userId) != null }
        return Reply((own + shared).map { deviceWithShareInfo(it, userId) })
    }

    private fun unbindDevice(call: Call): Reply {
        val device = server.devices[required(call.field("deviceId"), "设备ID")] ?: fail("设备不存在")
        if (device.ownerUserId != call.user.id) {
            if (server.shareOf(device.deviceId, call.user.id) != null) fail("被分享的设备请解除分享")
            fail("无权操作该设备")
        }
        server.removeDevice(device)
        FakeServer.log("device ${device.deviceId} unbound by user ${call.user.id}")
        return Reply(null, "解绑成功")
    }

    private fun updateDeviceName(call: Call): Reply {
        val device = ownDevice(call.field("deviceId"), call.user)
        device.name = required(call.field("deviceName")?.trim(), "设备名称")
        return Reply(null, "修改成功")
    }

    private fun agoraToken(call: Call): Reply {
        val device = accessibleDevice(call.field("deviceId"), call.user)
        val uid = call.user.id.toInt()
        return Reply(
            linkedMapOf(
                "token" to server.rtc.build(device.deviceId, uid),
                "appId" to server.rtc.appId,
                "channelName" to device.deviceId,
                "uid" to uid
            )
        )
    }

    private fun versionCheck(call: Call): Reply {
        val deviceType = call.query("deviceType").orEmpty().ifEmpty { "mobile" }
        val current = call.query("currentVersion").orEmpty()
        val release = server.releases[deviceType]
        if (release == null || Versions.compare(release.versionName, current) <= 0) {
            return Reply(
                linkedMapOf(
                    "hasUpdate" to false,
                    "versionName" to (release?.versionName ?: current),
                    "versionCode" to (release?.versionCode ?: Versions.code(current)),
                    "downloadUrl" to "",
                    "fileSize" to 0L,
                    "md5" to "",
                    "updateDescription" to "",
                    "forceUpdate" to false,
                    "updateTime" to formatTime(release?.time ?: System.currentTimeMillis())
                ),
                "当前已是最新版本"
            )
        }
        return Reply(
            linkedMapOf(
                "hasUpdate" to true,
                "versionName" to release.versionName,
                "versionCode" to release.versionCode,
                "downloadUrl" to server.rootUrl + release.path,
                "fileSize" to release.apk.size.toLong(),
                "md5" to release.md5,
                "updateDescription" to release.updateDescription,
                "forceUpdate" to release.forceUpdate,
                "updateTime" to formatTime(release.time)
            ),
            "发现新版本"
        )
    }

    // ---------------- album ----------------

    private fun upload(call: Call): Reply {
        val part = call.filePart() ?: fail("请选择上传文件")
        val deviceId = call.query("deviceId")
        if (deviceId != null) {
            val device = accessibleDevice(deviceId, call.user)
            if (album(device).size >= server.albumMaxLimit) fail("相册已达上限${server.albumMaxLimit}张")
        }
        val file = server.newFile(deviceId, call.user.id, part.fileName, part.contentType, part.bytes)
        val url = server.fileUrl(file)
        return Reply(linkedMapOf("id" to file.fileId, "url" to url, "fileId" to file.fileId, "fileUrl" to url), "上传成功")
    }

    private fun albumList(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        val pageNum = (call.query("pageNum")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pageSize = (call.query("pageSize")?.toIntOrNull() ?: 10).coerceAtLeast(1)
        return Reply(album(device).drop((pageNum - 1) * pageSize).take(pageSize).map { albumBean(it) })
    }

    private fun albumQuota(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        return Reply(linkedMapOf("maxLimit" to server.albumMaxLimit, "currentCount" to album(device).size))
    }

    private fun setBackground(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        val file = albumFile(device, call.query("fileId"))
        album(device).forEach { it.background = 0 }
        file.background = 1
        return Reply(null, "设置成功")
    }

    private fun cancelBackground(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        albumFile(device, call.query("fileId")).background = 0
        return Reply(null, "取消成功")
    }

    private fun batchDeleteAlbumFiles(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        val body = call.json()
        if (!body.isJsonArray) fail("请求参数格式错误")
        val ids = body.asJsonArray.map { it.asString }.toSet()
        if (ids.isEmpty()) fail("请选择要删除的文件")
        val doomed = album(device).filter { it.fileId in ids }
        if (doomed.isEmpty()) fail("文件不存在")
        doomed.forEach { server.files.remove(it.fileId) }
        return Reply(null, "已删除${doomed.size}张")
    }

    private fun syncAlbum(call: Call): Reply {
        val device = accessibleDevice(call.query("deviceId"), call.user)
        if (!server.isOnline(device)) fail("设备不在线，无法同步")
        val files = album(device)
        val urls = files.map { server.fileUrl(it) }
        device.syncedFileUrls = urls
        device.syncCount++
        FakeServer.log("album of ${device.deviceId} synced: ${urls.size} files")
        return Reply(null, "同步成功")
    }

    // ---------------- sharing ----------------

    private fun createShareCode(call: Call): Reply {
        val body = call.jsonObject()
        val device = ownDevice(body.str("deviceUniqueId"), call.user)
        val permission = body.int("sharePermission") ?: fail("分享权限不能为空")
        val minutes = body.int("expireMinutes") ?: 30
        var code = server.randomCode(8)
        while (server.shareCodes.containsKey(code)) code = server.randomCode(8)
        server.shareCodes[code] = ShareCodeRecord(
            call.user.id, device.deviceId, permission, body.str("shareRemark"), System.currentTimeMillis() + minutes * 60_000L
        )
        return Reply(code, "分享码已生成")
    }

    private fun deviceShareList(call: Call): Reply {
        val device = ownDevice(call.query("deviceUniqueId"), call.user)
        return Reply(server.shares.filter { it.deviceId == device.deviceId }.map { shareBinding(it) })
    }

    private fun removeShare(call: Call): Reply {
        val body = call.jsonObject()
        val device = ownDevice(body.str("deviceUniqueId"), call.user)
        val sharedUserId = body.long("sharedUserId") ?: fail("用户ID不能为空")
        val share = server.shareOf(device.deviceId, sharedUserId) ?: fail("分享记录不存在")
        server.shares.remove(share)
        return Reply(null, "移除成功")
    }

    private fun bindByShareCode(call: Call): Reply {
        val body = call.jsonObject()
        val code = required(body.str("shareCode"), "分享码").trim().uppercase()
        val record = server.shareCodes[code] ?: fail("分享码无效")
        if (record.expired()) fail("分享码已过期")
        val device = server.devices[record.deviceId] ?: fail("设备不存在")
        if (device.ownerUserId == call.user.id) fail("不能绑定自己的设备")
        if (server.shareOf(device.deviceId, call.user.id) != null) fail("您已拥有该设备的访问权限")
        server.newShare(device, call.user.id, record.permission, record.remark, 1)
        FakeServer.log("device ${device.deviceId} shared with user ${call.user.id} by code $code")
        return Reply(deviceWithShareInfo(device, call.user.id), "绑定成功")
    }

    private fun unbindShared(call: Call): Reply {
        val deviceId = required(call.query("deviceUniqueId"), "设备ID")
        val share = server.shareOf(deviceId, call.user.id) ?: fail("未找到该设备的分享记录")
        server.shares.remove(share)
        return Reply(null, "解除分享成功")
    }
}
