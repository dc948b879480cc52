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
 * Handles exceptions left uncaught by the load request, including ServerException for a code
 * outside successCode, and turns them into error state.
 */
class LoadDevicesExceptionHandler(key: CoroutineExceptionHandler.Key, private val errorStatus: ViewErrorStatus,
                            private val netPojo: BasicResultProvider, private val thisApply: RequestLaunch, private val liveData: MutableLiveData<BasicResultProvider>
) :  CoroutineExceptionHandler,AbstractCoroutineContextElement(key){
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val errorInfo = exception.converterError()  //装换错误类型

        errorInfo.status =  errorStatus.viewStatus
        netPojo.msgBean = errorInfo
        // Uses the converted message when the exception has none.
        LogUtils.e("exceotion",exception.message?:errorInfo.errorMsg)
        thisApply.onErrorCallBack?.invoke(exception,errorInfo)
        // Done last, so observers read netPojo with the error msgBean and status in place.
        liveData.value  = netPojo

    }
}
