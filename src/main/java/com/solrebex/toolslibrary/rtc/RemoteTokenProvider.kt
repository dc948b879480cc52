/*
 * Fetches RTC tokens from a token server over HTTP. getToken sends a GET to /rtc/token, and
 * refreshToken sends a POST with an empty body to /rtc/refresh-token. Both take channel, uid and
 * tokenType as query parameters, share one OkHttpClient with 10-second timeouts, and read the
 * "token" field of a JSON reply. Each call switches to Dispatchers.IO so the blocking network call
 * stays off the caller's dispatcher, which means callers must invoke them from a coroutine. Any
 * failure ends as a null result: an HTTP error, an empty field or an exception.
 */
package com.solrebex.toolslibrary.rtc

import com.solrebex.toolslibrary.utils.LogUtils

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.json.JSONObject

/**
 * 远程Token提供者
 *
 * 从token服务器获取RTC token
 *
 * @param baseUrl token服务器基础URL，默认使用示例地址
 *
 * 使用示例：
 * val remoteTokenProvider = RemoteTokenProvider("https://your-token-server.com")
 * val token = remoteTokenProvider.getToken(channelName, uid, tokenType)
 */
internal class RemoteTokenProvider(
    private val baseUrl: String ="https://your-token-server.com"
) {
    
    companion object {
        private const val TAG = "RemoteTokenProvider"
        
        /** 网络超时时间：10秒 */
        private const val TIMEOUT_SECONDS = 10L
    }
    
    /** HTTP客户端实例 */
    private val client = OkHttpClient.Builder()
        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
        .build()

    /**
     * 获取RTC Token
     * 
     * @param channelName 频道名称
     * @param uid 用户ID
     * @param tokenType Token类型
     * @return 生成的Token，失败返回null
     */
    suspend fun getToken(
        channelName: String, 
        uid: Int, 
        tokenType: Int
    ): String? = withContext(Dispatchers.IO) {
        try {
            // The channel name is URL-encoded as UTF-8 so spaces or '&' cannot break the query
            // string, so "room 1" becomes "room+1"; uid and tokenType are ints and go in
            // unencoded.
            val url = "$baseUrl/rtc/token?" +
                    "channel=${URLEncoder.encode(channelName, "UTF-8")}&uid=$uid&tokenType=$tokenType"
            val request = Request.Builder()
                .url(url)
                .get()
                .build()
            
            // execute() blocks this IO thread until the server answers, or until a 10-second
            // timeout throws an IOException that the first catch handles.
            val response = client.newCall(request).execute()
            
            // 处理HTTP响应状态
            if (response.isSuccessful) {
                val body = response.body?.string()
                if (body != null) {
                    // A body that is not valid JSON throws here and lands in the general Exception
                    // branch.
                    val json = JSONObject(body)
                    // optString gives an empty string instead of throwing when "token" is absent,
                    // so the isNotEmpty check covers a missing field.
                    val token = json.optString("token")
                    
                    if (token.isNotEmpty()) {
                        LogUtils.d(TAG, "Token获取成功: channel=$channelName, uid=$uid")
                        token
                    } else {
                        LogUtils.e(TAG, "Token获取失败: 响应中没有token字段")
                        null
                    }
                } else {
                    null
                }
            } else {
                LogUtils.e(TAG, "Token获取失败: HTTP ${response.code} - ${response.message}")
                // Closing the unsuccessful response releases its connection back to the client.
                response.close()
                null
            }
        } catch (e: IOException) {
            LogUtils.e(TAG, "Token获取网络异常", e)
            null
        } catch (e: Exception) {
            LogUtils.e(TAG, "Token获取异常", e)
            null
        }
    }
    
    /**
     * 刷新Token
     * 
     * @param channelName 频道名称
     * @param uid 用户ID
     * @param tokenType Token类型
     * @return 新的Token，失败返回null
     */
    suspend fun refreshToken(
        channelName: String, 
        uid: Int, 
        tokenType: Int
    ): String? = withContext(Dispatchers.IO) {
        try {
            val url = "$baseUrl/rtc/refresh-token?" +
                    "channel=${URLEncoder.encode(channelName, "UTF-8")}&uid=$uid&tokenType=$tokenType"
            // The refresh call is a POST with an empty body and no media type; the parameters
            // travel only in the query string built above.
            val request = Request.Builder()
                .url(url)
                .post(RequestBody.create(null, ""))  // 刷新操作使用POST
                .build()
            
            val response = client.newCall(request).execute()
            
            // 处理HTTP响应状态
            if (response.isSuccessful) {
                val body = response.body?.string()
                if (body != null) {
                    val json = JSONObject(body)
                    val newToken = json.optString("token")
                    
                    // The same empty-string rule as in getToken applies: a reply without a usable
                    // "token" is logged and yields null.
                    if (newToken.isNotEmpty()) {
                        LogUtils.d(TAG, "Token刷新成功: channel=$channelName, uid=$uid")
                        newToken
                    } else {
                        LogUtils.e(TAG, "Token刷新失败: 响应中没有token字段")
                        null
                    }
                } else {
                    null
                }
            } else {
                LogUtils.e(TAG, "Token刷新失败: HTTP ${response.code} - ${response.message}")
                response.close()
                null
            }
        } catch (e: IOException) {
            LogUtils.e(TAG, "Token刷新网络异常", e)
            null
        } catch (e: Exception) {
            LogUtils.e(TAG, "Token刷新异常", e)
            null
        }
    }
}
