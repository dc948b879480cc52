/*
 * Turns whatever a request threw into a NetMsgBean for the UI layer. handleException checks only
 * the exception's own type and never its cause, so a timeout wrapped in another exception ends up
 * as UNKNOWN. The constants are local codes, used when neither the server nor HTTP supplied a
 * code.
 */
package com.solrebex.toolslibrary.net

import com.google.gson.JsonParseException
import com.solrebex.toolslibrary.net.bean.NetMsgBean
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.json.JSONException
import retrofit2.HttpException

/**
 * 网络请求异常处理：把请求中抛出的异常转换为界面使用的 NetMsgBean
 */
object NetExceptionHandle {

    /** 未知错误 */
    const val UNKNOWN = 1000

    /** 数据解析错误 */
    const val PARSE_ERROR = 1001

    /** 网络连接错误 */
    const val NETWORK_ERROR = 1002

    /** 证书错误 */
    const val SSL_ERROR = 1005

    /** 连接超时 */
    const val TIMEOUT_ERROR = 1006

    /**
     * 转换异常：服务器返回的错误保留其 code 与 msg，HTTP 错误使用 HTTP 状态码，
     * 其余按异常类型给出本地错误码与提示
     */
    fun handleException(e: Throwable): NetMsgBean {
        // Only errorCode and errorMsg are set here; status keeps its default NORMAL and loadingMsg
        // stays null.
        val bean = NetMsgBean()
        when (e) {
            is ServerException -> {
                // e.g. ServerException(100800, null) gives errorCode 100800 and a null errorMsg.
                bean.errorCode = e.code
                bean.errorMsg = e.msg
            }
            is HttpException -> {
                // e.g. a 404 response gives errorCode 404 and 网络错误(404).
                bean.errorCode = e.code()
                bean.errorMsg = "网络错误(${e.code()})"
            }
            is JsonParseException, is JSONException -> {
                // Gson's and org.json's parse failures share one code.
                bean.errorCode = PARSE_ERROR
                bean.errorMsg = "数据解析错误"
            }
            is SocketTimeoutException -> {
                bean.errorCode = TIMEOUT_ERROR
                bean.errorMsg = "连接超时，请稍后重试"
            }
            is ConnectException, is UnknownHostException -> {
                bean.errorCode = NETWORK_ERROR
                bean.errorMsg = "网络连接失败，请检查网络"
            }
            is SSLException -> {
                bean.errorCode = SSL_ERROR
                bean.errorMsg = "证书验证失败"
            }
            else -> {
                bean.errorCode = UNKNOWN
                bean.errorMsg = "未知错误"
            }
        }
        return bean
    }

    /**
     * 服务器返回的业务错误（code 不在成功码中），或本地约定的错误（如 100800 请求异常）
     */
    class ServerException(val code: Int, val msg: String?) : RuntimeException(msg)
}
