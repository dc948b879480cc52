package com.solrebex.toolslibrary.utils

import java.math.BigDecimal
import java.math.RoundingMode

object FileUtilsKT {

    /**
     * 格式化文件大小: [size] in bytes → "B", "KB", "MB", "GB" or "TB", the unit that keeps the
     * number at least 1, with two decimals (HALF_UP). Below 1 KB the byte count is shown as
     * given, e.g. 0.0 → "0.0B".
     */
    fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "${size}B"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return BigDecimal(kiloByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return BigDecimal(megaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return BigDecimal(gigaByte.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB"
        }
        return BigDecimal(teraBytes.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB"
    }
}
