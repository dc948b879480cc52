/*
 * Base for the app's activities: it turns on data binding, wraps the base context through
 * BaseApplication's language call, and fetches the Api from the Koin scope on first use. Closing
 * works through closeResult: finishStream returns it and finishes, and a subclass receiving it in
 * onActivityResult returns it again and finishes (unless checkFinshResult is overridden), so a
 * chain of screens unwinds.
 */
package com.jalmedor.camera.base

import android.content.Context
import android.content.Intent
import com.jalmedor.camera.net.Api
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.BasicActivity
import org.koin.android.ext.android.getKoinScope

/**
 * @description Activity基类
 */
abstract class BaseActivity : BasicActivity() {

    val closeResult = 16751001

    //api接口
    val api: Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoinScope().get()
    }

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(BaseApplication.setAppLanguageApi24(context))
    }

    override fun openDataBinding(): Boolean = true

    //打开liveData监听
    override fun liveDataListener() {

    }

    override fun setStatusBar() {
        super.setStatusBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        checkFinshResult(requestCode, resultCode, data)
    }

    /**
     * 检测是否要关闭页面
     */
    open fun checkFinshResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passing data on unchanged lets the screen further back see the same extras.
        if (resultCode == closeResult) {
            setResult(closeResult, data)
            finish()
        }
    }

    /**
     * 关闭页面
     */
    open fun finishStream(){
        setResult(closeResult)
        finish()
    }
}
