package com.solrebex.toolslibrary.net

/**
 * 请求失败时的展示方式
 */
enum class ViewErrorStatus(val viewStatus: ViewStatus) {
    /** 以 toast 提示错误信息 */
    ERROR_TOAST(ViewStatus.ERROR_TOAST)
}
