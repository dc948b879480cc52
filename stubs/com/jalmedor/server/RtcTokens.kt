// Plain stand-in for the app's server, which can't be had: it signs users in (phone + SMS code)
// and commands the camera devices. This file issues the RTC (Agora) join tokens the server hands
// out on device/agora/token, built with io.agora:authentication's RtcTokenBuilder2 from an app id
// and certificate this stand-in makes up when it is created.
package com.jalmedor.server

import io.agora.media.RtcTokenBuilder2
import java.security.SecureRandom

internal class RtcTokens(random: SecureRandom) {

    val appId: String = hex(random)
    val appCertificate: String = hex(random)

    /** Seconds a token and its join/publish privileges stay valid. */
    private val expireSeconds = 3600

    fun build(channelName: String, uid: Int): String =
        RtcTokenBuilder2().buildTokenWithUid(
            appId, appCertificate, channelName, uid,
            RtcTokenBuilder2.Role.ROLE_PUBLISHER, expireSeconds, expireSeconds
        )

    private fun hex(random: SecureRandom): String {
        val bytes = ByteArray(16)
        random.nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
