/*
 * Lets a device owner see who the device is shared with, create a share code and revoke individual
 * shares. processLogic reads the device id and name from the intent, stops early if the id is
 * missing, then wires the views and loads the share list from the server. Creating a code goes
 * server code, then a locally built ShareCodeData payload, encryption, the clipboard and the
 * system share chooser. Removing a user goes adapter callback, confirmation dialog, server call,
 * then local row removal and a visibility refresh. Every request reads deviceUniqueId, so it must
 * be set before any of them run.
 */
package com.jalmedor.camera

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalmedor.camera.adapter.ShareUserListAdapter
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.bean.DeviceShareBinding
import com.jalmedor.camera.bean.RemoveShareRequest
import com.jalmedor.camera.bean.ShareCodeRequest
import com.jalmedor.camera.databinding.ActivityDeviceShareManageBinding
import com.jalmedor.camera.net.ResultBean
import com.jalmedor.camera.utils.ShareCodeUtils
import com.jalmedor.camera.utils.getUserId as storedUserId
import com.solrebex.toolslibrary.utils.ClipboardUtils
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.widget.dialog.TipDialog

class DeviceShareManageActivity : BaseActivity() {

    /**
     * Casts the base class's binding; being lazy, the cast happens on first use in initView, not
     * at construction.
     */
    private val binding: ActivityDeviceShareManageBinding by lazy {
        basicBinding as ActivityDeviceShareManageBinding
    }

    /**
     * Starts empty; loadShareList replaces its contents and removeShareUser removes rows, so it
     * holds the rows the screen shows.
     */
    private val shareUserAdapter: ShareUserListAdapter by lazy {
        ShareUserListAdapter(mutableListOf())
    }

    /**
     * Stays empty only if the intent lacks the extra, in which case processLogic finishes before
     * any request uses it.
     */
    private var deviceUniqueId: String = ""
    private var deviceName: String = ""

    override fun getLayoutId(): Int = R.layout.activity_device_share_manage

    override fun processLogic(savedInstanceState: Bundle?) {
        // A missing extra becomes an empty string, so the check below covers both a missing and an
        // empty id.
        deviceUniqueId = intent.getStringExtra("deviceUniqueId") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""

        if (deviceUniqueId.isEmpty()) {
            showToast("设备信息错误")
            // The return matters: without it the views would be wired and a list request sent for
            // an empty id.
            finish()
            return
        }

        initView()
        initListener()
        loadShareList()
    }

    private fun initView() {
        binding.rvShareUsers.apply {
            layoutManager = LinearLayoutManager(this@DeviceShareManageActivity)
            adapter = shareUserAdapter
        }
    }

    private fun initListener() {
        // The title action and the button both call generateShareCode, so each tap sends its own
        // request and yields a new code.
        setTopTitle("分享管理", rightText = "分享设备") {
            generateShareCode()
        }

        binding.btnGenerateShareCode.setOnClickListener {
            generateShareCode()
        }

        shareUserAdapter.setOnShareUserActionListener(object :
            ShareUserListAdapter.OnShareUserActionListener {
            override fun onRemoveUser(shareBinding: DeviceShareBinding, position: Int) {
                showRemoveUserDialog(shareBinding, position)
            }
        })
    }

    override fun liveDataListener() {}

    private fun loadShareList() {
        request<ResultBean<List<DeviceShareBinding>>> {
            requestApi {
                api.getDeviceShareList(deviceUniqueId)
            }
            onSuccess {
                // Null data is treated like an empty list, clearing any earlier rows and showing
                // the empty hint.
                data?.let { shareList ->
                    shareUserAdapter.replaceData(shareList)
                    updateShareListVisibility(shareList.isNotEmpty())
                } ?: run {
                    shareUserAdapter.replaceData(emptyList())
                    updateShareListVisibility(false)
                }
            }
            onError { throwable, msgBean ->
                showToast(msgBean.errorMsg ?: "加载分享列表失败")
                updateShareListVisibility(false)
            }
        }
    }

    /**
     * Exactly one of the list and the empty hint is visible after each call.
     */
    private fun updateShareListVisibility(hasData: Boolean) {
        if (hasData) {
            binding.rvShareUsers.show()
            binding.tvEmptyHint.hide()
        } else {
            binding.rvShareUsers.hide()
            binding.tvEmptyHint.show()
        }
    }

    private fun generateShareCode() {
        request<ResultBean<String>> {
            requestApi {
                api.createShareCode(ShareCodeRequest(deviceUniqueId, 2, 30, "分享"))
            }
            onSuccess {
                // A success with null data does nothing, with no toast.
                data?.let { shareCode ->
                    handleShareCodeGenerated(shareCode)
                }
            }
            onError { throwable, msgBean ->
                showToast(msgBean.errorMsg ?: "生成分享码失败")
            }
        }
    }

    /**
     * The expiry is creation time plus 30 * 60 * 1000 = 1,800,000 ms, and ownerUserName is filled
     * from the stored user id.
     */
    private fun handleShareCodeGenerated(shareCode: String) {
        // The share code is valid for 30 minutes
        val shareData = ShareCodeUtils.ShareCodeData(
            shareCode = shareCode,
            deviceUniqueId = deviceUniqueId,
            deviceName = deviceName,
            ownerUserName = storedUserId(),
            sharePermission = 2,
            shareRemark = "临时分享",
            createTime = System.currentTimeMillis(),
            expireTime = System.currentTimeMillis() + 30 * 60 * 1000
        )

        val encryptedCode = ShareCodeUtils.encryptShareCode(shareData)

        // A null result means encryption failed, so nothing is copied or shared.
        if (encryptedCode != null) {
            // The clipboard gets only the encrypted code, while the chooser gets the full text
            // built around it.
            ClipboardUtils.copyText(encryptedCode)

            val shareText = ShareCodeUtils.generateShareText(shareData, encryptedCode)

            showToast("分享码已复制到粘贴板")

            showSystemShare(shareText)
        } else {
            showToast("分享码加密失败")
        }
    }

    private fun showSystemShare(shareText: String) {
        // Any exception from starting the chooser is logged and shown as a toast instead of
        // escaping.
        try {
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
                putExtra(Intent.EXTRA_SUBJECT, "晴川设备分享")
            }

            val chooserIntent = Intent.createChooser(shareIntent, "分享设备")
            startActivity(chooserIntent)

        } catch (e: Exception) {
            LogUtils.e(e, "启动系统分享失败")
            showToast("启动分享失败")
        }
    }

    private fun showRemoveUserDialog(shareBinding: DeviceShareBinding, position: Int) {
        // The server call runs only from the confirm button; dismissing the dialog leaves the
        // share in place.
        TipDialog.newInstance(
            "确认移除用户 ${shareBinding.sharedUserName} 的设备分享权限？",
            "移除分享",
            sureText = "确认移除"
        ).setListener {
            onSureClick {
                removeShareUser(shareBinding, position)
            }
        }.show(supportFragmentManager)
    }

    private fun removeShareUser(shareBinding: DeviceShareBinding, position: Int) {
        request<ResultBean<String>> {
            requestApi {
                api.removeShare(RemoveShareRequest(shareBinding.sharedUserId, deviceUniqueId))
            }
            onSuccess {
                // Removes by the position captured when the row was tapped; visibility then
                // follows what remains, so removing the only row shows the empty hint.
                shareUserAdapter.remove(position)

                showToast("移除分享成功")

                updateShareListVisibility(shareUserAdapter.mItems.isNotEmpty())
            }
            onError { throwable, msgBean ->
                showToast(msgBean.errorMsg ?: "移除分享失败")
            }
        }
    }
}
