package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

class SyncToDeviceRequest(private val launch: RequestLaunch, private val customApi: (suspend CoroutineScope.() -> BasicResultProvider)?, private val netPojo: BasicResultProvider, private val liveData: MutableLiveData<BasicResultProvider>) {
    // The launch's own request callback takes precedence over customApi
    suspend fun run(coroutineScope: CoroutineScope) {
        val result = if (launch.requestCallBack != null)
            launch.requestCallBack?.invoke(coroutineScope)
        else
            customApi?.invoke(coroutineScope)
        // If no callback is set or the chosen one yields null, a ServerException with code 100800
        // is thrown.
        if (result != null) {
            // Codes outside the configured successCode list are rethrown with the server's code
            // and message.
            if (BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                netPojo.msgBean.status = ViewStatus.SUCCESS
                // result is posted, not netPojo. value must be set on the main thread, and
                // onComplete follows success only.
                liveData.value = result
                launch.onSuccessCallBack?.invoke(result)
                launch.onCompleteCallBack?.invoke()
            } else {
                throw NetExceptionHandle.ServerException(result.code, result.msg)
            }
        } else {
            throw NetExceptionHandle.ServerException(100800, "请求异常")
        }
    }
}
