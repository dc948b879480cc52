/*
 * Exercises login in Robolectric with a new FakeServer for each test. It covers privacy consent
 * stored under privacy_agreed_v1, the agreement checkbox, sending an SMS code, phone-and-code
 * login, and the web pages for the agreements. Screens are built directly or from the Intent an
 * earlier screen recorded. click runs pending main-looper work after each tap, so toasts and
 * dialogs can be checked at once, while replies from the server are polled with waitFor.
 * agreedLogin stores consent before building LoginActivity and then ticks the checkbox. The tests
 * pin the order of input checks and show that each failure leaves the user on login.
 */
package com.jalmedor.camera

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.utils.getToken
import com.jalmedor.camera.utils.getUserId
import com.jalmedor.server.FakeServer
import com.solrebex.toolslibrary.utils.PreferenceUtil
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login: privacy consent, SMS code, phone login and the agreement pages, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: FakeServer
    /**
     * A valid number. The send-code test uses 12812345678 as one the format check refuses.
     */
    private val phone = "13912345678"

    @Before fun startServer() { server = FakeServer().start().applySetting() }

    @After fun stopServer() = server.shutdown()

    /**
     * Polls with a zero step up to a limit of 10_000, and fails the test with the given message
     * when the condition is never met.
     */
    private fun waitFor(condition: () -> Boolean) =
        assertTrue("condition not reached in time", waitFor(10_000, Duration.ZERO, condition))

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The first attached TipDialog, or null once it is dismissed or was never shown.
     */
    private fun LoginActivity.privacyDialog(): TipDialog? =
        supportFragmentManager.fragments.filterIsInstance<TipDialog>().firstOrNull()

    /**
     * The main looper is drained after the tap, so a toast or state change caused by the click is
     * visible to the next assertion.
     */
    private fun LoginActivity.click(id: Int) { findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Only sets the text, with no idling.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** Login screen with the policy agreed and the agreement box checked. */
    private fun agreedLogin(): LoginActivity {
        // Consent is stored before the activity is built. As refusingThePolicy shows, a
        // LoginActivity created after consent shows no privacy dialog.
        PreferenceUtil.putBoolean("privacy_agreed_v1", true)
        // Each click on cb_agreement toggles it, so this one call leaves it checked.
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { it.click(R.id.cb_agreement) }
    }

    @Test
    fun fromLauncherAgreeAskCodeLoginLandsOnMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the clock 1.6 s, after which the splash has started the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // sure_tv is the agree button of the privacy dialog.
        login.privacyDialog()!!.requireDialog().findViewById<View>(com.jalmedor.basiclib.R.id.sure_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(login.privacyDialog())
        // Agreeing dismisses the dialog and stores consent.
        assertTrue(PreferenceUtil.getBoolean("privacy_agreed_v1"))

        login.click(R.id.cb_agreement)
        login.type(R.id.et_phone, phone)
        login.click(R.id.btn_send_code)
        val sendButton = login.findViewById<TextView>(R.id.btn_send_code)
        assertFalse(sendButton.isEnabled)
        // While the countdown runs, the button is disabled and its text ends with s后重发.
        assertTrue(sendButton.text.endsWith("s后重发"))
        waitFor { toast() == "验证码已发送" }

        // The code the server issued for this phone is typed in.
        login.type(R.id.et_verification_code, server.lastSmsCode(phone)!!)
        login.click(R.id.btn_login)
        waitFor { login.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Seeding the logged-in phone gives the account's userId, which must match the one the app
        // stored.
        val session = server.seedUser(phone)
        assertEquals(session.userId, getUserId())
        assertTrue(getToken().isNotEmpty())
    }

    @Test
    fun refusingThePolicyClosesLoginAndAgreeingIsNotAskedAgain() {
        val refused = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // cancle_tv refuses the policy. The screen finishes and no consent is stored.
        refused.privacyDialog()!!.requireDialog().findViewById<View>(com.jalmedor.basiclib.R.id.cancle_tv).performClick()
        assertTrue(refused.isFinishing)
        assertFalse(PreferenceUtil.getBoolean("privacy_agreed_v1"))

        // the policy text's two links open the agreement pages
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val dialog = login.privacyDialog()!!.requireDialog()
        val text = dialog.findViewById<TextView>(com.jalmedor.basiclib.R.id.dialog_message).text as Spanned
        // Sorting the spans by start position makes index 1 the second link in the text, which
        // opens the page titled 隐私政策.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java).sortedBy { text.getSpanStart(it) }
        assertEquals(2, links.size)
        links[1].onClick(dialog.findViewById(com.jalmedor.basiclib.R.id.dialog_message))
        assertEquals("隐私政策", shadowOf(login).nextStartedActivity.getStringExtra("title"))

        dialog.findViewById<View>(com.jalmedor.basiclib.R.id.sure_tv).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // After agreeing, a newly built LoginActivity shows no dialog.
        assertNull(Robolectric.buildActivity(LoginActivity::class.java).setup().get().privacyDialog())
    }

    @Test
    fun sendCodeChecksAgreementThenEmptyThenFormat() {
        PreferenceUtil.putBoolean("privacy_agreed_v1", true)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.btn_send_code)
        // The agreement check comes first, before the phone is looked at.
        assertEquals("请阅读服务协议和隐私政策", toast())
        login.click(R.id.cb_agreement)
        login.click(R.id.btn_send_code)
        assertEquals("请输入手机号码", toast())
        login.type(R.id.et_phone, "12812345678")
        login.click(R.id.btn_send_code)
        // 12812345678 fails the format check. The button stays enabled and the server never issues
        // a code for it.
        assertEquals("请输入正确的手机号码", toast())
        assertTrue(login.findViewById<View>(R.id.btn_send_code).isEnabled)
        assertNull(server.lastSmsCode("12812345678"))
    }

    @Test
    fun failedSendResetsTheButton() {
        val login = agreedLogin()
        // With the server down, the send request fails. The button must come back enabled with its
        // original label.
        server.shutdown()
        login.type(R.id.et_phone, phone)
        login.click(R.id.btn_send_code)
        val button = login.findViewById<TextView>(R.id.btn_send_code)
        waitFor { button.isEnabled }
        assertEquals("发送验证码", button.text.toString())
    }

    @Test
    fun loginChecksEmptyPhoneCodeAndItsLength() {
        val login = agreedLogin()
        login.click(R.id.btn_login)
        assertEquals("请输入手机号码", toast())
        login.type(R.id.et_phone, phone)
        login.click(R.id.btn_login)
        assertEquals("请输入验证码", toast())
        login.type(R.id.et_verification_code, "12345")
        login.click(R.id.btn_login)
        assertEquals("验证码格式不正确", toast())
        // This click unticks the box, so a complete 6-digit code still gets the agreement toast.
        // For login, the agreement check comes after the phone and code checks, unlike for sending
        // a code.
        login.click(R.id.cb_agreement)
        login.type(R.id.et_verification_code, "123456")
        login.click(R.id.btn_login)
        assertEquals("请阅读服务协议和隐私政策", toast())
        assertFalse(login.isFinishing)
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStaysOnLogin() {
        val login = agreedLogin()
        login.type(R.id.et_phone, phone)
        login.click(R.id.btn_send_code)
        waitFor { server.lastSmsCode(phone) != null }
        // Picks a code that surely differs from the one issued: 111111 if the real code is 000000,
        // otherwise 000000.
        val wrong = if (server.lastSmsCode(phone) == "000000") "111111" else "000000"
        login.type(R.id.et_verification_code, wrong)
        login.click(R.id.btn_login)
        waitFor { toast() == "验证码错误" }
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        // A rejected code leaves no token stored.
        assertEquals("", getToken())
    }

    @Test
    fun agreementTextOpensWebActivityShowingUrlOrHtml() {
        val login = agreedLogin()
        login.click(R.id.tv_service_agreement)
        val intent = shadowOf(login).nextStartedActivity
        // The service agreement opens WebActivity with an https URL on the server's host as its
        // content.
        assertEquals("https://${server.hostUrl}/files/service.html", intent.getStringExtra("content"))
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("用户协议", page.findViewById<TextView>(com.jalmedor.basiclib.R.id.top_title).text.toString())
        assertEquals(intent.getStringExtra("content"), shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        // Content given as HTML is loaded with loadDataWithBaseURL instead of as a URL.
        WebActivity.show(login, "说明", "<p>内容</p>", 1)
        val html = Robolectric.buildActivity(WebActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        assertEquals("<p>内容</p>", shadowOf(html.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data)
    }
}
