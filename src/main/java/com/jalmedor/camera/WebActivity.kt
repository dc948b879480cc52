/*
 * Shows either a web address or a raw HTML string in a WebView under a title bar. show() packs the
 * title, content and display type into an intent. processLogic reads them back, configures the
 * WebView and loads the content according to the type. The pause, resume and destroy callbacks are
 * forwarded to the WebView.
 */
package com.jalmedor.camera

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebSettings
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.databinding.CommonWebActivityBinding
import com.solrebex.toolslibrary.base.BasicActivity

/**
 * webview 页面
 */
class WebActivity : BaseActivity() {

    companion object {
        /**
         * @param title 页面名称
         * @param type 显示类型 0 网址   1 内容
         * @param content 网页地址 或者内容
         */
        fun show(context: Context, title: String, content: String, type: Int = 0) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("content", content)
            intent.putExtra("type", type)
            intent.putExtra("title", title)
            // NEW_TASK lets callers start this screen from a non-Activity context such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val binding: CommonWebActivityBinding by lazy {
        // The cast depends on getLayoutId returning common_web_activity; otherwise it throws on
        // first access.
        basicBinding as CommonWebActivityBinding
    }

    override fun getLayoutId(): Int {
        return R.layout.common_web_activity
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // The title is cleared first and replaced only when a non-empty title extra was passed.
        setTopTitle("")
        val title = intent.getStringExtra("title")
        if (TextUtils.isEmpty(title).not()) {
            setTopTitle(title!!)
        }
        val type = intent.getIntExtra("type", 0)
        val content = intent.getStringExtra("content")

        binding.webview.settings.apply {
            javaScriptEnabled = true
            setSupportZoom(false) // 不支持缩放
            setBuiltInZoomControls(false) //设置是否显示缩放控件
            setDisplayZoomControls(false) //设置是否显示缩放控件
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //兼容模式
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            allowFileAccess = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            defaultTextEncodingName = "utf-8"
        }

        // Type 0 loads content as a URL, and any other value renders it as HTML with no base URL.
        // A missing content extra makes either branch throw at "!!".
        if (type == 0) {
            binding.webview.loadUrl(content!!)
        } else {
            binding.webview.loadDataWithBaseURL(null, content!!, "text/html", "utf-8", null)
        }
    }

    override fun liveDataListener() {
    }

    override fun onPause() {
        super.onPause()
        binding.webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webview.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroy is called after super.onDestroy, and the lazy binding stays usable there.
        binding.webview.destroy()//销毁webView
    }

}
