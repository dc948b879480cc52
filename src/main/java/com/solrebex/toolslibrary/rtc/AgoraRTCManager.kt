/*
 * Wraps one Agora RtcEngine for live-broadcast video calls. initialize creates and configures the
 * engine, joinChannelAsBroadcaster joins a channel, leaveChannel exits it, and destroy releases
 * the engine so initialize can build a new one. Engine events reach rtcEventHandler, which logs
 * them and passes them, turned into ConnectionState values or readable error text, to the single
 * RTCCallback set with setRTCCallback. setupRemoteVideo wraps a SurfaceView for a remote uid in a
 * VideoReportLayout and keeps that layout in videoReportLayouts until removeRemoteVideo or destroy
 * drops it. Every engine call is null-checked, so before initialize or after destroy the control
 * methods only log.
 */
package com.solrebex.toolslibrary.rtc

import android.content.Context
import android.view.SurfaceView
import android.widget.FrameLayout
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.widget.VideoReportLayout
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration

/**
 * 声网RTC管理器
 */
class AgoraRTCManager private constructor() {
    
    companion object {
        private const val TAG = "AgoraRTCManager"
        
        /**
         * destroy clears the engine but keeps this instance, so later getInstance calls return the
         * same manager with its callback still set.
         */
        private var instance: AgoraRTCManager? = null
        
        // 首次调用时创建，之后返回同一个实例
        fun getInstance(): AgoraRTCManager {
            return instance ?: AgoraRTCManager().also { instance = it }
        }
    }
    
    // RTC引擎实例
    private var rtcEngine: RtcEngine? = null
    
    // 是否已初始化
    private var isInitialized = false
    
    // 回调接口
    private var rtcCallback: RTCCallback? = null
    
    // 视频报告布局缓存
    private val videoReportLayouts = mutableMapOf<Int, VideoReportLayout>()
    
