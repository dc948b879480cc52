/*
 * Shows one device's live video over an RTC channel named by the device id, either as a silent
 * monitor or as a two-way video call, and can switch between the two in place. Intent extras give
 * the device and the mode. onCreate registers with the shared AppStateManager and a local
 * broadcast, creates the RTC engine once an app id is stored, and then initializeForMode sets the
 * global state, swaps the visible layout and starts monitoring or a call. Monitoring asks the
 * device over WebSocket to start streaming and joins with every local track muted; calling asks
 * for camera and microphone permission, publishes local tracks, sends a call invite and joins. RTC
 * callbacks attach the device's video when a negative uid joins and drive the loading view, the
 * call timer and a preview snapshot, while WebSocket reject or hangup messages and the device
 * leaving end a call; onDestroy releases the engine and then, by enterMode, resets the global
 * state and sends a hangup or stops monitoring.
 */
package com.jalmedor.camera

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.githang.statusbar.StatusBarCompat
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jalmedor.camera.utils.AgoraTokenManager
import com.jalmedor.camera.utils.DevicePreviewCache
import com.jalmedor.camera.utils.getAppID
import com.jalmedor.camera.utils.getIntUserId
import com.jalmedor.camera.utils.getUserId as storedUserId
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.websocket.WSManager
import com.solrebex.toolslibrary.websocket.WSMessage
import com.solrebex.toolslibrary.websocket.WsMessageBuilder
import com.solrebex.toolslibrary.widget.VideoReportLayout
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.ClientRoleOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration
import java.io.File
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 监控Activity - 集成状态管理
 */
class MonitoringActivityNew : AppCompatActivity(), AppStateManager.StateChangeListener {

    /**
     * Names of the intent extras read in onCreate and handleNewIntent; whoever starts this screen
     * must put the device id, uid, name and mode under exactly these keys.
     */
    companion object {
        private const val TAG = "MonitoringActivity"
        const val EXTRA_DEVICE_ID = "deviceId"
        const val EXTRA_DEVICE_UID = "deviceUid"
        const val EXTRA_DEVICE_NAME = "deviceName"
        const val EXTRA_ENTER_MODE = "enterMode"
    }

    /**
     * Shared singleton holding the app-wide state, current device, enter mode and busy flag. This
     * screen both writes it and listens to it, so each setState made here comes back through
     * onStateChanged and refreshes the layout a second time.
     */
    private val appStateManager = AppStateManager.getInstance()

    /**
     * Signaling singleton used for start and stop monitoring, call invites and hangups; its
     * connection and message flows are collected in observeMessages.
     */
    private var wsManager = WSManager.instance
    /**
     * Null until createRtcEngine succeeds and again after onDestroy; every use goes through a safe
     * call, so engine calls made before creation or after release do nothing.
     */
    private var rtcEngine: RtcEngine? = null
    /**
     * Set true only in onJoinChannelSuccess and cleared when the channel is left (device switch,
     * token errors). joinAgoraChannel reads it to choose between a real join and only re-applying
     * the mute settings of the current state.
     */
    private var joined = false
    private var hasReceivedFirstFrame = false

    /**
     * Set once hangupCall has sent its hangup message; onDestroy reads it in calling mode so a
     * second hangup is not sent for the same call.
     */
    var hasSentHangup = false

    // 设备信息
    private var deviceId: String = ""
    /**
     * Compared against negative uids in onUserJoined. 0 means no device uid was passed (an
     * accepted incoming call knows only the device id): then the device joining its channel counts.
     */
    private var deviceUid: Int = 0
    /**
     * Falls back to "设备" when the intent carries no name; shown in tvDeviceName.
     */
    private var deviceName: String = ""
    /**
     * Starts from the intent and is changed by a device switch and by continueVideoCall. It picks
     * the publish flags in joinAgoraChannel, the render mode in setupRemoteVideo and the cleanup
     * branch in onDestroy.
     */
    private var enterMode: AppStateManager.EnterMode = AppStateManager.EnterMode.MONITORING

    // 视频容器
    private var localSurfaceView: SurfaceView? = null
    /**
     * Surface currently bound to the device's uid; set by setupRemoteVideoInContainer and cleared
     * by removeRemoteVideo. switchRemoteVideoContainer only unbinds the old canvas while it is
     * non-null.
     */
    private var remoteSurfaceView: SurfaceView? = null
    /**
     * Uid of the device once onUserJoined accepted it, null before that and after it leaves.
     * Remote mute calls, container moves and the stats overlay act only while it is set.
     */
    private var currentRemoteUid: Int? = null
    /**
     * Which of the two remote layouts, monitoring or calling, holds the device video. It stays
     * null until the first layout switch, in which case setupRemoteVideo falls back to
     * flRemoteVideoMonitoring.
     */
    private var currentRemoteVideoContainer: VideoReportLayout? = null

    // UI状态
    private var isLocalAudioMuted = true
    /**
     * These flags mirror what was last sent to the engine and drive the button icons. Both audio
     * flags start muted to match the monitoring defaults, and setMonitoringMode or setCallingMode
     * overwrite all three whenever a mode is applied.
     */
    private var isRemoteAudioMuted = true
    private var isLocalVideoMuted = false
    /**
     * Wall-clock milliseconds at the moment the call timer started; updateCallDuration subtracts
     * it from the current time.
     */
    private var callStartTime = 0L
    /**
     * The self-reposting tick of the call timer, kept so stopCallDurationTimer can remove it; null
     * whenever no timer runs.
     */
    private var callDurationRunnable: Runnable? = null
    /**
     * Bound to the main looper so each timer tick writes tvCallDuration on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // UI组件 - 监控界面
    private lateinit var layoutMonitoring: LinearLayout
    /**
     * Only one of layoutMonitoring and layoutCalling is visible at a time; showMonitoringView and
     * showCallingView toggle them together.
     */
    private lateinit var layoutCalling: RelativeLayout
    /**
     * Declared internal, unlike the other views, so it can be reached from outside this class
     * within the module; the same holds for tvConnectionStatusCalling.
     */
    internal lateinit var tvConnectionStatus: TextView
    private lateinit var tvDeviceName: TextView
    private lateinit var btnBack: ImageView
    private lateinit var btnLocalAudio: ImageView
    private lateinit var btnRemoteAudio: ImageView
    private lateinit var btnVideoCall: ImageView
    /**
     * Besides holding the monitoring video, this layout is the fallback container when no layout
     * switch has chosen one yet.
     */
    private lateinit var flRemoteVideoMonitoring: VideoReportLayout
    private lateinit var llLoading: LinearLayout

    // UI组件 - 通话界面
    private lateinit var flLocalVideo: VideoReportLayout
    /**
     * flLocalVideo shows this phone's camera preview and local stats; flRemoteVideoCalling
     * receives the device's video while the calling layout is shown.
     */
    private lateinit var flRemoteVideoCalling: VideoReportLayout
    private lateinit var btnSwitchCamera: ImageView
    private lateinit var btnHangup: ImageView
    private lateinit var btnVideo: ImageView
    private lateinit var tvCallDuration: TextView
    private lateinit var tvVideoStatus: TextView
    internal lateinit var tvConnectionStatusCalling: TextView

    // 首次resume标志
    private var isFirstResume = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen is kept on while the video runs; the flag is cleared again at the start of
        // onDestroy.
        StatusBarCompat.setStatusBarColor(this, resources.getColor(com.jalmedor.basiclib.R.color.blackColor))
        setContentView(R.layout.activity_monitor)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        LogUtils.d(TAG, "已设置屏幕常亮")

