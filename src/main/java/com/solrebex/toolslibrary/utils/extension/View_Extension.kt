/*
 * Visibility shorthands; hide also frees the view's layout space.
 */
package com.solrebex.toolslibrary.utils.extension

import android.view.View

/** 隐藏（GONE，不占位置） */
fun View.hide() {
    visibility = View.GONE
}

/** 显示 */
fun View.show() {
    visibility = View.VISIBLE
}
