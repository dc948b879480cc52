/*
 * Mirrors each WebSocket connection state from a flow onto two status labels of
 * MonitoringActivityNew. Every emission moves to the UI thread, turns the state into a Chinese
 * status string and sets both labels to it. Both labels are hidden once connected and shown for
 * any other state, so the status is visible only while the link is not up.
 */
package com.jalmedor.camera

import android.view.View
import com.solrebex.toolslibrary.websocket.WSManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 连接状态收集器
 * 用于收集WebSocket连接状态变化
 */
internal class ConnectionStateCollector(
    private val activity: MonitoringActivityNew
) : FlowCollector<WSManager.ConnectionState> {

    override suspend fun emit(value: WSManager.ConnectionState) {
        // runOnUiThread is needed because emit runs in the collecting coroutine, which may not be
        // on the main thread, and views may only be changed there.
        activity.runOnUiThread {
            // This when lists every enum value and has no else, so adding a new state will not
            // compile until it gets a label.
            val statusText = when (value) {
                WSManager.ConnectionState.CONNECTED -> "已连接"
                WSManager.ConnectionState.CONNECTING -> "连接中..."
                WSManager.ConnectionState.DISCONNECTED -> "已断开"
                WSManager.ConnectionState.RECONNECTING -> "重连中..."
                WSManager.ConnectionState.ERROR -> "连接错误"
            }
            
            activity.tvConnectionStatus.text = statusText
            activity.tvConnectionStatusCalling.text = statusText
            
            // 根据连接状态显示/隐藏状态指示器
            activity.tvConnectionStatus.visibility = when (value) {
                WSManager.ConnectionState.CONNECTED -> View.GONE
                else -> View.VISIBLE
            }
            activity.tvConnectionStatusCalling.visibility = when (value) {
                WSManager.ConnectionState.CONNECTED -> View.GONE
                else -> View.VISIBLE
            }
        }
    }
}
