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
 * Receives exceptions the rename request did not catch, including the ServerException for a code
 * outside successCode, and reports them as error state.
 */
class RenameDeviceExceptionHandler(key: CoroutineExceptionHandler.Key, private val errorStatus: ViewErrorStatus,
                                   private val netPojo: BasicResultProvider, private val thisApply: RequestLaunch, private val liveData: MutableLiveData<BasicResultProvider>
) :  CoroutineExceptionHandler,AbstractCoroutineContextElement(key){
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val errorInfo = exception.converterError()  //装换错误类型

        errorInfo.status =  errorStatus.viewStatus
        netPojo.msgBean = errorInfo
        // When the exception message is null, the converted message is logged.
        LogUtils.e("exceotion",exception.message?:errorInfo.errorMsg)
        thisApply.onErrorCallBack?.invoke(exception,errorInfo)
        // Assigned after msgBean and the error callback, so observers see the completed error
        // state.
        liveData.value  = netPojo

    }
}
