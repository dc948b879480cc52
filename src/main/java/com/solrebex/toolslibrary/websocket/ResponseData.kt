package com.solrebex.toolslibrary.websocket

/**
 * 响应数据类
 * 
 * @param success 是否成功
 * @param message 响应消息
 * @param code 响应码（可选）
 * @param data 响应数据（可选）
 */
data class ResponseData(
    val success: Boolean,
    val message: String,
    val code: Int = 0,
    val data: Any? = null
)
