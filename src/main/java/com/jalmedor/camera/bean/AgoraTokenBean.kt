/*
 * Agora token with the app id, channel name and uid it belongs to.
 */
package com.jalmedor.camera.bean

data class AgoraTokenBean(
    val token: String,
    val appId: String,
    val channelName: String,
    val uid: Int
)
