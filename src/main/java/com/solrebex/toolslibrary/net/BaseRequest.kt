/*
 * Runs a network request in a coroutine and reports its loading, error and success states through
 * a MutableLiveData. requestCoroutine lets the caller's block fill a RequestLaunch, posts a
 * loading bean, then launches the request in the given scope. Any exception, including a result
 * whose code is not a configured success code, goes to the handler that posts an error bean.
 */
package com.solrebex.toolslibrary.net

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Builds T through its no-argument declared constructor, which is made accessible so private
 * constructors work too.
 */
inline fun <reified T> new_(): T {
    val declaredConstructor = T::class.java.getDeclaredConstructor()
    declaredConstructor.isAccessible = true
    return declaredConstructor.newInstance()
}

// 创建CoroutineExceptionHandler
private fun coroutineExceptionHandler(handler: ((Throwable) -> Unit)?): CoroutineExceptionHandler {
    return object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // With a null handler, exceptions are dropped without any action.
            handler?.invoke(exception)
        }
    }
}

//创建带异常处理的CoroutineContext
private fun coroutineExceptionContext(handler: ((Throwable) -> Unit)?): CoroutineContext =
    coroutineExceptionHandler(handler).plus(GlobalScope.coroutineContext)

inline fun <reified T : BasicResultProvider<*>> requestCoroutine(
    liveData: MutableLiveData<T>,
    scope: CoroutineScope,
    noinline customApi: (suspend CoroutineScope.() -> T)? = null,
    block: RequestLaunch<T>.() -> Unit
) {
    val launch = RequestLaunch<T>()
    block.invoke(launch)
    // Unset callbacks fall back to an error toast, a loading dialog and the default loading text.
    val status = launch.errorStatusCallBack?.invoke() ?: ViewErrorStatus.ERROR_TOAST
    val loadingStatus = launch.loadingStatusCallBack?.invoke() ?: ViewLoadingStatus.LOADING_DIALOG
    val msg = launch.loadingDesCallBack?.invoke() ?: "加载中..."

    // This one bean carries the loading state and is reused by the exception handler for the error
    // state.
    val liveDataBean =
        T::class.java.getDeclaredConstructor().apply { isAccessible = true }
            .newInstance()
    // With LOADING_NO, no loading value is posted before the request starts.
    if (loadingStatus != ViewLoadingStatus.LOADING_NO) {
        liveDataBean.msgBean.status = loadingStatus.viewStatus
        liveDataBean.msgBean.loadingMsg = msg
        liveData.value = liveDataBean
    }
    launch.onStartCallBack?.invoke()
    scope.launch(object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            val bean = exception.converterError()
            // The error view status is the one resolved before launch, not one read from the
            // exception.
            bean.status = status.viewStatus
            liveDataBean.msgBean = bean
            LogUtils.e("exceotion", exception.message ?: bean.errorMsg)
            launch.onErrorCallBack?.invoke(exception, bean)
            liveData.value = liveDataBean
        }
    }) {
        // requestCallBack takes precedence over customApi. If neither is set, result is null and
        // ServerException 100800 is thrown.
        val result: T? = if (launch.requestCallBack != null) {
            launch.requestCallBack!!.invoke(this)
        } else customApi?.invoke(this)

        if (result == null) throw NetExceptionHandle.ServerException(100800, "请求异常")
        // For example, if successCode holds 200 and result.code is 500, ServerException(500,
        // result.msg) goes to the handler.
        if (!BaseApplication.application.requestConfig().successCode.contains(result.code)) throw NetExceptionHandle.ServerException(
            result.code,
            result.msg
        )
        liveDataBean.msgBean.status = ViewStatus.SUCCESS
        liveData.value = result

        launch.onSuccessCallBack?.invoke(result)
        // onCompleteCallBack runs only here after success; the error path does not call it.
        launch.onCompleteCallBack?.invoke()
    }
}
