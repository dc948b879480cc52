/*
 * Collects optional callbacks for one coroutine request: the suspend request, loading and error
 * view states, a loading description, and start, success, error and completion hooks. Each setter
 * stores its lambda and replaces any earlier one. Nothing here invokes them, so the callers
 * reading these properties decide when they run.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.net.bean.Keep
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import kotlinx.coroutines.CoroutineScope

/**
 * 协程的请求操作的类
 */
class RequestLaunch<T> : Keep {

    /**
     * 请求数据
     *
     * Null until requestApi or setRequestCallBack is called; this class only stores the lambda and
     * never runs it. Passing null clears any request set through requestApi.
     */
    var requestCallBack: (suspend CoroutineScope.() -> T)? = null

    fun requestApi(action: suspend CoroutineScope.() -> T) {
        requestCallBack = action
    }

    /**
     * loading状态
     */
    var loadingStatusCallBack: (() -> ViewLoadingStatus)? = null

    fun loadingStatus(action: () -> ViewLoadingStatus) {
        loadingStatusCallBack = action
    }

    /**
     * loading的描述信息
     */
    var loadingDesCallBack: (() -> String)? = null

    fun loadingDes(action: () -> String) {
        loadingDesCallBack = action
    }

    /**
     * error状态
     */
    var errorStatusCallBack: (() -> ViewErrorStatus)? = null

    fun errorStatus(action: () -> ViewErrorStatus) {
        errorStatusCallBack = action
    }

    /**
     * Stays null until onStart is called.
     */
    var onStartCallBack: (() -> Unit)? = null

    fun onStart(action: () -> Unit) {
        onStartCallBack = action
    }

    var onSuccessCallBack: ((T) -> Unit)? = null

    /**
     * The T.() receiver lambda fits the (T) -> Unit property, so the result becomes this inside
     * the block.
     */
    fun onSuccess(action: T.() -> Unit) {
        onSuccessCallBack = action
    }

    /**
     * Receives the thrown error together with a NetMsgBean.
     */
    var onErrorCallBack: ((Throwable, NetMsgBean) -> Unit)? = null

    fun onError(action: (Throwable, NetMsgBean) -> Unit) {
        onErrorCallBack = action
    }

    var onCompleteCallBack: (() -> Unit)? = null

    fun onComplete(action: () -> Unit) {
        onCompleteCallBack = action
    }

}
