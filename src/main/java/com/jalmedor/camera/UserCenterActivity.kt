/*
 * Runs the user center screen: it shows the cache size and app version, opens web pages for the
 * agreement, privacy policy and help, checks the server for updates, clears the cache, logs out
 * and deletes the account. processLogic first fills in the cache size, then wires every click.
 * Clearing the cache, logging out and deleting the account each wait for the sure button of a
 * TipDialog before running. A successful account deletion reuses logout, so both paths end at a
 * fresh LoginActivity task.
 */
package com.jalmedor.camera

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.jalmedor.camera.auth.LoginActivity
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.bean.OtaUpdateInfo
import com.jalmedor.camera.databinding.ActivityUserCenterBinding
import com.jalmedor.camera.net.ResultBean
import com.solrebex.toolslibrary.utils.AppCacheUtils
import com.solrebex.toolslibrary.utils.FileUtilsKT
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.getAppVersionName
import com.solrebex.toolslibrary.widget.dialog.TipDialog

class UserCenterActivity : BaseActivity() {

    /**
     * The cast is deferred until first use; a layout other than activity_user_center would make it
     * throw ClassCastException here.
     */
    private val binding by lazy {
        basicBinding as ActivityUserCenterBinding
    }

    /**
     * Must stay in step with ActivityUserCenterBinding, which the binding cast above expects.
     */
    override fun getLayoutId()=R.layout.activity_user_center

    /**
     * The cache size is shown before the listeners are wired.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    override fun liveDataListener() {

    }

    private fun initView() {
        // 获取缓存大小
        updateCacheSize()
    }

    private fun initListener() {
        // 返回按钮
        binding.ivBack.setOnClickListener {
            finish()
        }

        // The label is the version name with a "v" prefix, so 1.2.0 shows as v1.2.0.
        binding.versionTV.text = "v"+getAppVersionName()

        binding.llUserAgreement.setOnClickListener {
            WebActivity.show(this,"用户协议","https://" + App.HOSTURL + "/files/service.html", 0)
        }

        binding.llPrivacyPolicy.setOnClickListener {
            WebActivity.show(this,"隐私政策","https://" + App.HOSTURL + "/files/private.html", 0)
        }

        // 检查更新
        binding.llCheckUpdate.setOnClickListener {
            checkForUpdate()
        }

        // 清除缓存
        binding.llClearCache.setOnClickListener {
            showClearCacheDialog()
        }

        // 意见反馈
        binding.llFeedback.setOnClickListener {
            FeedbackActivity.show(this)
        }

        // 帮助中心
        binding.llHelpCenter.setOnClickListener {
            WebActivity.show(this,"帮助中心","https://" + App.HOSTURL + "/files/help.html", 0)
        }

        // 注销账号
        binding.llDeleteAccount.setOnClickListener {
            showDeleteAccountDialog()
        }

        // 退出登录
        binding.btnLogout.setOnClickListener {
            showLogoutDialog()
        }
    }

    /**
     * Called at start and again after clearing. Any exception while measuring or formatting shows
     * "0.0B" instead of crashing the screen.
     */
    private fun updateCacheSize() {
        try {
            val cacheSize = AppCacheUtils.getTotalCacheSize(this)
            binding.tvCacheSize.text = FileUtilsKT.getFormatSize(cacheSize.toDouble())
        } catch (e: Exception) {
            binding.tvCacheSize.text = "0.0B"
        }
    }

    /**
     * Returns an empty string when the package is not found or its versionName is null. The result
     * is the version sent with the update check.
     */
    private fun getCurrentVersionName(): String {
        var versionName = ""
        try {
            val pm: PackageManager = packageManager
            // 获取指定包名的PackageInfo对象
            val packageInfo: PackageInfo = pm.getPackageInfo(packageName, 0)
            // 获取版本名
            val name = packageInfo.versionName
            Log.d("AppVersion", "Version Name: $name")
            if (name != null) {
                versionName = name
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // 包名未找到时返回空字符串
        }
        return versionName
    }
    private fun checkForUpdate() {
        update()
    }
    /**
     * When data is null, nothing happens and no toast is shown. When hasUpdate is true, the
     * version checker downloads from downloadUrl and names the APK after versionName, with the
     * version in the dialog title. Otherwise the user is told the app is current.
     */
    private fun update() {
        request<ResultBean<OtaUpdateInfo>> {
            requestApi {
                api.checkOtaUpdate(
                    "",
                    "mobile",
                    getCurrentVersionName()
                )
            }
            onSuccess {
                data?.let { updateInfo ->
                    if (updateInfo.hasUpdate) {
                        AllenVersionChecker
                            .getInstance()
                            .downloadOnly(
                                UIData.create()
                                    .setTitle("检测到新版本${updateInfo.versionName}")
                                    .setContent(updateInfo.updateDescription)
                                    .setDownloadUrl(updateInfo.downloadUrl))
                            .setDownloadUrl(updateInfo.downloadUrl)
                            .setApkName(updateInfo.versionName).executeMission(this@UserCenterActivity)
                    }else{
                        showToast("当前已是最新版本")
                    }
                }
            }
        }
    }

    /**
     * clearCache runs only from the sure button; dismissing the dialog leaves the cache untouched.
     */
    private fun showClearCacheDialog() {
        TipDialog.newInstance(
            content = "确定要清除所有缓存数据吗？",
            title = "清除缓存"
        ).apply {
            setListener {
                onSureClick {
                    clearCache()
                }
            }
        }.show(supportFragmentManager)
    }

    /**
     * The size is recomputed after clearing, so the label shows whatever remains. If clearing
     * throws, only the failure toast appears and the label keeps its old value.
     */
    private fun clearCache() {
        try {
            AppCacheUtils.clearAllCache(this)
            updateCacheSize()
            showToast("缓存清除成功")
        } catch (e: Exception) {
            showToast("缓存清除失败")
        }
    }

    private fun showLogoutDialog() {
        TipDialog.newInstance(
            content = "确定要退出登录吗？",
            title = "退出登录"
        ).apply {
            setListener {
                onSureClick {
                    logout()
                }
            }
        }.show(supportFragmentManager)
    }

    /**
     * Login info is cleared before LoginActivity starts.
     */
    private fun logout() {
        // 清除登录信息
        App.instance.onUserLogout()
        
        // 跳转到登录页面
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the login screen
        // cannot return to this screen or to earlier ones.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    private fun showDeleteAccountDialog() {
        TipDialog.newInstance(
            content = "确定要删除账号吗？删除后将无法恢复！",
            title = "删除账号"
        ).apply {
            setListener {
                onSureClick {
                    deleteAccount()
                }
            }
        }.show(supportFragmentManager)
    }

    /**
     * On success the toast is shown and then logout runs. On error the server's errorMsg is shown
     * and the user stays logged in.
     */
    private fun deleteAccount() {
        request<ResultBean<String>> {
            requestApi {
                api.deleteAccount()
            }
            onSuccess {
                showToast("账号删除成功")
                logout()
            }
            onError { _, msgBean ->
                showToast("删除账号失败: ${msgBean.errorMsg}")
            }
        }
    }

    /**
     * Content is drawn under the status bar, which is made transparent so the layout shows through
     * it.
     */
    override fun setStatusBar() {
        // 内容延伸到透明状态栏下
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
