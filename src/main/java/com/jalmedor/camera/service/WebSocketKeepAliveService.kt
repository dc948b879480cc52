/*
 * Keeps a WSManager connection alive from a foreground service and turns its events into UI.
 * onCreate registers a quiet notification channel, then goes foreground under NOTIFICATION_ID.
 * Next it launches three coroutines in serviceScope: one mirrors connection state into that same
 * notification, one opens the incoming-call screen on call invitations, and one calls connect. The
 * companion's start and stop only send intents, and onDestroy cancels the scope, which ends those
 * coroutines.
 */
package com.jalmedor.camera.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.jalmedor.camera.MainActivity
import com.jalmedor.camera.R
import com.jalmedor.camera.VideoCallActivitySimple
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.websocket.WSManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * WebSocket保活前台服务
 *
 * 功能：
 * 1. 在后台保持WebSocket连接活跃
 * 2. 显示前台服务通知，提升进程优先级
 */
class WebSocketKeepAliveService : Service() {
    companion object {
        private const val TAG = "WebSocketKeepAliveService"
        private const val CHANNEL_ID = "websocket_keep_alive"
        private const val CHANNEL_NAME = "眸与后台服务"
        private const val NOTIFICATION_ID = 1001

        /**
         * 启动保活服务
         */
        fun start(context: Context) {
            val intent = Intent(context, WebSocketKeepAliveService::class.java)
            // startForegroundService obliges the service to call startForeground soon after
            // creation, which onCreate does before launching any coroutine.
            context.startForegroundService(intent)
            LogUtils.d(TAG, "WebSocket保活服务启动")
        }

        /**
         * 停止保活服务
         */
        fun stop(context: Context) {
            val intent = Intent(context, WebSocketKeepAliveService::class.java)
            // Stopping leads to onDestroy, which cancels serviceScope; the next start runs
            // onCreate again with a fresh scope.
            context.stopService(intent)
            LogUtils.d(TAG, "WebSocket保活服务停止")
        }
    }

    /**
     * Holds the shared WSManager.instance; onDestroy cancels only the coroutines and leaves this
     * object as it is.
     */
    private var wsManager: WSManager? = null
    private var serviceScope: CoroutineScope? = null

    override fun onCreate() {
        super.onCreate()
        LogUtils.d(TAG, "WebSocket保活服务创建")

        // SupervisorJob keeps a failure in one launched coroutine from cancelling its siblings,
        // and Main runs startActivity and notify on the main thread.
        serviceScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        wsManager = WSManager.instance

        // 创建前台服务通知渠道
        createNotificationChannel()

        // 创建并显示前台服务通知
        startForeground(NOTIFICATION_ID, createNotification())

        // The signaling connection App initialized for the logged-in user: its state in the
        // notification, a device's call invitation opens the incoming-call screen.
        serviceScope?.launch { wsManager?.connectionState?.collect { updateNotification(it) } }
        serviceScope?.launch {
            // Only messages whose type is CALL_INVITE act; fromId becomes the device id for the
            // call screen, and NEW_TASK is required to start an activity from a Service context.
            wsManager?.messageFlow?.collect { message ->
                if (message.type == "CALL_INVITE") startActivity(
                    Intent(this@WebSocketKeepAliveService, VideoCallActivitySimple::class.java)
                        .putExtra(VideoCallActivitySimple.EXTRA_DEVICE_ID, message.fromId)
                        .putExtra(VideoCallActivitySimple.EXTRA_CALL_TYPE, VideoCallActivitySimple.CALL_TYPE_INCOMING)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
        // Launched in its own coroutine, so the collectors above are not held up by the connect
        // call.
        serviceScope?.launch { wsManager?.connect() }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.d(TAG, "WebSocket保活服务启动命令")
        // Each start() call arrives here, and onCreate runs only for the first one; after a kill,
        // a recreated service runs onCreate again and reconnects.
        return START_STICKY // 服务被杀死后自动重启
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.d(TAG, "WebSocket保活服务销毁")

        // Cancelling stops both collectors and a pending connect; setting the field to null makes
        // any later ?.launch do nothing.
        serviceScope?.cancel()
        serviceScope = null
    }

    /**
     * 创建通知渠道
     */
    private fun createNotificationChannel() {
        // Low importance plus no badge, sound or vibration keeps the permanent notification
        // silent; calling this on every onCreate is allowed for an existing channel id.
        val channel =
            NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW, // 低重要性，不干扰用户
            ).apply {
                description = "用于接收来电通知"
                setShowBadge(false)
                setSound(null, null)
                enableVibration(false)
            }

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * 创建前台服务通知
     */
    private fun createNotification(): Notification {
        // 点击通知打开应用
        val intent =
            Intent(this, MainActivity::class.java).apply {
                // CLEAR_TOP brings an existing MainActivity to the front and clears activities
                // above it instead of stacking a new copy.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
        // UPDATE_CURRENT with request code 0 refreshes an existing matching intent.
        val pendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )

        return NotificationCompat
            .Builder(this, CHANNEL_ID)
            .setContentTitle("眸与")
            .setContentText("正在后台运行，等待来电...")
            .setSmallIcon(R.mipmap.logo)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // 不可滑动删除
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .build()
    }

    /**
     * 更新通知内容
     */
    private fun updateNotification(
        state: WSManager.ConnectionState,
        customText: String? = null,
    ) {
        val text =
            customText ?: when (state) {
                WSManager.ConnectionState.CONNECTED -> "已连接，等待来电..."
                WSManager.ConnectionState.CONNECTING -> "连接中..."
                WSManager.ConnectionState.DISCONNECTED -> "连接断开，尝试重连..."
                WSManager.ConnectionState.RECONNECTING -> "重连中..."
                WSManager.ConnectionState.ERROR -> "连接错误"
            }

        val notification =
            NotificationCompat
                .Builder(this, CHANNEL_ID)
                .setContentTitle("眸与")
                .setContentText(text)
                .setSmallIcon(R.mipmap.logo)
                .setOngoing(true)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build()

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under the same NOTIFICATION_ID replaces the foreground notification in place
        // rather than adding a second one.
        notificationManager.notify(NOTIFICATION_ID, notification)
    }
}
