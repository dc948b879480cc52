/*
 * Stores strings and booleans in one private preferences file. The file is fetched through the
 * getter on each access. Writes use apply(), which updates memory at once and saves to disk in the
 * background.
 */
package com.solrebex.toolslibrary.utils

import android.content.Context
import android.content.SharedPreferences
import com.solrebex.toolslibrary.base.BaseApplication

/**
 * SharedPreferences 存取工具，使用 BaseApplication.application 的同一个文件
 */
object PreferenceUtil {

    private const val FILE_NAME = "toolslibrary_preference"

    private val preferences: SharedPreferences
        get() = BaseApplication.application.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /** 未保存过的 key 返回 defValue（默认空串） */
    fun getString(key: String, defValue: String = ""): String {
        // With a non-null default the result is never null; the Elvis only satisfies the nullable
        // platform type.
        return preferences.getString(key, defValue) ?: defValue
    }

    /** 写入 null 会删除该 key */
    fun putString(key: String, value: String?) {
        if (value == null) {
            preferences.edit().remove(key).apply()
        } else {
            preferences.edit().putString(key, value).apply()
        }
    }

    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }
}
