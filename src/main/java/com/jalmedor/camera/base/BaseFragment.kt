/*
 * Base for the app's fragments: it turns on data binding and fetches the Api from the Koin scope
 * once, on first access.
 */
package com.jalmedor.camera.base

import com.jalmedor.camera.net.Api
import com.solrebex.toolslibrary.base.BasicFragment
import org.koin.android.ext.android.getKoinScope

/**
 * @description Fragment基类
 */
abstract class BaseFragment : BasicFragment() {

    override fun openDataBinding(): Boolean = true

    protected val api : Api by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        getKoinScope().get()
    }
}
