/*
 * Drives UserCenterActivity and FeedbackActivity against a fresh server per test, signed in as a
 * seeded user. Clicks go through click and confirm, which idle the main looper so the handlers'
 * posted work has run before the test asserts; work that finishes later is awaited with waitFor
 * instead. Started activities are read from the activity's shadow, and toasts and dialogs from
 * Robolectric's shadows. Several tests swap the stored token for "expired" after setup so the
 * server refuses a request, then check the error text the screen shows.
 */
package com.jalmedor.camera

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.service.WebSocketKeepAliveService
import com.jalmedor.camera.utils.getToken
import com.jalmedor.camera.utils.getUserId
import com.jalmedor.camera.utils.setToken
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import com.solrebex.toolslibrary.utils.FileUtilsKT
import com.solrebex.toolslibrary.websocket.WSManager
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** User center: pages, update check, cache, feedback, delete account and logout, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private lateinit var server: FakeServer
    private lateinit var session: Session

    /**
     * Each test gets its own server and seeded user, and App is told of the login before any
     * activity is built.
     */
    @Before fun signIn() {
        server = FakeServer().start().applySetting()
        session = server.seedUser("13700000001")
        App.instance.onUserLogin(session.userId, session.token)
    }

    @After fun stopServer() = server.shutdown()

    /**
     * Turns a false result from the package's waitFor overload into a failed test with a fixed
     * message.
     */
    private fun waitFor(condition: () -> Boolean) =
        assertTrue("condition not reached in time", waitFor(10_000, Duration.ZERO, condition))

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    private fun userCenter() = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()

    private fun AppCompatActivity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /** Taps the sure button of the TipDialog the activity shows. */
    private fun AppCompatActivity.confirm() {
        // single() fails unless exactly one TipDialog fragment is attached, and requireDialog()
        // fails if its dialog was never created.
        supportFragmentManager.fragments.filterIsInstance<TipDialog>().single().requireDialog()
            .findViewById<View>(com.jalmedor.basiclib.R.id.sure_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun AppCompatActivity.waitForStarted(): Intent {
        // peek leaves the intent in place while polling; only the return takes it off the queue.
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsVersionAndOpensThePagesUnderTheHost() {
        val center = userCenter()
        assertEquals("v1.0.0", center.findViewById<TextView>(R.id.versionTV).text.toString())
        val pages = listOf(
            R.id.ll_user_agreement to "service", R.id.ll_privacy_policy to "private", R.id.ll_help_center to "help"
        ).map { (id, _) -> center.click(id); shadowOf(center).nextStartedActivity }
        assertEquals(listOf("用户协议", "隐私政策", "帮助中心"), pages.map { it.getStringExtra("title") })
        assertEquals(
            listOf("service", "private", "help").map { "https://${server.hostUrl}/files/$it.html" },
            pages.map { it.getStringExtra("content") }
        )
        assertTrue(pages.all { it.component!!.className == WebActivity::class.java.name })
    }

    @Test
    fun checkUpdateSaysLatestOrShowsTheUpdateDialog() {
        val center = userCenter()
        center.click(R.id.ll_check_update)
        waitFor { toast() == "当前已是最新版本" }

        // Once the server reports 1.2.0, newer than the v1.0.0 shown, the same click opens the
        // update dialog instead of the toast.
        server.setLatestVersion("1.2.0", updateDescription = "修复问题")
        center.click(R.id.ll_check_update)
        // the loading dialog is an AlertDialog too (ProgressDialog): wait for the update dialog
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title?.isNotEmpty() } == true }
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("检测到新版本1.2.0", dialog.title.toString())
        assertEquals("修复问题", dialog.message.toString())
    }

    @Test
    fun clearCacheEmptiesTheCacheAndUpdatesTheSize() {
        val app = RuntimeEnvironment.getApplication()
        File(app.cacheDir, "images").apply { mkdirs() }.resolve("a.jpg").writeBytes(ByteArray(4096))
        File(app.cacheDir, "b.tmp").writeBytes(ByteArray(2048))
        val center = userCenter()
        val size = center.findViewById<TextView>(R.id.tv_cache_size)
        // The displayed size counts filesDir as well as cacheDir: with 4096 + 2048 = 6144 bytes
        // written to the cache, it must read getFormatSize(6144 + kept).
        val kept = app.filesDir.walk().filter { it.isFile }.sumOf { it.length() }
        assertEquals(FileUtilsKT.getFormatSize((6144 + kept).toDouble()), size.text.toString())

        center.click(R.id.ll_clear_cache)
        center.confirm()
        assertEquals("缓存清除成功", toast())
        assertTrue(app.cacheDir.listFiles().isNullOrEmpty())
        // Clearing empties only the cache, so the size drops to the filesDir bytes alone.
        assertEquals(FileUtilsKT.getFormatSize(kept.toDouble()), size.text.toString())
    }

    @Test
    fun feedbackIsSentToTheServerAndAnEmptyOneIsRefused() {
        val center = userCenter()
        center.click(R.id.ll_feedback)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(center).nextStartedActivity)
            .setup().get()
        // Whitespace-only content is refused with a toast; the server's list later holds just the
        // second submission.
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("   ")
        feedback.click(R.id.tv_submit)
        assertEquals("请输入反馈内容", toast())

        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("画面偶尔卡顿")
        feedback.click(R.id.tv_submit)
        // Waiting for the activity to finish lets the asynchronous submit complete before the
        // toast and the server's record are checked.
        waitFor { feedback.isFinishing }
        assertEquals("感谢您的反馈，我们会尽快处理！", toast())
        assertEquals(listOf("画面偶尔卡顿"), server.feedbacks.map { it.content })
    }

    @Test
    fun feedbackRefusedByTheServerShowsItsMessage() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The token is swapped after setup, so the submit carries it; the server's expiry message
        // is shown while the screen stays open and nothing is stored.
        setToken("expired")
        feedback.findViewById<EditText>(R.id.et_feedback_content).setText("建议")
        feedback.click(R.id.tv_submit)
        waitFor { toast() == "登录状态已过期，请重新登录" }
        assertFalse(feedback.isFinishing)
        assertTrue(server.feedbacks.isEmpty())
    }

    @Test
    fun logoutClearsTheUserStopsSignalingAndOpensLoginAsNewTask() {
        // Brings up the keep-alive service and the signaling socket, so logout has a live
        // connection to close.
        App.instance.startKeepAliveService()
        runBlocking { WSManager.instance.connect() }
        waitFor { server.isUserConnected(session.userId) }

        val center = userCenter()
        center.click(R.id.btn_logout)
        center.confirm()
        val login = shadowOf(center).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Comparing the whole flags value also means no other flag is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, login.flags)
        assertTrue(center.isFinishing)
        assertEquals("" to "", getToken() to getUserId())
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // Logout stops the keep-alive service, which the application's shadow records.
        assertEquals(WebSocketKeepAliveService::class.java.name, shadowApp.nextStoppedService.component!!.className)
        waitFor { !server.isUserConnected(session.userId) }
    }

    @Test
    fun deleteAccountFailureShowsItsMessageThenDeletedAccountLogsOut() {
        val center = userCenter()
        setToken("expired")
        center.click(R.id.ll_delete_account)
        center.confirm()
        // showedToast matches any toast shown so far, not only the latest; the server's message
        // follows a fixed prefix.
        waitFor { ShadowToast.showedToast("删除账号失败: 登录状态已过期，请重新登录") }
        setToken(session.token)
        center.click(R.id.ll_delete_account)
        center.confirm()
        // Deletion completes asynchronously, so the test waits for LoginActivity to be started
        // before checking the toast and the cleared token.
        assertEquals(LoginActivity::class.java.name, center.waitForStarted().component!!.className)
        assertEquals("账号删除成功", toast())
        assertEquals("", getToken())
    }
}
