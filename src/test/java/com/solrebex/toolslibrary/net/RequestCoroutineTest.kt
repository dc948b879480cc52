/*
 * Runs requestCoroutine synchronously and captures which callback fires. A success code hands the
 * result to onSuccess and the live data, and any other code passes the server's code and message
 * to onError. A thrown exception is converted to a NetMsgBean before it reaches onError.
 */
package com.solrebex.toolslibrary.net

import androidx.lifecycle.MutableLiveData
import com.solrebex.toolslibrary.net.bean.BasicResult
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** requestCoroutine's rules (success codes from the application's request config). */
@RunWith(RobolectricTestRunner::class)
class RequestCoroutineTest {

    private class Result : BasicResult<String>()

    private var succeeded: Result? = null
    private var failed: Pair<Throwable, NetMsgBean>? = null
    private val liveData = MutableLiveData<Result>()

    /**
     * Unconfined runs the request in the calling thread, so the captured fields are set when run
     * returns.
     */
    private fun run(api: suspend () -> Result) = requestCoroutine(liveData, CoroutineScope(Dispatchers.Unconfined)) {
        requestApi { api() }
        onSuccess { succeeded = this }
        onError { e, msgBean -> failed = e to msgBean }
    }

    private fun result(code: Int, msg: String) = Result().apply { this.code = code; this.msg = msg; data = "d" }

    @Test
    fun codeInTheSuccessSetReachesOnSuccess() {
        val answer = result(200, "ok")
        run { answer }
        assertSame(answer, succeeded)
        assertSame(answer, liveData.value)
        assertNull(failed)
    }

    @Test
    fun otherCodeReachesOnErrorWithTheServersCodeAndMessage() {
        run { result(500, "设备不存在") }
        assertNull(succeeded)
        assertEquals(500 to "设备不存在", failed!!.second.let { it.errorCode to it.errorMsg })
        // The failing result is still posted to the live data, with its msgBean marked for a
        // toast.
        assertEquals(ViewErrorStatus.ERROR_TOAST.viewStatus, liveData.value!!.msgBean.status)
    }

    @Test
    fun throwReachesOnErrorThroughConverterError() {
        val timeout = SocketTimeoutException("timeout")
        run { throw timeout }
        assertNull(succeeded)
        assertSame(timeout, failed!!.first)
        // A SocketTimeoutException maps to TIMEOUT_ERROR with its fixed message, and the original
        // exception is passed through unchanged.
        assertEquals(NetExceptionHandle.TIMEOUT_ERROR, failed!!.second.errorCode)
        assertEquals("连接超时，请稍后重试", failed!!.second.errorMsg)
    }
}
