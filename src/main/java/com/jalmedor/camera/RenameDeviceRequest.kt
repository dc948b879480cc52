package com.jalmedor.camera

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.net.NetExceptionHandle
import com.solrebex.toolslibrary.net.RequestLaunch
import com.solrebex.toolslibrary.net.ViewStatus
import com.solrebex.toolslibrary.net.bean.BasicResultProvider
import kotlinx.coroutines.CoroutineScope

/**
 * Runs the request with launch.requestCallBack if set, otherwise customApi. A null result from
 * either fails with code 100800.
 */
internal suspend fun CoroutineScope.renameDeviceRequest(
    launch: RequestLaunch,
    customApi: (suspend CoroutineScope.() -> BasicResultProvider?)?,
    netPojo: BasicResultProvider,
    liveData: MutableLiveData<BasicResultProvider?>
) {
    //自定义网络请求
    var netData = if (null == launch.requestCallBack) {
        customApi?.invoke(this)
    } else {
        launch.requestCallBack?.invoke(this)
    }

    netData ?: throw NetExceptionHandle.ServerException(100800, "请求异常")
    //网络请求成功
    if (BaseApplication.application.requestConfig().successCode.contains(netData.code)) {
        netPojo.msgBean.status = ViewStatus.SUCCESS
        liveData.value = netData
        netData?.let { launch.onSuccessCallBack?.invoke(it) }
        launch.onCompleteCallBack?.invoke()
    } else {
        throw NetExceptionHandle.ServerException(netData.code, netData.msg)
    }
}
