package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewErrorStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.extension.converterError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Turns an uncaught coroutine failure into an error result: netPojo gets the converted message
 * bean and is posted to liveData.
 */
class CheckQuotaErrorHandler constructor(
    key: CoroutineExceptionHandler.Key,
    private val errorStatus: ViewErrorStatus,
    private val netPojo: BasicResultProvider,
    private val launch: RequestLaunch,
    private val liveData: MutableLiveData<BasicResultProvider>
) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val netMsgBean: NetMsgBean = converterError(exception)
        netMsgBean.status = errorStatus.viewStatus
        netPojo.msgBean = netMsgBean
        LogUtils.e("exceotion", exception.message ?: netMsgBean.errorMsg)
        launch.onErrorCallBack?.invoke(exception, netMsgBean)
        // LiveData value must be set on the main thread; the error callback above has already run.
        liveData.value = netPojo
    }

}
