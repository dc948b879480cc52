package com.solrebex.toolslibrary.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import androidx.annotation.ColorInt

/**
 * Builds a SpannableStringBuilder piece by piece: every set* call styles the text of the latest
 * [append]. Styles are applied in call order, so a later span can override an earlier one
 * (e.g. a ClickableSpan that turns the underline off again).
 */
class SpanUtils {

    private val builder = SpannableStringBuilder()
    private var segmentStart = 0

    fun append(text: CharSequence): SpanUtils {
        segmentStart = builder.length
        builder.append(text)
        return this
    }

    fun setForegroundColor(@ColorInt color: Int): SpanUtils {
        return setSpan(ForegroundColorSpan(color))
    }

    fun setUnderline(): SpanUtils {
        return setSpan(UnderlineSpan())
    }

    fun setClickSpan(clickSpan: ClickableSpan): SpanUtils {
        return setSpan(clickSpan)
    }

    fun create(): SpannableStringBuilder {
        return builder
    }

    private fun setSpan(span: Any): SpanUtils {
        builder.setSpan(span, segmentStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
