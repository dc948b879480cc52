/*
 * Forwards to android.util.Log at debug, warning and error level; the overloads without a tag
 * route through the tagged ones.
 */
package com.solrebex.toolslibrary.utils

import android.util.Log

/**
 * 日志工具：不带 tag 的调用使用默认 tag
 */
object LogUtils {

    private const val DEFAULT_TAG = "toolslibrary"

    fun d(msg: String) {
        d(DEFAULT_TAG, msg)
    }

    fun d(tag: String, msg: Any?) {
        // A null msg is logged as the text null instead of failing.
        Log.d(tag, msg.toString())
    }

    fun w(msg: String) {
        w(DEFAULT_TAG, msg)
    }

    fun w(tag: String, msg: Any?) {
        Log.w(tag, msg.toString())
    }

    fun e(msg: String) {
        e(DEFAULT_TAG, msg)
    }

    fun e(tag: String, msg: Any?) {
        Log.e(tag, msg.toString())
    }

    fun e(tag: String, msg: Any?, tr: Throwable?) {
        Log.e(tag, msg.toString(), tr)
    }

    /**
     * Same as e(tag, msg, tr), under DEFAULT_TAG.
     */
    fun e(tr: Throwable?, msg: String) {
        e(DEFAULT_TAG, msg, tr)
    }
}
