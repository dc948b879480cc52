// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file serves what is not API: the uploaded album files
// under the fileUrl the album list gives, and the update packages under the OTA check's
// downloadUrl. (The web pages are the maker's content: the app's WebView is handed their address
// and nothing here answers it.)
package com.jalmedor.server

import java.security.MessageDigest
import kotlin.concurrent.withLock
import okhttp3.mockwebserver.MockResponse
import okio.Buffer

internal object ServedFiles {

    fun storedFile(server: FakeServer, path: String): MockResponse {
        val fileId = path.removePrefix("/upload/").substringBefore('.')
        val file = server.lock.withLock { server.files[fileId] }
            ?: return MockResponse().setResponseCode(404).setBody("not found")
        return MockResponse().addHeader("Content-Type", servedType(file))
            .setBody(Buffer().write(file.bytes))
    }

    fun release(server: FakeServer, path: String): MockResponse {
        val release = server.lock.withLock { server.releases.values.firstOrNull { it.path == path } }
            ?: return MockResponse().setResponseCode(404).setBody("not found")
        return MockResponse().addHeader("Content-Type", "application/vnd.android.package-archive")
            .setBody(Buffer().write(release.apk))
    }

    private fun servedType(file: StoredFile): String {
        if (!file.contentType.endsWith("/*") && file.contentType.isNotEmpty()) return file.contentType
        return when (file.fileName.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            "bmp" -> "image/bmp"
            "mp4" -> "video/mp4"
            else -> "application/octet-stream"
        }
    }
}

/** Version text handling for the OTA check. */
internal object Versions {

    private fun parts(version: String): List<Int> =
        version.trim().removePrefix("v").removePrefix("V").split('.', '-', '_')
            .map { part -> part.takeWhile { it.isDigit() }.toIntOrNull() ?: 0 }

    /** > 0 when a is newer than b ("1.10.0" > "1.9.3"). */
    fun compare(a: String, b: String): Int {
        val pa = parts(a)
        val pb = parts(b)
        for (i in 0 until maxOf(pa.size, pb.size)) {
            val d = pa.getOrElse(i) { 0 } - pb.getOrElse(i) { 0 }
            if (d != 0) return d
        }
        return 0
    }

    /** "1.2.3" → 10203 */
    fun code(version: String): Int = parts(version).take(3).let { p ->
        p.getOrElse(0) { 0 } * 10000 + p.getOrElse(1) { 0 } * 100 + p.getOrElse(2) { 0 }
    }

    fun md5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
}
