/*
 * Runs a phone-number login screen: it sets up the views and click handlers, then shows a terms
 * dialog unless a stored flag says the terms were accepted, and refusing the dialog finishes the
 * activity. Sending a code and logging in both require the agreement checkbox to be selected and
 * the phone number to match the pattern in isValidPhoneNumber before any request is made. Sending
 * a code starts a 60-second countdown that disables the send button, and an error from that
 * request resets the button early. A successful login passes the user id and token to the App
 * instance, opens MainActivity and closes this screen.
 */
package com.jalmedor.camera.auth

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.jalmedor.camera.App
import com.jalmedor.camera.MainActivity
import com.jalmedor.camera.R
import com.jalmedor.camera.WebActivity
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.bean.UserInfoBean
import com.jalmedor.camera.databinding.ActivityLoginBinding
import com.jalmedor.camera.net.ResultBean
import com.jalmedor.camera.utils.toRequestBody
import com.solrebex.toolslibrary.utils.PreferenceUtil
import com.solrebex.toolslibrary.utils.SpanUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.widget.dialog.TipDialog

/**
 * 登录页
 */
class LoginActivity : BaseActivity() {
    /**
     * Casts the base class's binding on first access, so it must not be read before the base class
     * has inflated the layout.
     */
    private val binding by lazy { basicBinding as ActivityLoginBinding }
    /**
     * Held so the countdown can be cancelled early by resetSendCodeButton and on destroy.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Guards startCountDown so a second timer cannot start while one is running.
     */
    private var isCountingDown = false
    private var isPrivacyDialogShowing = false
    /**
     * Preference key for the accepted-terms flag. Changing it makes every user see the dialog
     * again, because the old stored value is no longer read.
     */
    private val privacyKey: String = "privacy_agreed_v1"

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Views and listeners are set up before the privacy check, so the screen behind the dialog is
     * already usable.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        initView()
        initListener()
        checkPrivacyAgreement()
    }

    private fun initView() {
        binding.btnSendCode.isEnabled = true
        binding.btnLogin.isEnabled = true
        // The agreement state lives in isSelected, toggled by hand in initListener, and every gate
        // reads isSelected rather than a checked state.
        binding.cbAgreement.isSelected = false
    }

    private fun initListener() {
        binding.btnSendCode.setOnClickListener { sendVerificationCode() }
        binding.btnLogin.setOnClickListener { login() }
        binding.cbAgreement.setOnClickListener{
            binding.cbAgreement.isSelected = !binding.cbAgreement.isSelected
        }
        binding.tvServiceAgreement.setOnClickListener {
            WebActivity.show(this, "用户协议", "https://" + App.HOSTURL + "/files/service.html", 0)
        }
        binding.tvPrivacyPolicy.setOnClickListener {
            WebActivity.show(this, "隐私政策", "https://" + App.HOSTURL + "/files/private.html",  0)
        }
    }

    override fun liveDataListener() {
    }

    private fun checkPrivacyAgreement() {
        // The default of false means a fresh install, or cleared preferences, always gets the
        // dialog.
        val agreed = PreferenceUtil.getBoolean(privacyKey, false)
        if (!agreed) {
            showPrivacyDialog()
        }
    }

    private fun showPrivacyDialog() {
        // Stops a second dialog from stacking on top. The flag is cleared in onDismiss.
        if (isPrivacyDialogShowing) return
        isPrivacyDialogShowing = true
        TipDialog.newInstance("", "隐私保护提示", false, "同意并继续", "不同意并退出").setListener {
            onTextInit { buildPrivacyContent() }
            onSureClick { onPrivacyAgreed() }
            // Refusing closes the screen without writing the flag, so the dialog appears again on
            // the next launch.
            onCancelClick { finish() }
            onDismiss { isPrivacyDialogShowing = false }
        }.show(supportFragmentManager)
    }

    /**
     * Each setter after an append styles only the segment just appended. The two bracketed titles
     * therefore get the primary colour and a click span, while the surrounding text uses the tint
     * colour.
     */
    private fun buildPrivacyContent(): SpannableStringBuilder {
        return SpanUtils()
            .append("感谢您使用晴川！我们依据")
            .setForegroundColor(ContextCompat.getColor(this,com.jalmedor.basiclib.R.color.tintColor))
            .append("《用户协议》")
            .setForegroundColor(ContextCompat.getColor(this,R.color.primaryColor))
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.show(this@LoginActivity, "用户协议", "https://" + App.HOSTURL + "/files/service.html", 0)
                }

                // Turns the underline off and reapplies the primary colour, so the link look comes
                // from these values rather than the default link styling.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.primaryColor)
                }
            })
            .append("和")
            .setForegroundColor(ContextCompat.getColor(this,com.jalmedor.basiclib.R.color.tintColor))
            .append("《隐私政策》")
            .setForegroundColor(ContextCompat.getColor(this,R.color.primaryColor))
            .setUnderline()
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebActivity.show(this@LoginActivity, "隐私政策", "https://" + App.HOSTURL + "/files/private.html", 0)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.primaryColor)
                }
            })
            .append("为您提供账号注册、设备绑定、云端存储等服务。为保障核心功能，我们可能会申请网络、存储、相机、麦克风、通知等权限，用于账号安全校验、设备视频/语音、文件存储与消息提醒，未经同意不会默认开启。请您完整阅读并理解上述条款，您可随时在“个人中心-用户协议/隐私政策”再次查看。")
            .setForegroundColor(ContextCompat.getColor(this,com.jalmedor.basiclib.R.color.tintColor))
            .append("\n\n点击“同意并继续”即表示您已理解并同意相关内容；如选择拒绝，我们将无法继续提供服务并退出当前页面。")
            .setForegroundColor(ContextCompat.getColor(this,com.jalmedor.basiclib.R.color.tintColor))
            .create()
    }

    private fun onPrivacyAgreed() {
        // The flag is saved before the App-level initialisation runs, so later launches skip the
        // dialog.
        PreferenceUtil.putBoolean(privacyKey, true)
        App.instance.initFor()
    }

    /**
     * Checks run in this order: agreement, empty number, then format. The first failure shows its
     * toast and returns before the timer starts.
     */
    private fun sendVerificationCode() {
        val phoneNumber = binding.etPhone.text.toString().trim()

        if (!binding.cbAgreement.isSelected) {
            showToast("请阅读服务协议和隐私政策")
            return
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号码")
            return
        }

        if (!isValidPhoneNumber(phoneNumber)) {
            showToast("请输入正确的手机号码")
            return
        }

        // 开始倒计时
        startCountDown()

        // 发送验证码请求
        request<ResultBean<String>> {
            // The countdown has already started before this call returns, so the button stays
            // locked while the request is in flight. onError undoes the lock.
            requestApi {
                api.sendVerificationCode(phoneNumber)
            }
            onSuccess {
                showToast("验证码已发送")
            }
            onError { _, msgBean ->
                resetSendCodeButton()
                showToast(msgBean.errorMsg ?: "发送验证码失败")
            }
        }
    }

    /**
     * Checks run in a different order from sendVerificationCode: phone number, code present, code
     * length exactly 6, then agreement. Only the length of the code is checked, so "12ab56"
     * passes.
     */
    private fun login() {
        val phoneNumber = binding.etPhone.text.toString().trim()
        val verificationCode = binding.etVerificationCode.text.toString().trim()

        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号码")
            return
        }

        if (!isValidPhoneNumber(phoneNumber)) {
            showToast("请输入正确的手机号码")
            return
        }

        if (TextUtils.isEmpty(verificationCode)) {
            showToast("请输入验证码")
            return
        }

        if (verificationCode.length != 6) {
            showToast("验证码格式不正确")
            return
        }

        if (!binding.cbAgreement.isSelected) {
            showToast("请阅读服务协议和隐私政策")
            return
        }

        // 调用登录接口
        request<ResultBean<UserInfoBean>> {
            requestApi {
                // The body is a map with the keys phonenumber and code, converted by
                // toRequestBody.
                val params = mutableMapOf<String, String>()
                params["phonenumber"] = phoneNumber
                params["code"] = verificationCode
                api.phoneLogin(params.toRequestBody())
            }
            onSuccess {
                // If the response carries no data, nothing happens: there is no navigation and no
                // toast.
                data?.let { userInfo ->
                    App.instance.onUserLogin(userInfo.userId, userInfo.token)

                    // 登录成功，跳转到主页
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    // Finishing removes the login screen from the back stack, so pressing Back on
                    // the main screen does not return here.
                    finish()
                }
            }
            onError { _, msgBean ->
                showToast(msgBean.errorMsg ?: "登录失败")
            }
        }
    }

    private fun startCountDown() {
        if (isCountingDown) return

        isCountingDown = true
        binding.btnSendCode.isEnabled = false

        // Runs 60000 ms with a tick every 1000 ms. Integer division floors the seconds, so 59999
        // ms left displays "59s".
        countDownTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                binding.btnSendCode.text = "${seconds}s后重发"
            }

            override fun onFinish() {
                resetSendCodeButton()
            }
        }.start()
    }

    /**
     * Called by both the timer's onFinish and the send-code error path. Cancelling the timer and
     * setting it to null lets a new countdown start.
     */
    private fun resetSendCodeButton() {
        isCountingDown = false
        binding.btnSendCode.isEnabled = true
        binding.btnSendCode.text = "发送验证码"
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun isValidPhoneNumber(phoneNumber: String): Boolean {
        // Requires exactly 11 digits, with 1 first and 3 to 9 second. For example, 13912345678
        // matches, while 12912345678 and any 10-digit number do not.
        val pattern = "^1[3-9]\\d{9}$"
        return phoneNumber.matches(pattern.toRegex())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onTick from writing to the button after the activity is destroyed.
        countDownTimer?.cancel()
    }
}