        // 获取传递的参数
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        // A missing uid gives 0, which onUserJoined treats as "accept any device uid".
        deviceUid = intent.getIntExtra(EXTRA_DEVICE_UID, 0)
        deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: "设备"
        // Only the exact value "calling" selects CALLING; a missing or any other value selects
        // MONITORING.
        enterMode = when (intent.getStringExtra(EXTRA_ENTER_MODE) ?: "monitoring") {
            "calling" -> AppStateManager.EnterMode.CALLING
            else -> AppStateManager.EnterMode.MONITORING
        }

        // 验证必要参数
        if (deviceId.isEmpty()) {
            // The channel name, token request and all signaling use the device id, so without one
            // the screen closes right away.
            LogUtils.e(TAG, "设备ID为空，无法进行操作")
            showToast("设备参数错误")
            finish()
            return
        }

        LogUtils.d(TAG, "初始化监控界面 - 设备ID: $deviceId, 模式: $enterMode")

        // 注册状态监听
        appStateManager.addStateListener(this)
        // The state listener is added before any setState so the layout follows every state
        // change; the receiver lets another screen close this one when its device calls in.
        LocalBroadcastManager.getInstance(this).registerReceiver(exitMonitoringReceiver, IntentFilter(VideoCallActivitySimple.ACTION_EXIT_MONITORING))

        // 设置当前设备
        appStateManager.setCurrentDevice(deviceId)
        // The device and mode are recorded globally before initializeForMode, so other parts
        // reading AppStateManager see this screen's device while it starts.
        appStateManager.setEnterMode(enterMode)

