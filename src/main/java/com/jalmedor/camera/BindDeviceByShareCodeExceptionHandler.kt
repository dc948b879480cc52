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
 * Lives in the coroutine context and receives what the request left uncaught, including the
 * ServerException thrown for a failed code.
 */
class BindDeviceByShareCodeExceptionHandler(key: CoroutineExceptionHandler.Key, private val errorStatus: ViewErrorStatus,
                                             private val netPojo: BasicResultProvider, private val thisApply: RequestLaunch, private val liveData: MutableLiveData<BasicResultProvider>
) :  CoroutineExceptionHandler,AbstractCoroutineContextElement(key){
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val errorInfo = exception.converterError()  //装换错误类型

        errorInfo.status =  errorStatus.viewStatus
        netPojo.msgBean = errorInfo
        // Logs the converted message when the exception has none.
        LogUtils.e("exceotion",exception.message?:errorInfo.errorMsg)
        thisApply.onErrorCallBack?.invoke(exception,errorInfo)
        // Posted last, so observers get netPojo with the error msgBean and status already set.
        liveData.value  = netPojo

    }
}
