package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Throws on a null response or a code outside successCode; then neither success nor complete
 * callback runs.
 */
suspend fun checkQuotaRequest(
    scope: CoroutineScope,
    launch: RequestLaunch,
    customApi: (suspend CoroutineScope.() -> BasicResultProvider?)?,
    netPojo: BasicResultProvider,
    liveData: MutableLiveData<BasicResultProvider>
) {
    // requestCallBack wins over customApi; with both absent the result is null.
    val suspendBasicNetPojo =
            if (launch.requestCallBack == null) customApi?.invoke(scope) else launch.requestCallBack?.invoke(
                scope
            )
    if (suspendBasicNetPojo == null) {
        throw NetExceptionHandle.ServerException(100800, "请求异常")
    } else {
        if (!BaseApplication.application.requestConfig().successCode.contains(suspendBasicNetPojo.code)) {
            throw NetExceptionHandle.ServerException(
                suspendBasicNetPojo.code,
                suspendBasicNetPojo.msg
            )
        }
    }
    netPojo.msgBean.status = ViewStatus.SUCCESS
    // Observers get the response itself, not netPojo; needs the main thread.
    liveData.value = suspendBasicNetPojo
    launch.onSuccessCallBack?.invoke(suspendBasicNetPojo)
    launch.onCompleteCallBack?.invoke()
}
