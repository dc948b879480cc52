package com.solrebex.toolslibrary.websocket

/**
 * 用户连接数据类
 * 
 * @param token 用户token
 * @param userId 用户ID（可选）
 */
data class UserConnectData(
    val token: String,
    val userId: String? = null
)
