/*
 * Formats timestamps through a caller-supplied DateFormat.
 */
package com.solrebex.toolslibrary.utils

import java.text.DateFormat
import java.util.Date

object DateUtils {

    /**
     * 毫秒时间戳转字符串，按给定格式（含其时区）输出。
     */
    fun millis2String(millis: Long, format: DateFormat): String {
        // e.g. 0 with a UTC yyyy-MM-dd format gives 1970-01-01.
        return format.format(Date(millis))
    }
}
