package com.solrebex.toolslibrary.net.bean

import com.solrebex.toolslibrary.net.ViewStatus

/**
 * 一次网络请求在界面层的状态信息：当前状态、加载提示、错误码与错误信息
 */
class NetMsgBean : Keep {
    /** 当前状态，新建时为 NORMAL */
    var status: ViewStatus = ViewStatus.NORMAL

    /** 加载中显示的文字 */
    var loadingMsg: String? = null

    /** 错误码（服务器返回的 code 或 NetExceptionHandle 中的本地错误码） */
    var errorCode: Int = 0

    /** 错误信息，服务器未给出时可能为 null */
    var errorMsg: String? = null
}
