package com.solrebex.toolslibrary.utils.extension

import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.bean.NetMsgBean

/**
 * 把请求中抛出的异常转换为 NetMsgBean（错误码与错误信息）
 */
fun Throwable.converterError(): NetMsgBean = NetExceptionHandle.handleException(this)
