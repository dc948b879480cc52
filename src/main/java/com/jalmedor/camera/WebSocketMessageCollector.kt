/*
 * Passes every WebSocket message from the collected flow straight to
 * MonitoringActivityNew.handleWebSocketMessage, without changing threads.
 */
package com.jalmedor.camera

import com.solrebex.toolslibrary.websocket.WSMessage
import kotlinx.coroutines.flow.FlowCollector

/**
 * WebSocket消息收集器
 * 用于收集WebSocket消息并处理
 */
internal class WebSocketMessageCollector(
    private val activity: MonitoringActivityNew
) : FlowCollector<WSMessage<*>> {
    
    override suspend fun emit(value: WSMessage<*>) {
        activity.handleWebSocketMessage(value)
    }
}
