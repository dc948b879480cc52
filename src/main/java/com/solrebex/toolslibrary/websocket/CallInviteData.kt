package com.solrebex.toolslibrary.websocket

/**
 * 呼叫邀请数据类（用于 CALL_INVITE 消息）
 *
 * @param callType 通话类型（video / audio）
 * @param callId 通话ID
 */
data class CallInviteData(
    val callType: String,
    val callId: String
)
