package com.solrebex.toolslibrary.net

/**
 * 界面对一次请求的状态（保存在 NetMsgBean.status 中）
 */
enum class ViewStatus {
    /** 初始状态，尚未请求或不需要界面处理 */
    NORMAL,

    /** 加载中，显示加载对话框 */
    LOADING_DIALOG,

    /** 请求成功 */
    SUCCESS,

    /** 请求失败，以 toast 提示错误信息 */
    ERROR_TOAST
}
