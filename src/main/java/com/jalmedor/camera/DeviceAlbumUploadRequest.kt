package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one request: launch.requestCallBack takes priority over customApi, and a code in the
 * configured success set publishes to liveData and fires callbacks.
 */
suspend fun <T:BasicResultProvider> deviceAlbumUploadRequest(scope: CoroutineScope,launch:RequestLaunch,customApi: (suspend CoroutineScope.() -> T)?, netPojo: BasicResultProvider, liveData: MutableLiveData<T>) {
    //优先使用拓展请求回调，未设置时使用自定义请求
    val data: T? = if (launch.requestCallBack == null) {
        val result = customApi?.invoke(scope)
        result
    } else {
        launch.requestCallBack?.invoke(scope) as T?
    }
    // A null result from either source becomes ServerException 100800.
    if (data == null) throw NetExceptionHandle.ServerException(100800,"请求异常")
    data.run {
        if (BaseApplication.application.requestConfig().successCode.contains(this.code)) {
            netPojo.msgBean.status = ViewStatus.SUCCESS
            liveData.value = data
            launch.onSuccessCallBack?.invoke(this)
        } else {
            throw NetExceptionHandle.ServerException(this.code,this.msg)
        }
        // Reached only on success, because any other code throws first.
        launch.onCompleteCallBack?.invoke()
    }
}
