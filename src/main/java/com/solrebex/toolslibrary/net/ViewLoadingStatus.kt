package com.solrebex.toolslibrary.net

/**
 * 请求时的加载展示方式
 */
enum class ViewLoadingStatus(val viewStatus: ViewStatus) {
    /** 显示加载对话框 */
    LOADING_DIALOG(ViewStatus.LOADING_DIALOG),

    /** 不显示加载，请求开始时不通知监听者 */
    LOADING_NO(ViewStatus.NORMAL)
}
