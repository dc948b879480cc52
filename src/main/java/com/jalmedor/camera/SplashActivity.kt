/*
 * Holds the splash screen for 1500 ms, then sends the user to LoginActivity when checkLogin() is
 * false or to MainActivity when it is true, using launchAndFinish in both cases.
 */
package com.jalmedor.camera

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.databinding.ActivitySplashBinding
import com.jalmedor.camera.utils.checkLogin
import com.solrebex.toolslibrary.utils.IntentBuilder

class SplashActivity : BaseActivity() {
    private val binding by lazy { basicBinding as ActivitySplashBinding }
    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // Posting through the logo view delays routing on the main thread without blocking
        // processLogic.
        binding.ivLogo.postDelayed({
           if(!checkLogin()){
               IntentBuilder(this,LoginActivity::class.java)
                   .launchAndFinish(this)
           }else{
               IntentBuilder(this,MainActivity::class.java)
                   .launchAndFinish(this)
           }
        },1500)
    }

    override fun liveDataListener() {
    }

    override fun setStatusBar() {
        // These layout flags let the content draw under the status bar, and the transparent color
        // then shows the splash behind it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }
}
