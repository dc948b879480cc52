/*
 * Fetches Agora RTC tokens for devices from the server on the IO dispatcher and keeps the latest
 * result for each device in a thread-safe map. Each successful fetch overwrites that device's
 * entry. The clear methods drop entries, and the debug getter reports a shortened token with its
 * expiry state.
 */
package com.jalmedor.camera.utils

import com.jalmedor.camera.bean.AgoraTokenBean
import com.jalmedor.camera.net.Api
import com.solrebex.toolslibrary.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The Api instance is resolved through Koin lazily, on first use rather than when the object is
 * created.
 */
object AgoraTokenManager : KoinComponent {
    private val api : Api by inject()



    private const val TAG = "AgoraTokenManager"

    // 设备ID -> Token缓存
    private val tokenCache = ConcurrentHashMap<String, TokenInfo>()

    /**
     * 缓存的Token信息
     */
    private data class TokenInfo(
        val token: String,
        val appId: String,           // 保存AppId
        val channelName: String,    // 保存频道名
        val uid: Int,               // 保存UID
        val createTime: Long = System.currentTimeMillis()
    ) {
        // 检查是否过期（55分钟）
        fun isExpired(): Boolean {
            // 55 * 60 * 1000 = 3,300,000 ms, which fits in an Int before it is added to the Long
            // creation time.
            val expireTime = createTime + (55 * 60 * 1000) // 55分钟
            // The check is strict, so at exactly the expiry millisecond the entry still counts as
            // valid.
            return System.currentTimeMillis() > expireTime
        }
    }

    /**
     * 获取设备Token（主入口）
     * @param deviceId 设备ID
     * @param forceRefresh 是否强制刷新Token
     * @return Token
     */
    suspend fun getDeviceToken(
        deviceId: String,
        forceRefresh: Boolean = false,
    ): AgoraTokenBean = withContext(Dispatchers.IO) {
        // 从服务器获取新Token
        val response = api.generateAgoraToken(deviceId)
        // Any code other than 200, or a missing body, fails the call. The exception reaches the
        // caller, and the cache keeps whatever it held before.
        if (response.code != 200 || response.data == null) {
            LogUtils.e("device token{${response.code}}")
            throw RuntimeException(response.msg ?: "获取Token失败")
        }

        // The null check above makes this assertion hold.
        val tokenBean = response.data!!
        // the app id the RTC engine is created with (getAppID)
        setAppID(tokenBean.appId)

        // 存入缓存，包含所有信息
        tokenCache[deviceId] = TokenInfo(
            token = tokenBean.token,
            appId = tokenBean.appId,
            channelName = tokenBean.channelName,
            uid = tokenBean.uid
        )
        LogUtils.e("device token obtained{$deviceId}")

        tokenBean
    }

    /**
     * 清除设备Token缓存
     */
    fun clearTokenCache(deviceId: String) {
        tokenCache.remove(deviceId)
        LogUtils.d(TAG, "Token缓存已清除: deviceId=$deviceId")
    }

    /**
     * 清除所有Token缓存
     */
    fun clearAllTokenCache() {
        tokenCache.clear()
        LogUtils.d(TAG, "所有Token缓存已清除")
    }

    /**
     * 获取缓存的Token信息（用于调试）
     */
    fun getCachedTokenInfo(deviceId: String): String? {
        val cached = tokenCache[deviceId]
        // Returns null when the device has no entry. Only the first 20 characters of the token are
        // shown.
        return cached?.let {
            "Token: ${it.token.take(20)}..., AppId: ${it.appId}, UID: ${it.uid}, 是否过期: ${it.isExpired()}"
        }
    }
}
