package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * This is registered under CoroutineExceptionHandler.Key so the context can locate it. It runs
 * only for exceptions nothing caught.
 */
class SyncToDeviceExceptionHandler(key: CoroutineExceptionHandler.Key, private val errorStatus: ViewErrorStatus, private val netPojo: BasicResultProvider, private val launch: RequestLaunch, private val liveData: MutableLiveData<BasicResultProvider>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val errMsgBean = exception.converterError()
        errMsgBean.status = errorStatus.viewStatus
        netPojo.msgBean = errMsgBean
        LogUtils.e("exceotion", exception.message ?: errMsgBean.errorMsg)
        // The error callback runs first, then observers receive netPojo with the error bean.
        // onComplete is skipped on failure.
        launch.onErrorCallBack?.invoke(exception, errMsgBean)
        liveData.value = netPojo
    }
}
