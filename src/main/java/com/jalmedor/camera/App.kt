package com.jalmedor.camera

import com.hjq.toast.Toaster
import com.jalmedor.camera.di.moduleList
import com.jalmedor.camera.service.WebSocketKeepAliveService
import com.jalmedor.camera.utils.checkLogin
import com.jalmedor.camera.utils.clearUserData
import com.jalmedor.camera.utils.getToken
import com.jalmedor.camera.utils.getUserId as storedUserId
import com.jalmedor.camera.utils.setToken
import com.jalmedor.camera.utils.setUserId
import com.solrebex.toolslibrary.base.BaseApplication
import com.solrebex.toolslibrary.base.NetRequestConfig
import com.solrebex.toolslibrary.di.remoteModule
import com.solrebex.toolslibrary.utils.PreferenceUtil
import com.solrebex.toolslibrary.websocket.MessageSource
import com.solrebex.toolslibrary.websocket.WSConfig
import com.solrebex.toolslibrary.websocket.WSManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class App : BaseApplication() {

    companion object {
        /**
         * The one setting that holds the server addresses: the system property "camera.server",
         * scheme://host:port of the app's server. The API lives under it, the web pages on its
         * host and the signaling WebSocket at /ws. Without it, this machine.
         */
        private val server: String
            get() = System.getProperty("camera.server") ?: "http://127.0.0.1:8080"

        /** API base */
        val HTTP_URL: String
            get() = "$server/"

        /** host of the web pages (agreement, privacy, help) */
        val HOSTURL: String
            get() = server.substringAfter("://")

        /** signaling server */
        val WS_URL: String
            get() = server.replaceFirst("http", "ws") + "/ws"

        private lateinit var app: App

        val instance: App
            get() = app
    }

    /** the server's success code, and the login token on every request */
    override val requestConfig = NetRequestConfig(headers = { mapOf("token" to getToken()) })

    override fun onCreate() {
        super.onCreate()
        app = this
        stopKoin()
        startKoin {
            androidContext(this@App)
            modules(moduleList + remoteModule)
        }
        Toaster.init(this)
        DataBinderMapperImpl.register()
        // the same key LoginActivity stores the consent under
        if (PreferenceUtil.getBoolean("privacy_agreed_v1")) initFor()
        if (checkLogin()) initSignaling()
    }

    /** What may run only once the user has agreed to the privacy policy. */
    fun initFor() {
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        WSConfig.initialize(this)
    }

    fun onUserLogin(userId: String, token: String) {
        setUserId(userId)
        setToken(token)
        initSignaling()
    }

    fun onUserLogout() {
        WebSocketKeepAliveService.stop(this)
        WSManager.instance.forceDisconnect()
        clearUserData()
    }

    fun startKeepAliveService() {
        if (checkLogin()) WebSocketKeepAliveService.start(this)
    }

    /** The signaling client for the logged-in user, with the address from the setting. */
    private fun initSignaling() {
        WSManager.instance.initialize(
            localId = storedUserId(),
            serverUrl = WS_URL,
            deviceToken = getToken(),
            deviceType = MessageSource.MOBILE
        )
    }
}
