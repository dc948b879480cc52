/*
 * Shows a full-screen incoming-call prompt for one device and ends in one of three ways: the user
 * accepts, the user rejects, or that device cancels. onCreate first checks the intent extras, then
 * binds the buttons and starts collecting WebSocket messages. It then sends a synchronous
 * exit-monitoring broadcast, marks the app state as INCOMING_CALL and starts the ringtone.
 * Accepting sends CALL_ACCEPT and opens MonitoringActivityNew in "calling" mode; rejecting sends
 * CALL_REJECT. A CALL_HANGUP or CALL_REJECT from the same device closes the screen, and onDestroy
 * stops the ringtone and returns the state to IDLE.
 */
package com.jalmedor.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalmedor.camera.utils.getUserId as storedUserId
import com.solrebex.toolslibrary.utils.CallSoundManager
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.websocket.WSManager
import com.solrebex.toolslibrary.websocket.WSMessage
import com.solrebex.toolslibrary.websocket.WsMessageBuilder
import kotlinx.coroutines.launch

/**
 * 简化的来电界面Activity
 * 专门处理来电显示和接听/拒绝逻辑
 */
class VideoCallActivitySimple : AppCompatActivity() {

    companion object {
        private const val TAG = "VideoCallActivitySimple"

        // 退出监控的广播Action
        const val ACTION_EXIT_MONITORING = "com.jalmedor.camera.EXIT_MONITORING"
        /**
         * One key serves two uses: it reads the device id from the launching intent, and it
         * carries that id in the exit-monitoring broadcast.
         */
        const val EXTRA_DEVICE_ID = "deviceId"

        /** 来电模式标识 */
        const val CALL_TYPE_INCOMING = "incoming"

        /** Intent额外参数key */
        const val EXTRA_CALL_TYPE = "callType"
    }

    // UI控件 - 来电界面
    private lateinit var layoutIncomingCall: LinearLayout
    private lateinit var tvCallerName: TextView
    private lateinit var btnAccept: ImageView
    private lateinit var btnReject: ImageView

    // 管理器
    private val wsManager = WSManager.instance
    private val callSoundManager = CallSoundManager.getInstance()
    private val appStateManager = AppStateManager.getInstance()