    /**
     * RTC事件回调接口
     */
    interface RTCCallback {
        fun onUserJoined(uid: Int)
        fun onUserOffline(uid: Int)
        fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int)
        // CONNECTED can arrive twice, once from join success and once from the engine's own state
        // change.
        fun onConnectionStateChanged(state: ConnectionState)
        fun onError(error: Int, message: String)
        fun onWarning(warning: Int, message: String)
        // Fired when the engine warns that the token will soon expire, so there is still time to
        // pass a fresh token to renewToken.
        fun onTokenExpired()
    }
    
    /**
     * 连接状态枚举
     */
    enum class ConnectionState {
        /**
         * Also used for any engine state number outside 1 to 5.
         */
        IDLE,           // 未知状态
        CONNECTING,     // 连接中
        CONNECTED,      // 已连接
        RECONNECTING,   // 重连中
        DISCONNECTED,   // 已断开
        FAILED          // 连接失败
    }
    
    /**
     * 初始化RTC引擎
     */
    fun initialize(context: Context, appId: String): Boolean {
        // A repeated call returns true without touching the existing engine, so an appId passed
        // later is ignored.
        if (isInitialized) {
            LogUtils.w(TAG, "RTC引擎已初始化")
            return true
        }
        
        try {
            // 创建RTC引擎配置
            val config = RtcEngineConfig().apply {
                // The application context lets the engine outlive any single screen without
                // holding a shorter-lived Context.
                mContext = context.applicationContext
                mAppId = appId
                // rtcEventHandler is declared further down, but it is a property set during
                // construction, so it is already non-null here.
                mEventHandler = rtcEventHandler
            }
            
            // 创建RTC引擎
            rtcEngine = RtcEngine.create(config)
            
            // 设置频道模式（直播模式）
            rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
            
            // 启用视频功能
            rtcEngine?.enableVideo()
            
            // 设置视频编码配置
            setupVideoEncoderConfig()
            
            // Set only after creation, profile, enableVideo and encoder setup all succeed. If any
            // step throws, the flag stays false and the next call starts over.
            isInitialized = true
            LogUtils.d(TAG, "声网RTC引擎初始化成功")
            return true
            
        } catch (e: Exception) {
            LogUtils.e(TAG, "声网RTC引擎初始化失败", e)
            return false
        }
    }
    
    /**
     * 设置视频编码配置
     */
    private fun setupVideoEncoderConfig() {
        // Asks for 640x480 at 30 fps with the standard bitrate, with the output fixed in portrait
        // orientation. This runs only from initialize, after the engine exists.
        val configuration = VideoEncoderConfiguration().apply {
            dimensions = VideoEncoderConfiguration.VD_640x480
            frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30.value
            bitrate = VideoEncoderConfiguration.STANDARD_BITRATE
            orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        }
        rtcEngine?.setVideoEncoderConfiguration(configuration)
    }
    
    /**
     * RTC事件处理器
     */
    private val rtcEventHandler = object : IRtcEngineEventHandler() {
        
        // A successful join is reported as CONNECTED, because the callback has no separate join
        // event.
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            LogUtils.d(TAG, "加入频道成功: channel=$channel, uid=$uid")
            rtcCallback?.onConnectionStateChanged(ConnectionState.CONNECTED)
        }
        
        override fun onUserJoined(uid: Int, elapsed: Int) {
            LogUtils.d(TAG, "用户加入: uid=$uid")
            rtcCallback?.onUserJoined(uid)
        }
        
        override fun onUserOffline(uid: Int, reason: Int) {
            LogUtils.d(TAG, "用户离线: uid=$uid, reason=$reason")
            rtcCallback?.onUserOffline(uid)
        }
        
        override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
            LogUtils.d(TAG, "收到远程视频第一帧: uid=$uid, ${width}x${height}")
            rtcCallback?.onFirstRemoteVideoFrame(uid, width, height)
        }
        
        override fun onConnectionStateChanged(state: Int, reason: Int) {
            // Engine state numbers map one to one, for example 3 becomes CONNECTED and 5 becomes
            // FAILED. Any other number, such as 0, becomes IDLE.
            val connectionState = when (state) {
                1 -> ConnectionState.DISCONNECTED
                2 -> ConnectionState.CONNECTING
                3 -> ConnectionState.CONNECTED
                4 -> ConnectionState.RECONNECTING
                5 -> ConnectionState.FAILED
                else -> ConnectionState.IDLE
            }
            LogUtils.d(TAG, "连接状态改变: $connectionState")
            rtcCallback?.onConnectionStateChanged(connectionState)
        }
        
        override fun onError(err: Int) {
            LogUtils.e(TAG, "RTC错误: $err")
            // The code is also turned into text by getErrorMessage, for example 110 gives the
            // invalid-token message and 999 gives "未知错误: 999".
            rtcCallback?.onError(err, getErrorMessage(err))
        }
        
        override fun onTokenPrivilegeWillExpire(token: String) {
            LogUtils.w(TAG, "Token即将过期")
            rtcCallback?.onTokenExpired()
        }
    }
    
    /**
     * 加入频道（作为广播者）
     */
    fun joinChannelAsBroadcaster(token: String, channelId: String, uid: Int): Int {
        // The live-broadcasting profile set in initialize needs a client role, and broadcaster
        // lets this client publish. The return value is the engine's join result: 0 on success, a
        // negative code on failure.
        rtcEngine?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)
        // Without an engine (not initialized) the engine's own "not initialized" code, -7.
        return rtcEngine?.joinChannel(token, channelId, uid, ChannelMediaOptions()) ?: -7
    }
    
    /**
     * 离开频道
     */
    fun leaveChannel() {
        try {
            // The engine stays alive after leaving, so the channel can be joined again without
            // calling initialize.
            rtcEngine?.leaveChannel()
            rtcEngine?.stopPreview()
            LogUtils.d(TAG, "已离开频道")
        } catch (e: Exception) {
            LogUtils.e(TAG, "离开频道失败", e)
        }
    }
    
    /**
     * 设置远程视频视图（带视频报告布局）
     */
    fun setupRemoteVideo(uid: Int, container: FrameLayout): SurfaceView? {
        // Returns the SurfaceView, or null if building the views throws. Without an engine the
        // views are still built and returned, but no video is bound to them.
        return try {
            // 创建VideoReportLayout
            val reportLayout = VideoReportLayout(container.context)
            
            // 创建视频渲染视图
            val surfaceView = SurfaceView(container.context)
            
            // The container is emptied first, so it holds only this layout. Any videoReportLayouts
            // entry for a uid shown here earlier is left as it is.
            container.removeAllViews()
            reportLayout.addView(
                surfaceView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            // Views are nested as container, then VideoReportLayout, then SurfaceView, each
            // filling its parent. The canvas uses hidden render mode, which fills the view and
            // crops any overflow.
            container.addView(
                reportLayout,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
            
            // 创建声网视频画布
            val videoCanvas = VideoCanvas(
                surfaceView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                uid
            )
            
            // 设置远程视频视图
            rtcEngine?.setupRemoteVideo(videoCanvas)
            
            // 设置报告对应的uid
            reportLayout.setReportUid(uid)
            // Calling again for the same uid replaces the earlier layout in the map.
            videoReportLayouts[uid] = reportLayout
            
            LogUtils.d(TAG, "远程视频视图设置成功: uid=$uid")
            surfaceView
        } catch (e: Exception) {
            LogUtils.e(TAG, "远程视频视图设置失败", e)
            null
        }
    }
    
    /**
     * 移除远程视频视图
     */
    fun removeRemoteVideo(uid: Int, container: FrameLayout) {
        try {
            // A canvas with a null view unbinds rendering for this uid.
            val videoCanvas = VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid)
            rtcEngine?.setupRemoteVideo(videoCanvas)
            // This removes every view in the container, not only the one for this uid.
            container.removeAllViews()
            videoReportLayouts.remove(uid)
            LogUtils.d(TAG, "远程视频视图已移除: uid=$uid")
        } catch (e: Exception) {
            LogUtils.e(TAG, "移除远程视频视图失败", e)
        }
    }
    
    /**
     * 切换摄像头
     */
    fun switchCamera() {
        try {
            rtcEngine?.switchCamera()
            LogUtils.d(TAG, "摄像头已切换")
        } catch (e: Exception) {
            LogUtils.e(TAG, "切换摄像头失败", e)
        }
    }
    
    /**
     * 设置视频开关
     */
    fun setLocalVideoEnabled(enabled: Boolean) {
        try {
            // enableLocalVideo controls camera capture and muteLocalVideoStream controls
            // publishing. false turns off both, true turns on both.
            rtcEngine?.enableLocalVideo(enabled)
            rtcEngine?.muteLocalVideoStream(!enabled)
            LogUtils.d(TAG, "本地视频已${if (enabled) "启用" else "禁用"}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置本地视频状态失败", e)
        }
    }
    
    /**
     * 设置音频开关
     */
    fun setLocalAudioEnabled(enabled: Boolean) {
        try {
            // Same pairing as for video: false stops microphone capture and stops sending audio.
            rtcEngine?.enableLocalAudio(enabled)
            rtcEngine?.muteLocalAudioStream(!enabled)
            LogUtils.d(TAG, "本地音频已${if (enabled) "启用" else "禁用"}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置本地音频状态失败", e)
        }
    }
    
    /**
     * 设置远程音频开关
     */
    fun setRemoteAudioEnabled(enabled: Boolean) {
        try {
            // The flag is inverted because the engine call mutes: enabled true unmutes all remote
            // audio.
            rtcEngine?.muteAllRemoteAudioStreams(!enabled)
            LogUtils.d(TAG, "远程音频已${if (enabled) "启用" else "禁用"}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置远程音频状态失败", e)
        }
    }
    
    /**
     * 更新Token
     */
    fun renewToken(token: String) {
        try {
            rtcEngine?.renewToken(token)
            LogUtils.d(TAG, "Token已更新")
        } catch (e: Exception) {
            LogUtils.e(TAG, "更新Token失败", e)
        }
    }
    
    /**
     * 设置回调
     */
    fun setRTCCallback(callback: RTCCallback?) {
        // Holds a single listener. A new call replaces the old one, and null leaves events only
        // logged. destroy does not clear it.
        this.rtcCallback = callback
    }
    
    /**
     * 获取视频报告布局
     */
    fun getVideoReportLayout(uid: Int): VideoReportLayout? {
        // Returns null if setupRemoteVideo never ran for this uid or the entry was removed.
        return videoReportLayouts[uid]
    }
    
    /**
     * 销毁RTC引擎
     */
    fun destroy() {
        try {
            rtcEngine?.leaveChannel()
            // The static destroy releases the engine. Resetting the field and flag afterwards lets
            // initialize create a fresh engine.
            RtcEngine.destroy()
            rtcEngine = null
            isInitialized = false
            // This only empties the map. Layouts already added to containers stay on screen until
            // the caller removes them.
            videoReportLayouts.clear()
            LogUtils.d(TAG, "声网RTC引擎已销毁")
        } catch (e: Exception) {
            LogUtils.e(TAG, "销毁RTC引擎失败", e)
        }
    }
    
    /**
     * 获取错误消息
     */
    private fun getErrorMessage(errorCode: Int): String {
        // For example, 101 gives the invalid-App-ID text, and any unlisted code returns generic
        // text that includes the number.
        return when (errorCode) {
            101 -> "无效的App ID"
            102 -> "无效的频道名"
            109 -> "Token已过期"
            110 -> "无效的Token"
            else -> "未知错误: $errorCode"
        }
    }
    
    /**
     * 获取警告消息
     */
    private fun getWarningMessage(warningCode: Int): String {
        // Same pattern as getErrorMessage: four known warning codes get their own text, and any
        // other code gets generic text with the number.
        return when (warningCode) {
            104 -> "查找频道超时"
            105 -> "查找频道被拒绝"
            106 -> "打开频道超时"
            118 -> "设置客户端角色超时"
            else -> "未知警告: $warningCode"
        }
    }
}
