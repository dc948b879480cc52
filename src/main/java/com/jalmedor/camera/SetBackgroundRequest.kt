package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

class SetBackgroundRequest(private val launch: RequestLaunch, private val customApi: (suspend CoroutineScope.() -> BasicResultProvider)?, private val netPojo: BasicResultProvider, private val liveData: MutableLiveData<BasicResultProvider>) {
    // The launch's own request callback takes precedence over customApi
    suspend fun run(coroutineScope: CoroutineScope) {
        val result = if (launch.requestCallBack != null)
            launch.requestCallBack?.invoke(coroutineScope)
        else
            customApi?.invoke(coroutineScope)
        // A null result means neither callback was set or one returned null. It becomes a
        // ServerException with code 100800.
        if (result != null) {
            // Success means the code appears in the configured successCode list. Otherwise the
            // server's own code and message are thrown.
            if (BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                netPojo.msgBean.status = ViewStatus.SUCCESS
                // Observers get result, not netPojo. Assigning value requires the main thread.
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
