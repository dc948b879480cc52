package com.solrebex.toolslibrary.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solrebex.toolslibrary.utils.extension.put

/**
 * 构建并启动跳转到 cls 的 Intent：
 * IntentBuilder(context, XxActivity::class.java).apply { put("key", value) }.launch()
 */
class IntentBuilder(private val context: Context, cls: Class<*>) {

    private val intent = Intent(context, cls)

    /**
     * 加入一个 extra，值的类型按 Bundle.put 处理（null 与不支持的类型被忽略）
     */
    fun put(key: String, value: Any?): IntentBuilder {
        intent.putExtras(Bundle().put(key to value))
        return this
    }

    /**
     * 启动页面；context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK
     */
    fun launch() {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * 启动页面并关闭 activity
     */
    fun launchAndFinish(activity: Activity) {
        launch()
        activity.finish()
    }
}
