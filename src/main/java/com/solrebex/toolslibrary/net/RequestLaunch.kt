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
     */
    @JvmField var requestCallBack: (suspend CoroutineScope.() -> T)? = null

    /**
     * Null until requestApi or setRequestCallBack is called; this class only stores the lambda and
     * never runs it.
     */
    fun getRequestCallBack(): (suspend CoroutineScope.() -> T)? {
        return requestCallBack
    }

    /**
     * Passing null clears any request set through requestApi.
     */
    fun setRequestCallBack(requestCallBack: (suspend CoroutineScope.() -> T)?) {
        this.requestCallBack = requestCallBack
    }

    /**
     * Writes the same field as setRequestCallBack but accepts no null; a second call replaces the
     * earlier request.
     */
    fun requestApi(action: suspend CoroutineScope.() -> T) {
        requestCallBack = action
    }

    /**
     * loading状态
     */
    @JvmField var loadingStatusCallBack: (() -> ViewLoadingStatus)? = null

    fun getLoadingStatusCallBack(): (() -> ViewLoadingStatus)? {
        return loadingStatusCallBack
    }

    fun setLoadingStatusCallBack(loadingStatusCallBack: (() -> ViewLoadingStatus)?) {
        this.loadingStatusCallBack = loadingStatusCallBack
    }

    /**
     * The status is computed each time the stored lambda is invoked, not when it is set here.
     */
    fun loadingStatus(action: () -> ViewLoadingStatus) {
        loadingStatusCallBack = action
    }

    /**
     * loading的描述信息
     */
    @JvmField var loadingDesCallBack: (() -> String)? = null

    fun getLoadingDesCallBack(): (() -> String)? {
        return loadingDesCallBack
    }

    fun setLoadingDesCallBack(loadingDesCallBack: (() -> String)?) {
        this.loadingDesCallBack = loadingDesCallBack
    }

    fun loadingDes(action: () -> String) {
        loadingDesCallBack = action
    }

    /**
     * error状态
     */
    @JvmField var errorStatusCallBack: (() -> ViewErrorStatus)? = null

    fun getErrorStatusCallBack(): (() -> ViewErrorStatus)? {
        return errorStatusCallBack
    }

    fun setErrorStatusCallBack(errorStatusCallBack: (() -> ViewErrorStatus)?) {
        this.errorStatusCallBack = errorStatusCallBack
    }

    fun errorStatus(action: () -> ViewErrorStatus) {
        errorStatusCallBack = action
    }

    @JvmField var onStartCallBack: (() -> Unit)? = null

    fun getOnStartCallBack(): (() -> Unit)? {
        return onStartCallBack
    }

    fun setOnStartCallBack(onStartCallBack: (() -> Unit)?) {
        this.onStartCallBack = onStartCallBack
    }

    /**
     * Each hook holds at most one action, so calling onStart again drops the previous one.
     */
    fun onStart(action: () -> Unit) {
        onStartCallBack = action
    }

    @JvmField var onSuccessCallBack: ((T) -> Unit)? = null

    fun getOnSuccessCallBack(): ((T) -> Unit)? {
        return onSuccessCallBack
    }

    fun setOnSuccessCallBack(onSuccessCallBack: ((T) -> Unit)?) {
        this.onSuccessCallBack = onSuccessCallBack
    }

    fun onSuccess(action: T.() -> Unit) {
        onSuccessCallBack = action
    }

    @JvmField var onErrorCallBack: ((Throwable, NetMsgBean) -> Unit)? = null

    fun getOnErrorCallBack(): ((Throwable, NetMsgBean) -> Unit)? {
        return onErrorCallBack
    }

    fun setOnErrorCallBack(onErrorCallBack: ((Throwable, NetMsgBean) -> Unit)?) {
        this.onErrorCallBack = onErrorCallBack
    }

    /**
     * Only one error handler is kept; a later onError or setOnErrorCallBack replaces the earlier
     * one.
     */
    fun onError(action: (Throwable, NetMsgBean) -> Unit) {
        onErrorCallBack = action
    }

    @JvmField var onCompleteCallBack: (() -> Unit)? = null

    fun getOnCompleteCallBack(): (() -> Unit)? {
        return onCompleteCallBack
    }

    fun setOnCompleteCallBack(onCompleteCallBack: (() -> Unit)?) {
        this.onCompleteCallBack = onCompleteCallBack
    }

    fun onComplete(action: () -> Unit) {
        onCompleteCallBack = action
    }

}