    // 状态管理
    private var deviceId = ""
    /**
     * onCreate overwrites this default; a missing extra is treated as an incoming call.
     */
    private var callType = CALL_TYPE_INCOMING // 默认为来电


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_call_simple)

        // 获取传递的参数
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID) ?: ""
        callType = intent.getStringExtra(EXTRA_CALL_TYPE) ?: CALL_TYPE_INCOMING

        // This check runs before initViews, so on a missing id the lateinit views are never bound.
        // onDestroy touches only the managers, so it still runs without error.
        if (deviceId.isEmpty()) {
            LogUtils.e(TAG, "设备ID为空，无法处理来电")
            showToast("来电参数错误")
            finish()
            return
        }

        // 检查是否为来电
        if (callType != CALL_TYPE_INCOMING) {
            LogUtils.e(TAG, "此Activity只处理来电，当前类型: $callType")
            finish()
            return
        }

        LogUtils.d(TAG, "收到来电 - 设备ID: $deviceId")

        initViews()
        observeMessages()
        // sendBroadcastSync delivers to registered local receivers before it returns. Those
        // receivers therefore see the exit request before the app state is switched to
        // INCOMING_CALL below.
        sendExitMonitoringBroadcast()

        // 设置App状态
        appStateManager.setState(AppStateManager.AppState.INCOMING_CALL)
        appStateManager.setCurrentDevice(deviceId)

        // 启动来电铃声
        callSoundManager.startCallRingtone(this, false)
    }

    private fun initViews() {
        layoutIncomingCall = findViewById(R.id.layout_incoming_call)
        tvCallerName = findViewById(R.id.tv_caller_name)
        btnAccept = findViewById(R.id.btn_accept)
        btnReject = findViewById(R.id.btn_reject)

        // 设置来电信息
        setCallerInfo()

        // 接听按钮
        btnAccept.setOnClickListener {
            acceptCall()
        }

        // 拒绝按钮
        btnReject.setOnClickListener {
            rejectCall()
        }
    }

    /**
     * 设置来电者信息
     */
    private fun setCallerInfo() {
        // 简化显示：只显示"设备XXX"格式
        tvCallerName.text = "设备${deviceId.takeLast(3)}"
    }

    /**
     * 接受来电
     */
    private fun acceptCall() {
        // The coroutine is tied to lifecycleScope, so it is cancelled if the activity is destroyed
        // mid-send.
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "接受来电")

                // 发送CALL_ACCEPT消息给设备
                val acceptMsg = WsMessageBuilder.createCallAccept(
                    fromId = storedUserId(),
                    toId = deviceId,
                    callId = "call_${System.currentTimeMillis()}"
                )
                wsManager.sendMessage(acceptMsg)

                // 停止来电铃声
                callSoundManager.stopCallRingtone()

                // 在Activity层面启动专门的通话界面
                startMonitoringActivityForCall()

                // 关闭当前来电界面
                finish()

            } catch (e: Exception) {
                // A failed send leaves the ringtone playing and the screen open, so the user can
                // press accept or reject again.
                LogUtils.e(TAG, "接受来电失败", e)
                showToast("接听失败: ${e.message}")
            }
        }
    }

    /**
     * 拒绝来电
     */
    private fun rejectCall() {
        lifecycleScope.launch {
            try {
                LogUtils.d(TAG, "拒绝来电")

                // 发送CALL_REJECT消息给设备
                val rejectMsg = WsMessageBuilder.createCallReject(
                    fromId = storedUserId(),
                    toId = deviceId,
                    reason = "用户拒绝"
                )
                wsManager.sendMessage(rejectMsg)

                // 停止来电铃声
                callSoundManager.stopCallRingtone()

                // 关闭界面
                finish()

            } catch (e: Exception) {
                // Unlike accept, a failed reject still closes the screen; onDestroy then stops the
                // ringtone.
                LogUtils.e(TAG, "拒绝来电失败", e)
                showToast("拒绝失败: ${e.message}")
                finish()
            }
        }
    }

    /**
     * 启动MonitoringActivity进行通话
     */
    private fun startMonitoringActivityForCall() {
        try {
            // 启动专门的通话界面
            val intent = Intent(this, MonitoringActivityNew::class.java).apply {
                putExtra("deviceId", deviceId)
                putExtra("deviceName", "设备${deviceId.takeLast(3)}")
                putExtra("enterMode", "calling") // 特殊标记：进入时已在通话状态
                // CLEAR_TOP removes any activities above an existing MonitoringActivityNew in its
                // task. NEW_TASK applies that lookup in the target's task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

            startActivity(intent)
            LogUtils.d(TAG, "启动MonitoringActivity进行通话: $deviceId")

        } catch (e: Exception) {
            LogUtils.e(TAG, "启动MonitoringActivity失败", e)
            showToast("启动通话界面失败")
        }
    }



    /**
     * 订阅WebSocket消息
     */
    private fun observeMessages() {
        lifecycleScope.launch {
            // collect never completes on its own; it stops only when lifecycleScope is cancelled
            // at destroy.
            wsManager.messageFlow.collect { message ->
                handleWebSocketMessage(message)
            }
        }
    }

    /**
     * 处理WebSocket消息
     */
    private fun handleWebSocketMessage(message: WSMessage<*>) {
        LogUtils.d(TAG, "收到消息: ${message.type} from ${message.fromId} to ${message.toId}")

        // Only fromId is compared; toId is logged but not checked.
        when (message.type) {
            // Only the calling device cancels this call; another device's message is not for it.
            "CALL_HANGUP" -> if (message.fromId == deviceId) handleCallHangup(message)
            "CALL_REJECT" -> if (message.fromId == deviceId) handleCallRejected(message)
            else -> {
                LogUtils.d(TAG, "来电界面忽略消息类型: ${message.type}")
            }
        }
    }

    /**
     * 处理设备挂断来电
     */
    private fun handleCallHangup(message: WSMessage<*>) {
        LogUtils.d(TAG, "设备挂断了来电")
        // 设备挂断来电
        runOnUiThread {
            showToast("来电已取消")
            finish()
        }
    }

    /**
     * 处理拒绝消息
     */
    private fun handleCallRejected(message: WSMessage<*>) {
        LogUtils.d(TAG, "设备拒绝了来电")
        runOnUiThread {
            showToast("设备拒绝了通话")
            finish()
        }
    }

    /**
     * 发送退出监控广播
     */
    private fun sendExitMonitoringBroadcast() {
        try {
            val intent = Intent(ACTION_EXIT_MONITORING).apply {
                putExtra(EXTRA_DEVICE_ID, deviceId)
            }
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent)
            LogUtils.d(TAG, "已发送退出监控广播")
        } catch (e: Exception) {
            LogUtils.e(TAG, "发送退出监控广播失败", e)
        }
    }

    /**
     * runOnUiThread lets the coroutine and catch blocks call this from any thread.
     */
    private fun showToast(message: String) {
        runOnUiThread {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        // 停止铃声
        callSoundManager.stopCallRingtone()

        // 清理状态
        if (appStateManager.getCurrentState() == AppStateManager.AppState.INCOMING_CALL) {
            appStateManager.setState(AppStateManager.AppState.IDLE)
        }

        LogUtils.d(TAG, "VideoCallActivitySimple已销毁")
        super.onDestroy()
    }

    /**
     * super is never called, so the back key does nothing and the user must accept or reject.
     */
    override fun onBackPressed() {
        // 来电时不允许按返回键退出，必须选择接听或拒绝
        LogUtils.d(TAG, "来电界面禁止返回键操作")
    }
}
