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
 * Turns an uncaught coroutine failure into a msgBean on netPojo, then posts netPojo itself, so
 * observers receive the shared object carrying the error.
 */
class UnbindSharedDeviceErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val errorStatus: ViewErrorStatus,
    private val netPojo: BasicResultProvider,
    private val launch: RequestLaunch,
    private val liveData: MutableLiveData<BasicResultProvider?>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(express: CoroutineContext, respons: Throwable) {
        //处理异常
        val msgBean = respons.converterError()
        msgBean.status = errorStatus.viewStatus
        netPojo.msgBean = msgBean
        LogUtils.e("exceotion", respons.message ?: msgBean.errorMsg)
        launch.onErrorCallBack?.invoke(respons, msgBean)
        // Posted after onErrorCallBack, so the callback sees the msgBean first. onCompleteCallBack
        // is never called on this path.
        liveData.value = netPojo
    }
}
