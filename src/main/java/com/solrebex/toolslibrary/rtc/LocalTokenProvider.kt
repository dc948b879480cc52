package com.solrebex.toolslibrary.rtc

import io.agora.media.RtcTokenBuilder2

/**
 * 本地Token提供者
 *
 * 专门为RTC设备使用，在本地生成Token
 */
internal class LocalTokenProvider {
    
    companion object {
        private const val TAG = "LocalTokenProvider"
        
        /** Token过期时间：24小时 */
        private const val TOKEN_EXPIRE_TIME = 24 * 60 * 60
        
        /**
         * 为设备生成RTC Token
         * 
         * @param channelName 频道名称
         * @param uid 用户ID 
         * @param appId 应用ID
         * @param appCertificate 应用证书
         * @return 生成的Token
         */
        fun generateDeviceToken(
            channelName: String, 
            uid: Int, 
            appId: String, 
            appCertificate: String
        ): String {
            // Every lifetime passed is 60 * 60 = 3600 seconds (one hour). This covers the token
            // expiry and the join, audio, video and data-stream privileges alike.
            val token = RtcTokenBuilder2().buildTokenWithUid(
                appId,                     // appId
                appCertificate,            // appCertificate
                channelName,               // 频道名
                uid,                       // 用户ID
                60 * 60,                   // token过期时间(秒)
                60 * 60,// join channel
                60 * 60,               // publish audio
                60 * 60,               // publish video
                60 * 60               // publish data stream
            )
            // Throws NullPointerException instead of returning null if the builder yields no
            // token.
            return token!!
        }
    }
}
