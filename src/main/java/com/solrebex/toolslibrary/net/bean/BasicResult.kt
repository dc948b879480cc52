/*
 * Base response envelope, open for subclassing.
 */
package com.solrebex.toolslibrary.net.bean

/**
 * 服务器返回的通用结构 {"code":..,"msg":..,"data":..}，由 Gson 按字段名填充
 * 需要无参构造，requestCoroutine 会用它新建一个只承载加载/错误状态的实例
 */
open class BasicResult<T> : BasicResultProvider<T> {
    /**
     * These defaults stay when the JSON lacks a field: code 0, msg and data null.
     */
    override var code: Int = 0
    override var msg: String? = null
    override var data: T? = null

    /** 不参与序列化 */
    @Transient
    override var msgBean: NetMsgBean = NetMsgBean()
}
