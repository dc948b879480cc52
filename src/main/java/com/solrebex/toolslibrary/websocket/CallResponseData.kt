package com.solrebex.toolslibrary.websocket

/**
 * 呼叫应答数据类（用于 CALL_ACCEPT / CALL_REJECT / CALL_HANGUP 消息）
 *
 * @param accept 是否接听
 * @param reason 拒绝或挂断原因（可选）
 */
data class CallResponseData(
    val accept: Boolean,
    val reason: String? = null
)
