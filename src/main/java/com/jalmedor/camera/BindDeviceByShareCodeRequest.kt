package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

/**
 * requestCallBack takes precedence over customApi. Any throw here skips both success and complete
 * callbacks, so onCompleteCallBack runs only after a successful code.
 */
suspend fun <T> CoroutineScope.bindDeviceByShareCodeRequest(thisApply: RequestLaunch, customApi: (suspend CoroutineScope.() -> T)?=null, netPojo: T,
                                                             liveData: MutableLiveData<T>)
        where T : BasicResultProvider{
    val realResult = when {
        thisApply.requestCallBack == null -> {
            customApi?.invoke(this)

        }
        else -> {
            thisApply.requestCallBack?.invoke(this)
        }
    }
    // A null result, from both sources being null or returning null, throws code 100800 instead.
    realResult?.let{
        if (!BaseApplication.application.requestConfig().successCode.contains(realResult.code)) {
            throw NetExceptionHandle.ServerException(realResult.code, realResult.msg)
        }
        netPojo.msgBean.status = ViewStatus.SUCCESS
        liveData.value = realResult
        thisApply.onSuccessCallBack?.invoke(it)

    }?: throw NetExceptionHandle.ServerException(100800, "请求异常")
    thisApply.onCompleteCallBack?.invoke()


}
