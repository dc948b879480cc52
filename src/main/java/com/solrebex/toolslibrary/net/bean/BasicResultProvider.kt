package com.solrebex.toolslibrary.net.bean

/**
 * 网络请求结果的统一接口（一般为 code msg data）
 * msgBean 不来自服务器，保存该结果在界面层的状态（加载中、成功、错误）
 */
interface BasicResultProvider<T> : Keep {
    val code: Int
    val msg: String?
    val data: T?
    var msgBean: NetMsgBean
}
