package com.solrebex.toolslibrary.utils

import android.text.Editable
import android.text.TextWatcher

internal class BaseTextWatcher : TextWatcher {
    private var digits = 2

    private var hasMax = false
    private var maxNumber = -1.0

    fun setDigits(digits: Int): BaseTextWatcher {
        this.digits = digits
        return this
    }

    fun setMax(max: Double): BaseTextWatcher {
        this.hasMax = true
        this.maxNumber = max
        return this
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * 格式化数字
     * 1、保留指定位数小数（默认2位）
     * 2、不能以0开头
     */
    override fun afterTextChanged(s: Editable) {
        // Each edit to s re-enters afterTextChanged, so one fix is applied per pass. For example,
        // with 2 digits, ".123" becomes "0.123" and then "0.12".
        val input = s.toString()
        if (input.startsWith(".")) {
            s.insert(0, "0")
        } else if (input.length >= 2 && input.startsWith("0") && !input.contains(".")) {
            // "05" becomes "5", while "0.5" is left alone.
            s.replace(0, 1, "")
        } else if (input.contains(".") && (s.length - 1 - s.toString().indexOf(".")) > digits) {
            // Removes only the last character, for example "1.234" becomes "1.23".
            s.replace(s.length - 1, s.length, "")
        }
        // Checks the text captured before the edits above. The replacement is the max in plain
        // decimal notation (never an exponent), so a max of 100.0 with input "150" yields "100.0".
        if (input.isNotEmpty() && hasMax && !input.startsWith(".") && input.toDouble() > maxNumber) {
            s.clear()
            for (c in maxNumber.toBigDecimal().toPlainString().toCharArray()) {
                s.append(c)
            }
        }
    }
}
