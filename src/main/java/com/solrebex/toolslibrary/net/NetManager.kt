/*
 * Holds one OkHttpClient, built on first access and shared by all callers, and builds Retrofit
 * instances around any client. Interceptors run in the order they are added, so the header step
 * changes each request before the logger prints it.
 */
package com.solrebex.toolslibrary.net

import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.utils.LogUtils
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 网络请求管理：共用的 OkHttpClient 与按 baseUrl 创建 Retrofit
 */
object NetManager {

    /** 超时时间（秒） */
    private const val TIME_OUT = 30L

    /**
     * 共用的 OkHttpClient，请求与响应经日志拦截器输出到 LogUtils
     */
    val client: OkHttpClient by lazy {
        val logging = HttpLoggingInterceptor { message -> LogUtils.d("OkHttp", message) }
        // BODY prints the headers and full bodies of both requests and responses.
        logging.level = HttpLoggingInterceptor.Level.BODY
        OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The headers are fetched on every request, so config changes reach the next call;
                // header() replaces a same-named header already present.
                BaseApplication.application.requestConfig().headers().forEach { (name, value) ->
                    request.header(name, value)
                }
                chain.proceed(request.build())
            }
            .addInterceptor(logging)
            .build()
    }

    /**
     * 创建 Retrofit，数据用 Gson 转换
     */
    fun getRetrofit(baseUrl: String, client: OkHttpClient): Retrofit {
        // Builds a new Retrofit on each call; nothing is cached per baseUrl.
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
