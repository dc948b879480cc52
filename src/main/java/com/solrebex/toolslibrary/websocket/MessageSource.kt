package com.solrebex.toolslibrary.websocket

/**
 * 消息来源
 */
enum class MessageSource {
    /**
     * Renaming or reordering entries changes their names or ordinal values.
     */
    HARDWARE,   // 硬件端发出
    MOBILE,     // 手机端发出
    SERVICE     // 服务端发出
}
