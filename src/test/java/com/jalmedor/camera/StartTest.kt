/*
 * Boots the app the way the launcher does and checks where the splash screen sends it, with and
 * without a stored login token. startFromLauncher drives the splash, follows the intent it
 * started, renders the reached screen to a PNG and returns that activity. The two tests differ
 * only in whether a seeded user's token is stored first, and one server serves both.
 */
package com.jalmedor.camera

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.utils.setToken
import com.jalmedor.server.FakeServer
import java.io.File
import java.time.Duration
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start: the manifest's launcher (SplashActivity) with App as the application, against the
 * server stand-in. Prints the screen it reaches and saves a PNG of it to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    companion object {
        private lateinit var server: FakeServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = FakeServer().start().applySetting()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.shutdown()
    }

    private fun startFromLauncher(): Activity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the main looper clock by 1600 ms so the splash's delayed routing runs; a
        // redirect posted later would leave no started intent, and next.component would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val next = shadowOf(splash).nextStartedActivity
        val reached = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next)
            .setup().visible().get() as Activity
        shadowOf(Looper.getMainLooper()).idle()
        val root = reached.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-${reached.javaClass.simpleName}.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Start: SplashActivity -> ${reached.javaClass.simpleName} (screenshot ${png.path})")
        return reached
    }

    @Test
    fun withoutTokenSplashRoutesToLogin() {
        assertEquals(LoginActivity::class.java, startFromLauncher().javaClass)
    }

    @Test
    fun withTokenSplashRoutesToMain() {
        val session = server.seedUser("13800000001")
        // Registers the login with App and stores the token, so the splash finds a signed-in user
        // and routes to MainActivity.
        App.instance.onUserLogin(session.userId, session.token)
        setToken(session.token)
        assertEquals(MainActivity::class.java, startFromLauncher().javaClass)
    }
}
