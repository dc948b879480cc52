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
 * Error counterpart of updateRequest: converts the throwable, stores it on netPojo and publishes
 * netPojo through liveData.
 */
class UpdateErrorHandler(
    key: CoroutineExceptionHandler.Key,
    private val errorStatus: ViewErrorStatus,
    private val netPojo: BasicResultProvider,
    private val launch: RequestLaunch,
    private val liveData: MutableLiveData<BasicResultProvider?>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(express: CoroutineContext, respons: Throwable) {
        //处理异常
        val msgBean = respons.converterError()
        msgBean.status = errorStatus.viewStatus
        netPojo.msgBean = msgBean
        LogUtils.e("exceotion", respons.message ?: msgBean.errorMsg)
        launch.onErrorCallBack?.invoke(respons, msgBean)
        // Observers get netPojo, not a fresh object, after onErrorCallBack has run.
        liveData.value = netPojo
    }
}
