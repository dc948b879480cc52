// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file holds the stand-in's in-memory records (users,
// devices, shares, share codes, album files, activation codes, releases, feedback, signaling log).
// Self-contained: it uses none of the app's classes.
package com.jalmedor.server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Times as the app reads them (ShareUserListAdapter parses ISO 8601 local time). */
internal fun formatTime(millis: Long): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA).format(Date(millis))

/** Sign-in of a user: what the app stores after phone/login (user id as text, and the token). */
data class Session(val userId: String, val token: String)

class UserRecord internal constructor(val id: Long, val phone: String) {
    /** Shown to other users (share lists, "owner" of a shared device). */
    var userName: String = phone
    internal val tokens = LinkedHashSet<String>()
    val userId: String get() = id.toString()
}

class DeviceRecord internal constructor(
    val id: Long,
    val deviceId: String,
    name: String,
    ownerUserId: Long,
    online: Boolean
) {
    var name: String = name
        internal set
    var ownerUserId: Long = ownerUserId
        internal set
    /** Online as seeded, or once bound by its activation code. */
    var online: Boolean = online
    /** WiFi signal, which the app's DeviceBean reads; no device reports one to this stand-in. */
    val rssi: String = ""
    /** Users currently watching this device (MONITOR_START … MONITOR_STOP). */
    val monitoringUsers: MutableSet<Long> = LinkedHashSet()
    /** The user the device is in a call with, or null. */
    var inCallWith: Long? = null
        internal set
    /** File URLs the last album sync gave the device, and how many syncs it got. */
    var syncedFileUrls: List<String> = emptyList()
        internal set
    var syncCount: Int = 0
        internal set
}

class ShareRecord internal constructor(
    val id: Long,
    val deviceId: String,
    val ownerUserId: Long,
    val sharedUserId: Long,
    var permission: Int,
    var remark: String?,
    /** 1 = bound through a share code, 2 = shared to the user directly. */
    val shareType: Int,
    val createTime: Long = System.currentTimeMillis()
)

/** A share code (the key it is stored under) for the owner's device. */
class ShareCodeRecord internal constructor(
    val ownerUserId: Long,
    val deviceId: String,
    val permission: Int,
    val remark: String?,
    val expireTime: Long
) {
    fun expired(now: Long = System.currentTimeMillis()) = now > expireTime
}

class StoredFile internal constructor(
    val id: Long,
    val fileId: String,
    /** Device whose album holds the file; null for a plain upload (file/upload without a device). */
    val deviceId: String?,
    val userId: Long,
    val fileName: String,
    val contentType: String,
    val bytes: ByteArray,
    val sortOrder: Int,
    val createTime: Long = System.currentTimeMillis()
) {
    var background: Int = 0
        internal set
    /** Path under the server root that serves the bytes back. */
    val path: String
        get() = "/upload/$fileId" + fileName.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
}

/** An activation code: for one device (deviceUniCode, its id) to bind itself to the user. */
class ActivationRecord internal constructor(
    val userId: Long,
    val deviceUniCode: String,
    val expireTime: Long
)

class OtaRelease internal constructor(
    val deviceType: String,
    val versionName: String,
    val versionCode: Int,
    val updateDescription: String,
    val forceUpdate: Boolean,
    val apk: ByteArray,
    val md5: String,
    val time: Long = System.currentTimeMillis()
) {
    val path: String get() = "/download/$deviceType/$versionName.apk"
}

data class Feedback(val content: String)

/** One signaling message the stand-in received from a user's connection. */
data class WsRecord(val senderId: String, val type: String, val json: String)