        // 初始化组件
        initViews()
        // initViews runs before the coroutine below, so the lateinit views are bound before any
        // RTC callback or state change can touch them.
        observeMessages()
        // The engine must exist before initializeForMode, because joinAgoraChannel returns early
        // while rtcEngine is null. It takes the app id stored from the server's token answer
        // (AgoraTokenManager), so a token is fetched first while none is stored.
        lifecycleScope.launch {
            // A failed token fetch is only logged; creation then goes on with whatever app id is
            // stored, and a failing createRtcEngine leaves rtcEngine null.
            if (getAppID().isEmpty()) runCatching { AgoraTokenManager.getDeviceToken(deviceId) }
                .onFailure { LogUtils.e(TAG, "获取设备Token失败", it) }
            initAgoraRTC()

            // 根据模式初始化
            initializeForMode(enterMode)
        }
    }

    /**
     * 处理新的Intent（当Activity已存在时调用）
     */
    override fun onNewIntent(intent: Intent) {
        // Called when another intent reaches this activity while it exists; the new extras are
        // handled in place instead of building a new screen.
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }


    /**
     * 处理新Intent的逻辑
     */
    private fun handleNewIntent(intent: Intent) {
        // Checks run in order: an empty device id is ignored, a busy state rejects with a toast,
        // and only then is the same-device or different-device path taken.
        val newDeviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        val newDeviceName = intent.getStringExtra(EXTRA_DEVICE_NAME) ?: "设备"
        val newEnterMode = when (intent.getStringExtra(EXTRA_ENTER_MODE) ?: "monitoring") {
            "calling" -> AppStateManager.EnterMode.CALLING
            else -> AppStateManager.EnterMode.MONITORING
        }

        // 验证参数
        if (newDeviceId.isEmpty()) {
            LogUtils.e(TAG, "onNewIntent - 设备ID为空")
            return
        }

        // 检查设备是否占线
        if (appStateManager.isBusy()) {
            LogUtils.w(TAG, "onNewIntent - 当前设备占线中，拒绝新请求")
            showToast("设备正忙，请稍后再试")
            return
        }

        // 检查是否是同一设备
        if (deviceId == newDeviceId) {
            // For the same device the old deviceUid is kept; only a different device reads a new
            // uid from the intent.
            LogUtils.d(TAG, "onNewIntent - 同一设备，切换模式: ${appStateManager.getCurrentState()} -> $newEnterMode")
            handleSameDeviceSwitch(newEnterMode)
        } else {
            LogUtils.d(TAG, "onNewIntent - 不同设备，从 $deviceId 切换到 $newDeviceId")
            deviceUid = intent.getIntExtra(EXTRA_DEVICE_UID, 0)
            handleDeviceSwitch(newDeviceId, newDeviceName, newEnterMode)
        }
    }

    /**
     * 处理同设备切换
     */
    private fun handleSameDeviceSwitch(newMode: AppStateManager.EnterMode) {
        // CALLING sends stop-monitoring to the device first and starts the call only when the
        // state is MONITORING; in any other state the stop is still sent. A MONITORING request
        // during a call only shows a toast, and otherwise nothing changes.
        when (newMode) {
            AppStateManager.EnterMode.CALLING -> {
                // 同一设备：监控 → 通话
                wsManager.stopMonitoring(deviceId) // 先停止监控
                if (appStateManager.getCurrentState() == AppStateManager.AppState.MONITORING) {
                    LogUtils.d(TAG, "同一设备：从监控切换到通话")
                    startVideoCall()
                }
            }
            AppStateManager.EnterMode.MONITORING -> {
                // 同一设备：通话 → 监控
                if (appStateManager.getCurrentState() == AppStateManager.AppState.CALLING) {
                    showToast("请先结束当前通话")
                    return
                }
            }
        }
    }

    /**
     * 处理设备切换
     */
    private fun handleDeviceSwitch(
        newDeviceId: String,
        newDeviceName: String,
        newMode: AppStateManager.EnterMode
    ) {
        // The old device is released before the fields change: stop its monitoring, leave the
        // channel and unbind its video. Only then are deviceId, deviceName and enterMode replaced,
        // so initializeForMode uses the new id for channel name, token and signaling.
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "开始切换设备: $deviceId -> $newDeviceId")

                // 1. 停止当前设备的监控（如果正在监控）
                if (deviceId.isNotEmpty()) {
                    wsManager.stopMonitoring(deviceId)
                    LogUtils.d(TAG, "已发送停止监控信令给: $deviceId")
                }

                // 2. 退出当前RTC频道
                rtcEngine?.leaveChannel()
                // Cleared so the next joinAgoraChannel makes a real join instead of only
                // re-applying the mute settings.
                joined = false
                LogUtils.d(TAG, "已退出当前频道")

                // 3. 清理当前视图
                currentRemoteUid?.let { uid ->
                    removeRemoteVideo(uid)
                    // The uid is cleared after unbinding so stats and mute calls do not target the
                    // old device.
                    currentRemoteUid = null
                }

                // 4. 更新设备信息
                deviceId = newDeviceId
                deviceName = newDeviceName
                enterMode = newMode

                // 5. 更新UI显示
                runOnUiThread {
                    // lifecycleScope runs on the main thread, so this block runs at once and the
                    // loading view stays until the new device joins.
                    tvDeviceName.text = deviceName
                    showLoading()
                }

                // 6. 更新状态管理器
                appStateManager.setCurrentDevice(newDeviceId)
                // Done before the delay so the global state already names the new device while the
                // screen waits.
                appStateManager.setEnterMode(newMode)

                // 7. 稍微延迟后重新初始化
                delay(500)
                // The new mode starts 500 ms after the old channel was left. An exception in any
                // step only logs and toasts, and the fields may already hold the new device by
                // then.
                initializeForMode(newMode)

                LogUtils.d(TAG, "设备切换完成: $newDeviceId")

            } catch (e: Exception) {
                LogUtils.e(TAG, "设备切换失败", e)
                runOnUiThread {
                    showToast("设备切换失败: ${e.message}")
                }
            }
        }
    }

    /**
     * 根据进入模式初始化
     */
    private fun initializeForMode(mode: AppStateManager.EnterMode) {
        // setState comes first, so the following updateUIForCurrentState and the onStateChanged
        // callback both see the new state before monitoring or the call starts.
        LogUtils.d(TAG, "初始化模式: $mode")

        when (mode) {
            AppStateManager.EnterMode.MONITORING -> {
                appStateManager.setState(AppStateManager.AppState.MONITORING)
                updateUIForCurrentState()
                startMonitoring()
            }
            AppStateManager.EnterMode.CALLING -> {
                appStateManager.setState(AppStateManager.AppState.CALLING)
                updateUIForCurrentState()
                startVideoCall()
            }
        }
    }

    /**
     * Binds every lateinit view; nothing else in this class may run before it, since each view
     * access would otherwise throw.
     */
    private fun initViews() {
        // 监控界面组件
        layoutMonitoring = findViewById(R.id.layout_monitoring)
        // Both layouts live in one content view; which is shown is decided later by
        // updateUIForCurrentState.
        layoutCalling = findViewById(R.id.layout_calling)
        tvConnectionStatus = findViewById(R.id.tv_connection_status)
        tvDeviceName = findViewById(R.id.tv_device_name)
        btnBack = findViewById(R.id.btn_back)
        btnLocalAudio = findViewById(R.id.btn_local_audio)
        btnRemoteAudio = findViewById(R.id.btn_remote_audio)
        btnVideoCall = findViewById(R.id.btn_video_call)
        flRemoteVideoMonitoring = findViewById(R.id.fl_remote_video_monitoring)
        llLoading = findViewById(R.id.ll_loading)

        // 通话界面组件
        flLocalVideo = findViewById(R.id.fl_local_video)
        flRemoteVideoCalling = findViewById(R.id.fl_remote_video_calling)
        btnSwitchCamera = findViewById(R.id.btn_switch_camera)
        btnHangup = findViewById(R.id.btn_hangup)
        btnVideo = findViewById(R.id.btn_video)
        tvCallDuration = findViewById(R.id.tv_call_duration)
        tvVideoStatus = findViewById(R.id.tv_video_status)
        tvConnectionStatusCalling = findViewById(R.id.tv_connection_status_calling)

        // 设置设备名称
        tvDeviceName.text = deviceName

        // 设置点击监听器
        setupClickListeners()

        // 初始化音频按钮状态（监控模式默认都是静音状态）
        updateAudioButtonStates()

        // 显示加载状态
        showLoading()
    }

    /**
     * Back only finishes; onDestroy then sends the hangup or stop-monitoring that the mode needs.
     */
    private fun setupClickListeners() {
        btnBack.setOnClickListener { finish() }

        btnLocalAudio.setOnClickListener { toggleLocalAudio() }
        btnRemoteAudio.setOnClickListener { toggleRemoteAudio() }
        // The same button starts a call from monitoring and hangs up during a call, chosen by
        // handleVideoCallButtonClick.
        btnVideoCall.setOnClickListener { handleVideoCallButtonClick() }

        btnSwitchCamera.setOnClickListener { switchCamera() }
        btnHangup.setOnClickListener { hangupCall() }
        btnVideo.setOnClickListener { toggleVideo() }
    }

    /**
     * 处理视频通话按钮点击事件
     */
    private fun handleVideoCallButtonClick() {
        // Decided by the global state, not by enterMode, so INCOMING_CALL or any other state only
        // logs a warning.
        when (appStateManager.getCurrentState()) {
            AppStateManager.AppState.MONITORING -> {
                // 从监控模式切换到通话模式
                LogUtils.d(TAG, "从监控模式切换到通话模式")
                startVideoCall()
            }
            AppStateManager.AppState.CALLING -> {
                // 当前在通话中，执行挂断
                LogUtils.d(TAG, "当前在通话中，执行挂断")
                hangupCall()
            }
            else -> {
                LogUtils.w(TAG, "当前状态不支持视频通话操作: ${appStateManager.getCurrentState()}")
            }
        }
    }

    /**
     * The call only continues once camera and microphone are both granted. Nothing is changed
     * before the result, so a denial leaves the screen and the global state in monitoring.
     */
    private fun startVideoCall() {
        try {
            LogUtils.d(TAG, "准备启动视频通话")

            val permissionArray = arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )

            XXPermissions.with(this)
                .permission(permissionArray)
                .request(object : OnPermissionCallback {
                    override fun onGranted(
                        granted: MutableList<String>,
                        allGranted: Boolean
                    ) {
                        // A partial grant opens a dialog whose confirm button leads to the system
                        // permission screen; continueVideoCall is not run.
                        if (!allGranted) {
                            val dialog = TipDialog.newInstance(
                                "获取部分权限成功，但部分权限未正常授予",
                                "提示",
                                false,
                                "授权"
                            )
                            dialog.setListener {
                                onSureClick {
                                    XXPermissions.startPermissionActivity(
                                        this@MonitoringActivityNew,
                                        granted
                                    )
                                }
                            }
                            dialog.show(supportFragmentManager)
                            return
                        }

                        // 权限已授予，继续启动视频通话
                        continueVideoCall()
                    }

                    override fun onDenied(
                        denied: MutableList<String>,
                        doNotAskAgain: Boolean
                    ) {
                        // A permanent denial gets the same dialog to the settings screen; an
                        // ordinary denial only shows a toast.
                        if (doNotAskAgain) {
                            val dialog = TipDialog.newInstance(
                                "获取相机权限失败,请手动开启",
                                "提示",
                                false,
                                "开启"
                            )
                            dialog.setListener {
                                onSureClick {
                                    XXPermissions.startPermissionActivity(
                                        this@MonitoringActivityNew,
                                        denied
                                    )
                                }
                            }
                            dialog.show(supportFragmentManager)
                        } else {
                            com.solrebex.toolslibrary.utils.showToast("获取相机权限失败")
                        }
                    }

                })

        } catch (e: Exception) {
            LogUtils.e(TAG, "启动视频通话失败", e)
            showToast("启动视频通话失败: ${e.message}")
        }
    }

    /**
     * 继续视频通话流程
     */
    private fun continueVideoCall() {
        // State goes to CALLING first, which through the listener switches to the calling layout;
        // then the local surface is bound and tracks are published before the invite is sent. An
        // exception in these steps falls back to MONITORING.
        lifecycleScope.launch {
            try {
                // 1. 更新状态
                appStateManager.setState(AppStateManager.AppState.CALLING)
                // From here the screen is a call, also when it was entered as monitoring: leaving
                // it hangs up and resets the calling state (onDestroy).
                enterMode = AppStateManager.EnterMode.CALLING

                // 2. 设置本地视频
                setupLocalVideo()

                // 3. 设置通话模式
                setCallingMode()

                // 4. 发送通话邀请
                sendCallSignal()

                // 5. 更新UI
                updateUIForCurrentState()

            } catch (e: Exception) {
                LogUtils.e(TAG, "视频通话流程失败", e)
                showToast("视频通话失败: ${e.message}")

                // 恢复到监控状态
                appStateManager.setState(AppStateManager.AppState.MONITORING)
                updateUIForCurrentState()
            }
        }
    }

    /**
     * The invite carries this phone's stored user id, the device id, a call id made of "call_"
     * plus the current epoch milliseconds, and the media type "video". After sending,
     * joinAgoraChannel either joins or, when monitoring already joined, only re-applies the
     * calling mute settings.
     */
    private fun sendCallSignal() {
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "发送通话邀请给设备: $deviceId")
                // A call from the list may come before anything has connected signaling.
                if (!wsManager.isConnected()) wsManager.connect()

                // 发送通话邀请
                val inviteMessage = WsMessageBuilder.createCallInvite(
                    storedUserId(),
                    deviceId,
                    "call_${System.currentTimeMillis()}",
                    "video"
                )
                wsManager.sendMessage(inviteMessage)

                // 加入频道
                joinAgoraChannel()

            } catch (e: Exception) {
                LogUtils.e(TAG, "发送通话信令失败", e)
                // This is not continueVideoCall's coroutine, so its fallback to monitoring is taken
                // here; a rethrow would crash the app.
                if (e is CancellationException) throw e
                showToast("视频通话失败: ${e.message}")
                appStateManager.setState(AppStateManager.AppState.MONITORING)
                updateUIForCurrentState()
            }
        }
    }

    /**
     * The hangup is sent and recorded before finish, so onDestroy only resets the state and skips
     * a second hangup. If sending throws, hasSentHangup stays false and the screen stays open with
     * a toast.
     */
    private fun hangupCall() {
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "挂断通话")

                // 发送挂断信令
                val hangupMessage = WsMessageBuilder.createCallHangup(
                    storedUserId(),
                    deviceId
                )
                wsManager.sendMessage(hangupMessage)
                hasSentHangup = true

                // 停止通话计时器
                stopCallDurationTimer()

                // 结束当前Activity，返回上一个页面
                finish()

            } catch (e: Exception) {
                LogUtils.e(TAG, "挂断通话失败", e)
                showToast("挂断失败: ${e.message}")
            }
        }
    }

    /**
     * Engine creation errors are logged here and toasted inside createRtcEngine; later engine
     * calls then find rtcEngine null and do nothing.
     */
    private fun initAgoraRTC() {

        // 创建RTC引擎
        if (!createRtcEngine()) {
            LogUtils.e(TAG, "创建RTC引擎失败")
            return
        }
    }

    /**
     * Builds the engine with the stored app id, the live-broadcasting channel profile and this
     * class's event handler, applies engine parameters and the encoder settings, then enables
     * video and audio. Returns false on any exception, leaving rtcEngine as it was.
     */
    private fun createRtcEngine(): Boolean {
        return try {
            val config = RtcEngineConfig().apply {
                mContext = applicationContext
                mAppId = getAppID()
                mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                mEventHandler = iRtcEngineEventHandler
                mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.DEFAULT)
            }
            rtcEngine = RtcEngine.create(config)
            // Each setParameters call passes one engine-specific JSON key and value; they are
            // applied before video and audio are enabled, and their results are not checked.
            rtcEngine?.setParameters("{\"che.audio.custom_payload_type\":8}")

            //关闭超分
            rtcEngine?.setParameters("{\"rtc.video.enable_sr\":{\"enabled\":false,\"mode\":2}}")

            rtcEngine?.setParameters("{\"che.video.videoCodecIndex\": 1}");

            rtcEngine?.setParameters("{\"rtc.video.enable_pvc\": false}");

            rtcEngine?.setParameters("{\"che.video.android_camera_lowPower\": true}");

            rtcEngine?.setParameters("{\"che.audio.aec.enable\": true}");
            rtcEngine?.setParameters("{\"che.audio.agc.enable\": true}");
            rtcEngine?.setParameters("{\"che.audio.ans.enable\": true}");

            rtcEngine?.setParameters("{\"engine.video.enable_hw_decoder\": true}");


            // Encodes local video at 960x540, 15 fps, the engine's standard bitrate and adaptive
            // orientation, with H.264 set as the codec.
            val configuration = VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_960x540,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
            )
            configuration.codecType = VideoEncoderConfiguration.VIDEO_CODEC_TYPE.VIDEO_CODEC_H264
            rtcEngine?.setVideoEncoderConfiguration(configuration)

            rtcEngine?.enableVideo()
            rtcEngine?.enableAudio()

            LogUtils.d(TAG, "RTC引擎创建成功")
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "创建RTC引擎失败", e)
            showToast("初始化音视频引擎失败: ${e.message}")
            false
        }
    }

    /**
     * 设置监控模式 - 静音本地音视频，关闭远程声音
     */
    private fun setMonitoringMode() {
        // Mutes both local streams and, if the device has already joined, its audio. When the
        // device is not yet known only the flag is set, and a join made in monitoring mode does
        // not subscribe audio at all.
        LogUtils.d(TAG, "设置监控模式：静音本地音视频，默认关闭远程声音")

        // 静音本地音视频
        isLocalAudioMuted = true
        // Local video is muted too, so monitoring sends nothing even though the role is
        // broadcaster.
        isLocalVideoMuted = true
        rtcEngine?.muteLocalAudioStream(true)
        rtcEngine?.muteLocalVideoStream(true)

        // 静音远程音频 - 监控模式默认关闭远程声音
        isRemoteAudioMuted = true
        // Applied only to a known device uid; a later toggle uses applyRemoteAudioMuteState with
        // the stored flag.
        currentRemoteUid?.let { uid ->
            rtcEngine?.muteRemoteAudioStream(uid, true)
        }

        // 更新按钮图标状态
        updateAudioButtonStates()

        LogUtils.d(TAG, "监控模式设置完成")
    }

    /**
     * When already joined, the current state's mute settings are re-applied and nothing else
     * happens. Otherwise the coroutine sets the broadcaster role, fetches the device's token and
     * joins the channel named by the device id under this phone's stored integer user id; success
     * is reported later through onJoinChannelSuccess.
     */
    private fun joinAgoraChannel() {
        if (joined) {
            LogUtils.d(TAG, "已在频道中，重新初始化音视频状态")
            initializeAudioVideoState()
            return
        }

        // A null engine at this point ends the join silently apart from the log, so nothing in the
        // channel will start.
        lifecycleScope.launch {
            try {
                // 检查RTC引擎是否已初始化
                if (rtcEngine == null) {
                    LogUtils.e(TAG, "RTC引擎未初始化")
                    return@launch
                }
                // 设置客户端角色
                rtcEngine?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)

                // 启用音频
                rtcEngine?.enableAudio()

                val channel = deviceId
                // The token is fetched on every join attempt; an exception lands in the catch,
                // which toasts and hides the loading view.
                val tokenInfo = AgoraTokenManager.getDeviceToken(deviceId)
                val token = tokenInfo.token

                // Audio is never auto-subscribed on join, so device sound starts only after
                // setCallingMode changes the channel options.
                val options = ChannelMediaOptions().apply {
                    autoSubscribeAudio = false
                    autoSubscribeVideo = true  // 两种模式都订阅视频

                    // 发布策略：监听只订阅，通话才发布
                    publishMicrophoneTrack = (enterMode == AppStateManager.EnterMode.CALLING)
                    publishCameraTrack = (enterMode == AppStateManager.EnterMode.CALLING)
                }

                val joinResult = rtcEngine?.joinChannel(token, channel, getIntUserId(), options)
                // A zero result only means the join was accepted; joined and the mute settings are
                // handled in onJoinChannelSuccess.
                if (joinResult == 0) {
                    // 加入频道成功

                } else {
                    LogUtils.e(TAG, "加入频道失败: $joinResult")
                    // A result of -7 retries the whole join after 600 ms, including a fresh token
                    // fetch, and each retry can schedule another; any other error is only logged.
                    if (joinResult == -7) {
                        delay(600)
                        joinAgoraChannel()
                    }
                }

            } catch (e: Exception) {
                LogUtils.e(TAG, "加入频道异常", e)
                runOnUiThread {
                    showToast("加入频道失败: ${e.message}")
                    hideLoading()
                }
            }
        }
    }

    /**
     * 设置通话模式 - 开启本地音视频，开启远程声音
     */
    private fun setCallingMode() {
        // Unmutes both local streams, starts the camera preview and routes audio to the speaker.
        // Unmuting alone is not enough after a monitoring join, which published nothing and did
        // not subscribe audio, so the channel options are updated as well.
        LogUtils.d(TAG, "设置通话模式：开启本地音视频，开启远程声音")

        // 开启本地音视频
        isLocalAudioMuted = false
        isLocalVideoMuted = false
        // This runs in continueVideoCall before any join and again from onJoinChannelSuccess or
        // joinAgoraChannel, so the calling settings are applied once more after joining.
        rtcEngine?.muteLocalAudioStream(false)
        rtcEngine?.muteLocalVideoStream(false)
        rtcEngine?.startPreview()  // 确保预览开启

        // 开启远程声音 - 通话模式自动开启
        isRemoteAudioMuted = false
        currentRemoteUid?.let { uid ->
            rtcEngine?.muteRemoteAudioStream(uid, false)
            LogUtils.d(TAG, "手机端取消静音远程音频流，UID: $uid")
        }

        // 开启扬声器，让通话声音从扬声器播放
        rtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)

        // 【重要】更新频道媒体选项：开启发布和订阅
        val mediaOptions = ChannelMediaOptions().apply {
            // These four options switch an existing monitoring session into two-way media without
            // leaving the channel.
            autoSubscribeAudio = true
            autoSubscribeVideo = true
            publishMicrophoneTrack = true  // 启用麦克风发布
            publishCameraTrack = true  // 启用摄像头发布
        }
        // Sent even when the device has not joined yet; later device audio is then subscribed
        // automatically.
        rtcEngine?.updateChannelMediaOptions(mediaOptions)

        // 更新按钮图标状态（启用所有音频按钮）
        updateAudioButtonStates()

        LogUtils.d(TAG, "通话模式设置完成")
    }

    /**
     * INCOMING_CALL and any other state fall back to monitoring settings, so nothing is published
     * unless the state is CALLING.
     */
    private fun initializeAudioVideoState() {
        LogUtils.d(TAG, "初始化音视频状态: ${appStateManager.getCurrentState()}")
        when (appStateManager.getCurrentState()) {
            AppStateManager.AppState.MONITORING -> setMonitoringMode()
            AppStateManager.AppState.CALLING -> setCallingMode()
            else -> setMonitoringMode() // 默认监控状态
        }
    }

    /**
     * Applies the stored remote-audio flag to one uid; toggleRemoteAudio calls it only while a
     * device uid is known.
     */
    private fun applyRemoteAudioMuteState(uid: Int) {
        LogUtils.d(TAG, "应用远程音频静音状态: 设备=$uid, 静音=$isRemoteAudioMuted")
        rtcEngine?.muteRemoteAudioStream(uid, isRemoteAudioMuted)
    }

    /**
     * A new SurfaceView replaces any earlier one in flLocalVideo on each call. It is placed on top
     * so the local preview is drawn over the remote video surface, and it is bound under this
     * phone's own user id with fit rendering.
     */
    private fun setupLocalVideo() {
        flLocalVideo.removeAllViews()

        localSurfaceView = SurfaceView(this).apply {
            setZOrderMediaOverlay(true)
        }

        localSurfaceView?.let { surface ->
            surface.setZOrderOnTop(true)
            flLocalVideo.addView(surface, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))
            rtcEngine?.enableLocalVideo(true)
            rtcEngine?.setupLocalVideo(VideoCanvas(surface, VideoCanvas.RENDER_MODE_FIT, getIntUserId()))
        }
    }

    /**
     * 根据UID设置对应的视频容器
     */
    private fun setupRemoteVideo(uid: Int) {
        // Example: with no layout switch yet the video lands in flRemoteVideoMonitoring. CALLING
        // renders with fit, so the whole frame shows; any other mode uses hidden rendering, which
        // fills the container and may crop.
        val container = currentRemoteVideoContainer ?: flRemoteVideoMonitoring

        setupRemoteVideoInContainer(uid, container, if(enterMode == AppStateManager.EnterMode.CALLING) VideoCanvas.RENDER_MODE_FIT else VideoCanvas.RENDER_MODE_HIDDEN)
    }

    /**
     * 在指定容器中设置远程视频
     */
    private fun setupRemoteVideoInContainer(uid: Int, container: VideoReportLayout, renderMode: Int) {
            // A new surface is created each time and the container is emptied first, so a
            // container holds at most one remote surface. setReportUid tells the layout which uid
            // its stats belong to.
            remoteSurfaceView = SurfaceView(this).apply {
                setZOrderMediaOverlay(true)
            }
             container.removeAllViews()
            container.addView(remoteSurfaceView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            rtcEngine?.setupRemoteVideo(VideoCanvas(remoteSurfaceView, renderMode, uid))
        container.setReportUid(uid)
        LogUtils.d(TAG, "远程视频已设置到容器: ${container.javaClass.simpleName}")

    }

    /**
     * 移除远程视频
     */
    private fun removeRemoteVideo(uid: Int) {
        // Only the container chosen by the last layout switch is emptied; binding a null view then
        // detaches the uid's renderer.
        currentRemoteVideoContainer?.removeAllViews()
        rtcEngine?.setupRemoteVideo(VideoCanvas(null, VideoCanvas.RENDER_MODE_FIT, uid))
        remoteSurfaceView = null

        LogUtils.d(TAG, "远程视频已移除")
    }


    /**
     * Runs only from the error 109 branch of onError, after joined was cleared, so
     * joinAgoraChannel takes its real join path.
     */
    private fun refreshToken() {
        lifecycleScope.launch {
            try {
                val tokenInfo = AgoraTokenManager.getDeviceToken(deviceId)
                val token = tokenInfo.token

                // An empty token is treated as a failed fetch. The channel was left on the error, so
                // the screen joins it again, which fetches the device's token once more.
                if (token.isNotEmpty()) {
                    joinAgoraChannel()
                    LogUtils.d(TAG, "Token已刷新")
                } else {
                    LogUtils.e(TAG, "刷新Token失败")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "刷新Token异常", e)
            }
        }
    }

    // ==================== UI切换管理 ====================

    private fun updateUIForCurrentState() {
        // Called both directly and through onStateChanged, so it often runs twice for one change;
        // switchRemoteVideoContainer returns early for the same container, which keeps the repeat
        // harmless. INCOMING_CALL leaves the current layout, and any other unknown state shows
        // monitoring.
        when (appStateManager.getCurrentState()) {
            AppStateManager.AppState.MONITORING -> showMonitoringView()
            AppStateManager.AppState.CALLING -> showCallingView()
            AppStateManager.AppState.INCOMING_CALL -> {
                // 来电状态不切换视图
            }
            else -> showMonitoringView()
        }
    }

    /**
     * Posted to the UI thread so RTC callbacks and coroutines can call it. The remote video moves
     * to the monitoring container with fit rendering, unlike the hidden rendering setupRemoteVideo
     * uses outside calls.
     */
    private fun showMonitoringView() {
        runOnUiThread {
            layoutMonitoring.visibility = View.VISIBLE
            layoutCalling.visibility = View.GONE

            // 切换远程视频到监听容器
            switchRemoteVideoContainer(flRemoteVideoMonitoring, VideoCanvas.RENDER_MODE_FIT)

            LogUtils.d(TAG, "UI切换到监控视图")
        }
    }

    /**
     * The same as showMonitoringView in reverse: the calling layout becomes visible and the remote
     * video moves into flRemoteVideoCalling.
     */
    private fun showCallingView() {
        runOnUiThread {
            layoutMonitoring.visibility = View.GONE
            layoutCalling.visibility = View.VISIBLE

            // 切换远程视频到通话容器
            switchRemoteVideoContainer(flRemoteVideoCalling, VideoCanvas.RENDER_MODE_FIT)

            LogUtils.d(TAG, "UI切换到通话视图")
        }
    }

    /**
     * 切换远程视频容器
     * 直接重新设置 VideoCanvas 到新容器
     */
    private fun switchRemoteVideoContainer(newContainer: VideoReportLayout, renderMode: Int) {
        // Returns early when the target is already current; this is what makes repeated layout
        // updates cheap.
        if (currentRemoteVideoContainer == newContainer) {
            return // 已经是目标容器
        }

        val oldContainer = currentRemoteVideoContainer
        LogUtils.d(TAG, "切换远程视频容器: ${oldContainer?.javaClass?.simpleName} -> ${newContainer.javaClass.simpleName}")
        // Example: a device with uid -5 in the monitoring container moves to the calling one by
        // emptying the old layout, unbinding -5 and binding a new surface for -5 in the new
        // container. With no device yet nothing is rebound.
        currentRemoteUid?.let { uid ->
            currentRemoteVideoContainer?.removeAllViews()
            if (remoteSurfaceView != null) {
                rtcEngine?.setupRemoteVideo(VideoCanvas(null, renderMode, uid))
            }
            setupRemoteVideoInContainer(uid, newContainer, renderMode)
        }
        // Recorded even when no device is present, so a later onUserJoined places the video in the
        // layout now shown.
        currentRemoteVideoContainer = newContainer
    }

    // ==================== 监控功能 ====================

    private fun startMonitoring() {
        // The loading view stays until onUserJoined or the first frame hides it; each failure path
        // here hides it with a toast.
        LogUtils.d(TAG, "开始启动监控")
        showLoading()

        // Waits 500 ms first, then connects if needed and waits another 300 ms before the start
        // request, so the request is not sent on a socket still opening.
        lifecycleScope.launch {
            try {

                // 等待连接建立
                delay(500)

                // 检查连接状态
                if (!wsManager.isConnected()) {
                    LogUtils.d(TAG, "WebSocket未连接，开始连接")
                    val connected = wsManager.connect()

                    if (!connected) {
                        LogUtils.e(TAG, "WebSocket连接失败")
                        runOnUiThread {
                            showToast("网络连接失败，请检查网络")
                            hideLoading()
                        }
                        return@launch
                    }

                    // 等待一下确保连接稳定
                    delay(300)
                }

                // 发送监听开始消息
                LogUtils.d(TAG, "发送监控开始请求到设备: $deviceId")
                // Only after the device accepted the request are the local tracks muted and the
                // channel joined; a false result ends here without joining.
                val success = wsManager.startMonitoring(deviceId)

                if (success) {
                    LogUtils.d(TAG, "监控请求发送成功")
                    // 等待视频流接入
                    setMonitoringMode()
                    joinAgoraChannel()
                } else {
                    LogUtils.e(TAG, "发送监控请求失败")
                    runOnUiThread {
                        showToast("发送监控请求失败")
                        hideLoading()
                    }
                }

            } catch (e: Exception) {
                LogUtils.e(TAG, "开始监控失败", e)

                runOnUiThread {
                    showToast("开始监控失败: ${e.message}")
                    hideLoading()
                }
            }
        }
    }

    // ==================== UI控制方法 ====================

    private fun switchCamera() {
        // Swaps between the phone's cameras for the published and previewed video.
        rtcEngine?.switchCamera()
        LogUtils.d(TAG, "切换摄像头")
    }

    /**
     * Only the published camera stream is muted; the flag also gives btnVideo half alpha and the
     * status text while the camera is off.
     */
    private fun toggleVideo() {
        isLocalVideoMuted = !isLocalVideoMuted
        rtcEngine?.muteLocalVideoStream(isLocalVideoMuted)

        btnVideo.alpha = if (isLocalVideoMuted) 0.5f else 1.0f
        tvVideoStatus.text = if (isLocalVideoMuted) "摄像头关闭" else "摄像头打开"

        LogUtils.d(TAG, "本地视频静音状态: $isLocalVideoMuted")
    }

    /**
     * The icon changes before the engine call, so the button reflects the flag even if rtcEngine
     * is null.
     */
    private fun toggleLocalAudio() {
        isLocalAudioMuted = !isLocalAudioMuted
        updateAudioButtonStates()
        rtcEngine?.muteLocalAudioStream(isLocalAudioMuted)
        LogUtils.d(TAG, "本地音频静音状态: $isLocalAudioMuted")
    }

    /**
     * With no device uid yet only the flag and icon change; the next mode change overwrites the
     * flag again.
     */
    private fun toggleRemoteAudio() {
        isRemoteAudioMuted = !isRemoteAudioMuted
        updateAudioButtonStates()
        currentRemoteUid?.let { applyRemoteAudioMuteState(it) }
    }

    /**
     * 更新音频按钮状态
     */
    private fun updateAudioButtonStates() {
        // 更新本地音频按钮图标
        btnLocalAudio.setImageResource(
            if (isLocalAudioMuted) R.mipmap.close_local_voice else R.mipmap.open_local_voice
        )
        
        // 更新远程音频按钮图标
        btnRemoteAudio.setImageResource(
            if (isRemoteAudioMuted) R.mipmap.close_remote_voice else R.mipmap.open_remote_voice
        )
    }
    // ==================== 工具方法 ====================

    private fun startCallDurationTimer() {
        // Any running tick is removed first, so a second first-frame event restarts the shown time
        // at 00:00 instead of running two tick loops. The first tick is posted at once, then one
        // each 1000 ms.
        stopCallDurationTimer()
        callStartTime = System.currentTimeMillis()
        callDurationRunnable = object : Runnable {
            override fun run() {
                updateCallDuration()
                mainHandler.postDelayed(this, 1000)
            }
        }
        mainHandler.post(callDurationRunnable!!)
    }

    /**
     * Removing the callback stops the chain, since each tick only reposts itself.
     */
    private fun stopCallDurationTimer() {
        callDurationRunnable?.let {
            mainHandler.removeCallbacks(it)
            callDurationRunnable = null
        }
    }

    /**
     * Ticks outside CALLING leave the text unchanged but keep reposting until stopped.
     */
    private fun updateCallDuration() {
        if (appStateManager.getCurrentState() == AppStateManager.AppState.CALLING) {
            // Example: 125,000 ms since start gives 125 s, that is 2 minutes and 5 seconds, shown
            // as "02:05"; from 100 minutes on, the minutes take three digits.
            val duration = (System.currentTimeMillis() - callStartTime) / 1000
            val minutes = duration / 60
            val seconds = duration % 60
            tvCallDuration.text = String.format("%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Finishing here leaves hasSentHangup false. onDestroy in calling mode therefore still sends a
     * hangup after a reject or a remote hangup.
     */
    private fun handleCallEnded() {
        // Shared by a reject, a remote hangup and the device leaving during a call; it stops the
        // timer and finishes, leaving engine release and global state cleanup to onDestroy.
        LogUtils.d(TAG, "处理通话结束")
        stopCallDurationTimer()
        showToast("通话已结束")
        finish()
    }

    // ==================== WebSocket消息监听 ====================

    private fun observeMessages() {
        // 监听连接状态
        lifecycleScope.launch {
            // Both collectors run in lifecycleScope and end when the activity is destroyed; each
            // is given this activity as its target.
            wsManager.connectionState.collect(ConnectionStateCollector(this@MonitoringActivityNew))
        }

        // 监听WebSocket消息
        lifecycleScope.launch {
            wsManager.messageFlow.collect(WebSocketMessageCollector(this@MonitoringActivityNew))
        }
    }

    /**
     * CALL_ACCEPT needs no action here: the calling layout, local tracks and channel join were set
     * up when the invite went out, and media arrives through RTC.
     */
    internal fun handleWebSocketMessage(message: WSMessage<*>) {
        LogUtils.d(TAG, "收到消息: ${message.type} from ${message.fromId} to ${message.toId}")

        // Message types are matched as exact strings; unknown types are only logged.
        when (message.type) {
            "CALL_ACCEPT" -> {}
            // Only this screen's device ends its call; another device's reject or hangup is not for it.
            "CALL_REJECT" -> if (message.fromId == deviceId) handleCallRejected(message)
            "CALL_HANGUP" -> if (message.fromId == deviceId) handleCallHangup(message)
            else -> LogUtils.d(TAG, "未处理的消息类型: ${message.type}")
        }
    }


    private fun handleCallRejected(message: WSMessage<*>) {
        // The reason is read only when data is a map holding a string under "reason"; otherwise it
        // is null and shown as "未知原因".
        val reason = (message.data as? Map<*, *>)?.get("reason") as? String

        runOnUiThread {
            // A reason equal to this exact text gets the busy toast; every other reason is shown
            // verbatim.
            if (reason == "设备忙线中") {
                showToast("设备正忙，请稍后再试")
            } else {
                showToast("通话被拒绝: ${reason ?: "未知原因"}")
            }
            handleCallEnded()
        }
    }

    /**
     * The message content is not read; any hangup from this screen's device ends the call.
     */
    private fun handleCallHangup(message: WSMessage<*>) {
        runOnUiThread {
            handleCallEnded()
        }
    }

    // ==================== 状态监听回调 ====================

    override fun onStateChanged(
        oldState: AppStateManager.AppState,
        newState: AppStateManager.AppState
    ) {
        // The change may be reported from any thread, so the layout update is posted to the UI
        // thread.
        runOnUiThread {
            LogUtils.d(TAG, "应用状态变化: $oldState -> $newState")
            updateUIForCurrentState()
        }
    }

    /**
     * Device and busy changes are only logged; this screen tracks its device through its own
     * deviceId field.
     */
    override fun onDeviceChanged(oldDeviceId: String?, newDeviceId: String?) {
        LogUtils.d(TAG, "设备变化: $oldDeviceId -> $newDeviceId")
    }

    override fun onBusyStateChanged(isBusy: Boolean) {
        LogUtils.d(TAG, "占线状态变化: $isBusy")
    }

    override fun onPause() {
        super.onPause()
    }

    // ==================== 辅助方法 ====================

    private fun showLoading() {
        // 显示连接loading UI
        llLoading.visibility = View.VISIBLE
    }

    /**
     * The loading view is hidden by the first remote frame, the device joining, or a failure path.
     */
    private fun hideLoading() {
        // 隐藏连接loading UI
        llLoading.visibility = View.GONE
    }

    /**
     * Posted to the UI thread so it can be called from RTC callbacks and coroutines alike.
     */
    private fun showToast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    // ==================== 生命周期管理 ====================

    override fun onDestroy() {
        // Runs for every way the screen closes: back, hangup, call end, reject and the exit
        // broadcast.
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 移除状态监听
        appStateManager.removeStateListener(this)
        // Unregistered before the engine is released so no state change or broadcast reaches a
        // closing screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitMonitoringReceiver)

        // 停止计时器
        stopCallDurationTimer()

        // 释放RTC引擎
        rtcEngine?.leaveChannel()
        // Leaves the channel, then destroys the engine before the reference is dropped.
        if (rtcEngine != null) RtcEngine.destroy()
        // The reference is cleared last, so any later safe call on the engine does nothing.
        rtcEngine = null

        // This branches on the screen's mode, not on the global state. A session entered as
        // monitoring and then upgraded to a call has become CALLING (continueVideoCall) and hangs up.
        when (enterMode) {
            // Example: a screen opened for monitoring and then upgraded to a call takes this
            // branch, because continueVideoCall changed enterMode.
            AppStateManager.EnterMode.CALLING -> {
                // 通话模式，重置全局状态
                appStateManager.reset()
                // 未发送过挂断信令时补发
                if(!hasSentHangup){
                    // Sent to the device id still held here, which after a device switch is the
                    // new device.
                    val hangupMessage = WsMessageBuilder.createCallHangup(
                        storedUserId(),
                        deviceId
                    )
                    wsManager.sendMessage(hangupMessage)
                }
            }

            // Monitoring leaves the global state as it is, clears only the device mark and asks
            // the device to stop streaming.
            AppStateManager.EnterMode.MONITORING -> {
                // 监控模式，只清除当前设备标记
                appStateManager.setCurrentDevice(null)
                // 停止WebSocket监听
                wsManager.stopMonitoring(deviceId)
            }
        }


        // The superclass call comes after all cleanup, while the views and scope are still in
        // place.
        super.onDestroy()
    }

    /** An incoming call from the device watched here closes the monitoring (VideoCallActivitySimple's broadcast). */
    private val exitMonitoringReceiver = object : BroadcastReceiver() {
        // Called on the main thread by LocalBroadcastManager.
        override fun onReceive(context: Context, intent: Intent) {
            // Both conditions must hold: the broadcast must name this screen's device and the
            // state must still be MONITORING, so a running call on this screen is not closed.
            if (intent.getStringExtra(VideoCallActivitySimple.EXTRA_DEVICE_ID) == deviceId &&
                appStateManager.getCurrentState() == AppStateManager.AppState.MONITORING) finish()
        }
    }

    /**
     * Engine callbacks route field and view updates through runOnUiThread; the local stats
     * callbacks write to flLocalVideo directly.
     */
    private val iRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        // Every error is logged and toasted. For 109 and 110 the channel is left and joined
        // cleared; only 109 rejoins through refreshToken, so after 110 the screen stays out of the
        // channel.
        override fun onError(err: Int) {
            super.onError(err)
            LogUtils.e(TAG, "RTC错误: $err, ${RtcEngine.getErrorDescription(err)}")

            runOnUiThread {
                showToast("RTC错误: ${RtcEngine.getErrorDescription(err)}")

                // 处理Token相关错误：109 Token过期，110 Token无效
                if (err == 109 || err == 110) {
                    rtcEngine?.leaveChannel()
                    joined = false
                    if (err == 109) {
                        // Token过期，刷新Token
                        refreshToken()
                    }
                }
            }
        }

        // Setting joined and re-applying the state's mute settings here is what turns the calling
        // settings, first applied before the join, into real publishing once inside the channel.
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            LogUtils.d(TAG, "成功加入频道: $channel, uid=$uid")

            // The local layout is tagged with the uid the engine actually joined under, which its
            // stats overlay uses.
            runOnUiThread {
                joined = true
                flLocalVideo.setReportUid(uid)
                initializeAudioVideoState()
            }

        }

        // The audio and role callbacks from here on only log; none of them changes state.
        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            LogUtils.d(TAG, "手机端用户音频静音状态变化: uid=$uid, muted=$muted")
        }

        override fun onLocalAudioStateChanged(state: Int, reason: Int) {
            super.onLocalAudioStateChanged(state, reason)
            LogUtils.d(TAG, "onLocalAudioStateChanged->state->$state, reason->$reason")
        }

        // The numeric state and reason are turned into names only for the log line; values outside
        // the listed ranges show as UNKNOWN.
        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteAudioStateChanged(uid, state, reason, elapsed)

            LogUtils.d(TAG, "onRemoteAudioStateChanged->$uid, state->$state, reason->$reason")

            // 音频状态枚举说明：
            // 0 (STOPPED): 远程音频停止
            // 1 (STARTING): 远程音频初始状态
            // 2 (DECODING): 远程音频正在接收和解码
            // 3 (FROZEN): 远程音频卡顿
            // 4 (FAILED): 远程音频失败
            val stateText = when (state) {
                0 -> "STOPPED"
                1 -> "STARTING"
                2 -> "DECODING"
                3 -> "FROZEN"
                4 -> "FAILED"
                else -> "UNKNOWN"
            }

            // 音频状态原因枚举说明：
            // 0 (INTERNAL): 内部原因
            // 1 (NETWORK_CONGESTION): 网络阻塞
            // 2 (NETWORK_RECOVERY): 网络恢复
            // 3 (LOCAL_MUTED): 本地用户停止接收远程音频流
            // 4 (LOCAL_UNMUTED): 本地用户恢复接收远程音频流
            // 5 (REMOTE_MUTED): 远程用户停止发送音频流
            // 6 (REMOTE_UNMUTED): 远程用户恢复发送音频流
            // 7 (REMOTE_OFFLINE): 远程用户离线
            val reasonText = when (reason) {
                0 -> "INTERNAL"
                1 -> "NETWORK_CONGESTION"
                2 -> "NETWORK_RECOVERY"
                3 -> "LOCAL_MUTED"
                4 -> "LOCAL_UNMUTED"
                5 -> "REMOTE_MUTED"
                6 -> "REMOTE_UNMUTED"
                7 -> "REMOTE_OFFLINE"
                else -> "UNKNOWN"
            }


            // No mute or UI action depends on these remote audio states.
            LogUtils.d(TAG, "手机端远程音频状态变化: uid=$uid, state=$stateText, reason=$reasonText")
        }

        override fun onAudioPublishStateChanged(
            channel: String?,
            oldState: Int,
            newState: Int,
            elapseSinceLastState: Int
        ) {
            super.onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState)

            LogUtils.d(TAG, "onAudioPublishStateChanged->$oldState, newState->$newState, elapseSinceLastState->$elapseSinceLastState")
        }

        override fun onClientRoleChangeFailed(reason: Int, currentRole: Int) {
            super.onClientRoleChangeFailed(reason, currentRole)
            LogUtils.d(TAG, "onClientRoleChangeFailed: $reason, currentRole=$currentRole")
        }

        override fun onClientRoleChanged(oldRole: Int, newRole: Int, newRoleOptions: ClientRoleOptions?) {
            super.onClientRoleChanged(oldRole, newRole, newRoleOptions)
            LogUtils.d(TAG, "onClientRoleChanged: $oldRole, newRole=$newRole")
        }

        // Local audio and video stats go to the local layout's overlay as they arrive.
        override fun onLocalAudioStats(stats: LocalAudioStats?) {
            super.onLocalAudioStats(stats)
            flLocalVideo.setLocalAudioStats(stats)
        }

        override fun onLocalVideoStats(source: Constants.VideoSourceType?, stats: LocalVideoStats?) {
            super.onLocalVideoStats(source, stats)
            LogUtils.d(TAG, "onLocalVideoStats: $stats")
            flLocalVideo.setLocalVideoStats(stats)
        }

        // Only logs the user count reported on leaving; the screen's cleanup does not wait for
        // this callback.
        override fun onLeaveChannel(stats: RtcStats?) {
            super.onLeaveChannel(stats)
            LogUtils.d(TAG, "离开频道,${stats!!.users}")
        }

        // Remote video state changes are only logged; visibility and loading follow onUserJoined,
        // onUserOffline and the first frame.
        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
            LogUtils.d(TAG, "onRemoteVideoStateChanged: uid=$uid, $state" + "x" + "$reason")
        }

        // Negative uids are treated as devices and positive ones as other phones. Example: with
        // deviceUid -7001 only uid -7001 is attached, -7002 is logged as unknown, and with
        // deviceUid 0 any negative uid is attached.
        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            LogUtils.d(TAG, "用户加入频道: uid=$uid")

            runOnUiThread {
                // 校验是否为目标设备
                if (uid < 0) {
                    // An accepted uid replaces currentRemoteUid and its video goes into the
                    // container chosen by the last layout switch.
                    if (uid == deviceUid || deviceUid == 0) {
                        currentRemoteUid = uid
                        setupRemoteVideo(uid)
                        hideLoading()
                        LogUtils.d(TAG, "设备端已加入，UID: $uid")
                    } else {
                        LogUtils.w(TAG, "未知的设备UID: $uid, 期望: $deviceUid")
                    }
                } else {
                    LogUtils.d(TAG, "忽略其他手机用户: $uid")
                }
            }
        }

        // Only the device this screen shows is handled; a departure of any other negative uid is
        // ignored.
        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            LogUtils.d(TAG, "用户离开频道: uid=$uid, reason=$reason")

            runOnUiThread {
                // Outside a call the loading view returns and the screen waits for the device to
                // join again.
                if (currentRemoteUid == uid) {
                    removeRemoteVideo(uid)
                    currentRemoteUid = null

                    // 如果正在通话中，通话结束
                    if (appStateManager.getCurrentState() == AppStateManager.AppState.CALLING) {
                        // The device leaving during a call ends it like a remote hangup.
                        LogUtils.d(TAG, "对方已离开，通话结束")
                        handleCallEnded()
                    } else {
                        showLoading()
                    }
                } else if (uid > 0) {
                    // 有其他手机端用户断开，可能是繁忙状态
                    if (appStateManager.getCurrentCallUid() == uid) {
                        // A positive uid leaving clears the busy flag only when it is the uid
                        // AppStateManager holds as the current call.
                        appStateManager.setBusyState(false)
                    }
                }
            }
        }

        // Marks video as started: loading is hidden, the current container is tagged with the uid,
        // and a preview snapshot is taken.
        override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int, elapsed: Int) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed)
            LogUtils.d(TAG, "收到远程视频第一帧: uid=$uid, ${width}x${height}")

            // The flag is written on the UI thread like the other fields this callback touches.
            runOnUiThread {
                hasReceivedFirstFrame = true
                hideLoading()
                currentRemoteVideoContainer?.setReportUid(uid)

                // 启动通话计时器（如果处于通话状态）
                if (appStateManager.getCurrentState() == AppStateManager.AppState.CALLING) {
                    // The call timer starts on the device's first frame, not on the invite, so the
                    // shown duration counts from visible video.
                    startCallDurationTimer()
                }
                // Each first frame writes a new preview file for this device.
                takeSnapshot(uid)
            }
        }

        // Null stats are skipped; non-null ones go to the current remote container, so nothing is
        // shown before the first layout switch.
        override fun onRemoteVideoStats(stats: RemoteVideoStats?) {
            super.onRemoteVideoStats(stats)
            if (stats != null) {
                runOnUiThread {
                    currentRemoteVideoContainer?.setRemoteVideoStats(stats)
                }
            }
        }


        // Handled the same way as the video stats, into the same container.
        override fun onRemoteAudioStats(stats: RemoteAudioStats?) {
            super.onRemoteAudioStats(stats)
            if (stats != null) {
                runOnUiThread {
                    currentRemoteVideoContainer?.setRemoteAudioStats(stats)
                }
            }
        }
    }


    /**
     * A new file path is made for this device and the snapshot is requested for the given uid. The
     * path is stored as the device's preview only when the engine accepts the request with 0; any
     * other result, or a null engine, is just logged.
     */
    private fun takeSnapshot(uid : Int){
        // 保存路径
        val filePath: File = DevicePreviewCache.createNewDevicePreviewFile(this, deviceId)

        // 执行截图
        val res = rtcEngine?.takeSnapshot(uid, filePath.absolutePath)
        if (res == 0) {
            DevicePreviewCache.saveDevicePreviewPath(this, deviceId, filePath.absolutePath)
        } else {
            LogUtils.d(TAG, "takeSnapshot ${res}")
        }
    }
}
