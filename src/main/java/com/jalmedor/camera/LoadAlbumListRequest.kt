package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

class LoadAlbumListRequest(private val launch: RequestLaunch, private val customApi: (suspend CoroutineScope.() -> BasicResultProvider)?, private val netPojo: BasicResultProvider, private val liveData: MutableLiveData<BasicResultProvider>) {
    // The launch's own request callback takes precedence over customApi
    suspend fun run(coroutineScope: CoroutineScope) {
        val result = if (launch.requestCallBack != null)
            launch.requestCallBack?.invoke(coroutineScope)
        else
            customApi?.invoke(coroutineScope)
        // A null result, whether neither callback is set or the chosen one returned null, is
        // turned into a ServerException with code 100800.
        if (result != null) {
            // Only codes listed in the app's request config count as success. Any other code is
            // thrown with the server's code and message.
            if (BaseApplication.application.requestConfig().successCode.contains(result.code)) {
                netPojo.msgBean.status = ViewStatus.SUCCESS
                // Observers receive result rather than netPojo. Setting value must happen on the
                // main thread.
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
