/*
 * Holds app-wide settings that other code reads through the application. NetRequestConfig carries
 * the request success codes, the paging parameter names and start values, and a header supplier.
 * BaseApplication exposes that config through the overridable requestConfig property. It publishes
 * itself through the companion's application property as soon as the base context is attached. The
 * companion also builds a context fixed to simplified Chinese, which activities can wrap.
 */
package com.solrebex.toolslibrary.base

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import java.util.Locale

/**
 * 网络请求的全局配置：请求成功码，分页请求的页码 key、每页数量 key 与初始值
 *
 * 既可当属性用（application.requestConfig.pageKey），也可当函数调用
 * （application.requestConfig().successCode），两种写法得到同一个对象
 */
open class NetRequestConfig(
    /** 视为请求成功的 code */
    val successCode: Set<Int> = setOf(200),
    /** 页码参数名 */
    val pageKey: String = "pageNum",
    /** 每页数量参数名 */
    val pageSizeKey: String = "pageSize",
    /** 首页页码 */
    val pageInitial: Int = 1,
    /** 默认每页数量 */
    val pageSizeInitial: Int = 10,
    /** 每个请求带上的请求头（如登录凭证），请求时取值 */
    val headers: () -> Map<String, String> = { emptyMap() }
) {
    // Returning this makes requestConfig() and requestConfig the same instance, so both call
    // styles read identical values.
    operator fun invoke(): NetRequestConfig = this
}

/**
 * 基础 Application：保存全局实例，提供网络请求配置
 * 子类可覆写 requestConfig 修改成功码与分页参数
 */
open class BaseApplication : Application() {

    /** 网络请求配置 */
    open val requestConfig: NetRequestConfig = NetRequestConfig()

    override fun attachBaseContext(base: Context) {
        // Assigned before super so the instance is reachable from the earliest callback on;
        // reading application before any attach throws, since it is lateinit.
        application = this
        super.attachBaseContext(base)
    }

    companion object {
        /** 应用使用的语言（界面文字为简体中文） */
        private val appLocale: Locale = Locale.SIMPLIFIED_CHINESE

        /** 全局 Application 实例，在 attachBaseContext 时赋值 */
        lateinit var application: BaseApplication
            private set

        /**
         * 返回按应用语言配置的 Context（API 24 起用 LocaleList），
         * 在 Activity.attachBaseContext 中包装传入的 context
         */
        fun setAppLanguageApi24(context: Context): Context {
            // The configuration is copied, so the passed context's own resources keep their
            // locale.
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(appLocale)
            configuration.setLocales(LocaleList(appLocale))
            // The original context is left unchanged; only the returned context uses the fixed
            // locale.
            return context.createConfigurationContext(configuration)
        }
    }
}
