package com.solrebex.toolslibrary.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.solrebex.toolslibrary.base.BaseApplication

/**
 * 剪贴板工具：plain text on the system clipboard, through the application context.
 */
object ClipboardUtils {

    private fun clipboard(): ClipboardManager {
        return BaseApplication.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Puts [text] on the clipboard, replacing what was there; "" leaves it holding empty text.
     */
    fun copyText(text: CharSequence) {
        clipboard().setPrimaryClip(ClipData.newPlainText("text", text))
    }

    /**
     * The first item of the current clip as text, or null when the clipboard is empty.
     */
    fun getText(): CharSequence? {
        val clip = clipboard().primaryClip ?: return null
        if (clip.itemCount == 0) return null
        return clip.getItemAt(0).coerceToText(BaseApplication.application)
    }
}
