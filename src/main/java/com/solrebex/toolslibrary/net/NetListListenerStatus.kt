/*
 * Request phases for a list request: idle, started, succeeded, failed.
 */
package com.solrebex.toolslibrary.net

/**
 * 最简单的使用网络请求列表的状态
 */
enum class NetListListenerStatus {
    NORMAL,
    REQUEST_BEGIN,
    REQUEST_SUCCESS,
    REQUEST_FAILED,
}
