/*
 * Main screen that lists the devices the user can reach and routes each device action (open, call,
 * album, share, rename, unbind, unshare) to another screen or to a confirmed server request.
 * processLogic sets up the list and listeners, runs the app update check and asks for notification
 * permission. The device list itself is loaded in onResume, so it reloads each time the screen
 * returns. Each onResume also queues a clipboard check for a share code after one second and
 * starts the keep-alive service after five seconds. Adding a new device first needs Bluetooth
 * switched on and the scan permissions granted before DeviceSearchActivity opens.
 */
package com.jalmedor.camera

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jalmedor.camera.adapter.DeviceListAdapter
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.bean.DeviceWithShareInfo
import com.jalmedor.camera.bean.ShareCodeBindRequest
import com.jalmedor.camera.databinding.ActivityMainBinding
import com.jalmedor.camera.device.DeviceSearchActivity
import com.jalmedor.camera.utils.DevicePreviewCache
import com.jalmedor.camera.utils.ShareCodeUtils
import com.jalmedor.camera.utils.getUserId as storedUserId
import com.jalmedor.camera.widget.RenameDeviceDialog
import com.solrebex.toolslibrary.utils.ClipboardUtils
import com.solrebex.toolslibrary.utils.IntentBuilder
import com.solrebex.toolslibrary.utils.LogUtils
import com.solrebex.toolslibrary.utils.showToast
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.widget.dialog.ListDialogInstance
import com.solrebex.toolslibrary.widget.dialog.TipDialog

class MainActivity : BaseActivity(){
    /**
     * The cast assumes basicBinding holds the binding for the layout returned by getLayoutId; lazy
     * delays the cast until its first use in initView.
     */
    private val binding by lazy { basicBinding as ActivityMainBinding }
    /**
     * Starts with an empty list; loadDevices fills it with replaceData, and the rename, delete and
     * unshare handlers change single rows.
     */
    private val deviceAdapter by lazy { DeviceListAdapter(mutableListOf()) }

    // 绑定设备所需权限
    private val REQUIRED_PERMISSIONS = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // On Android 12 (S) and later, Bluetooth scan and connect are runtime permissions and are
        // requested along with both location permissions.
        arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    } else {
        // Below Android 12, only the two location permissions are requested for device discovery.
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
    }

    override fun liveDataListener() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Runs once per creation. The update check starts from initView, and the device list is not
     * loaded here because onResume loads it.
     */
    override fun processLogic(savedInstanceState: Bundle?) {
        initView()
        initListener()
        checkAndRequestNotificationPermission()
    }

    /**
     * 检查并请求通知权限
     */
    private fun checkAndRequestNotificationPermission() {
        // Returns early when the permission is already granted, so the explanation dialog only
        // appears when the permission is missing.
        if (XXPermissions.isGrantedPermissions(this, Manifest.permission.POST_NOTIFICATIONS)) {
            // 已有权限
            return
        }
        
        // The system request is only made after the user confirms this explanation dialog.
        var dialog = TipDialog.newInstance("为了及时接收设备来电通知和重要消息提醒，需要开启通知权限", "开启通知权限", false, "去开启")
            .setListener {
                onSureClick {
                    requestNotificationPermission()
                }
            }
        dialog.show(supportFragmentManager)
    }

    /**
     * 请求通知权限
     */
    private fun requestNotificationPermission() {
        XXPermissions.with(this)
            .permission(Manifest.permission.POST_NOTIFICATIONS)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    // The toast needs every requested permission, but the keep-alive service below
                    // starts whenever onGranted is called.
                    if (allGranted) {
                        showToast("通知权限已开启")
                    }
                    // 启动保活服务
                    App.instance.startKeepAliveService()
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    // When the user chose not to be asked again, the system prompt can no longer
                    // appear, so the app settings page opens for the denied permissions instead.
                    if (doNotAskAgain) {
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        XXPermissions.startPermissionActivity(this@MainActivity, permissions)
                    } else {
                        showToast("未开启通知权限，将无法接收来电通知")
                    }
                }
            })
    }





    /**
     * Logs the picked paths after the base class has handled them; an empty list returns straight
     * away.
     */
    override fun picturePickComplete(list: MutableList<String>, idtag: String?) {
        super.picturePickComplete(list, idtag)
        LogUtils.e("list",list)
        if (list.isEmpty()) {
            return
        }
    }

    private fun initView() {
        binding.swipeRefresh.setColorSchemeResources(
            R.color.colorPrimary,
            R.color.colorAccent
        )
        binding.rvDevices.run {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = deviceAdapter
        }
        // The update check runs once, when the screen is created; it is not repeated on resume.
        update()

    }

    private fun update(){
        request {
            requestApi {
                // Sends the app's current versionName from getCurrentVersionName so the server can
                // decide whether hasUpdate is true.
                api.checkOtaUpdate(deviceId = "", deviceType = "mobile",currentVersion = getCurrentVersionName())
            }
            onSuccess {
                val updateInfo = data
                // A success with no data ends quietly and shows no dialog.
                if(updateInfo==null){
                    return@onSuccess
                }
                if(updateInfo.hasUpdate){

                    // Shows a download dialog with the version title, description and URL. The URL
                    // is also set on the builder, the APK is named after versionName, and
                    // executeMission starts the flow from this activity.
                    AllenVersionChecker.getInstance()
                            .downloadOnly(
                                UIData.create()
                                    .setTitle("检测到新版本" + updateInfo.versionName)
                                    .setContent(updateInfo.updateDescription)
                                    .setDownloadUrl(updateInfo.downloadUrl)
                            ).setDownloadUrl(updateInfo.downloadUrl) // 与 UIData 一致
                            .setApkName(updateInfo.versionName) // 可自定义 apk 名称
                            .executeMission(this@MainActivity)

                }
            }
        }
    }

    private fun getCurrentVersionName(): String {
        return try {
            // Falls back to "1.0.0" when packageManager, the package info or versionName is null,
            // or when the package is not found.
            packageManager?.getPackageInfo(packageName ?: "", 0)?.versionName ?: "1.0.0"
        } catch (e: PackageManager.NameNotFoundException) {
            "1.0.0"
        }
    }

    private fun initListener() {
        binding.swipeRefresh.setOnRefreshListener {
            // Pull-to-refresh uses the same loader as onResume.
            loadDevices()
        }

        binding.addIv.setOnClickListener {
            // The add button and the empty view both go through toBind, so both apply the
            // Bluetooth and permission checks.
            toBind()
        }
        binding.mineIv.setOnClickListener {
            IntentBuilder(this, UserCenterActivity::class.java).launch()
        }
        binding.mainEmpty.setOnClickListener {
            toBind()
        }

        deviceAdapter.setOnDeviceActionListener(object : DeviceListAdapter.OnDeviceActionListener {
            override fun onDeviceClick(device: DeviceWithShareInfo, position: Int) {
                IntentBuilder(this@MainActivity, MonitoringActivityNew::class.java).apply {
                    put("deviceId", device.device.deviceId)
                    // Passes the negated row id as an Int, for example id 42 becomes -42; the
                    // positive id is also passed as a string under "id".
                    put("deviceUid", -device.device.id.toInt())
                    put("deviceName", device.device.deviceName)
                    put("id",device.device.id.toString())
                }.launch()
            }

            override fun onMoreClick(device: DeviceWithShareInfo, dataPosition: Int) {
                // Owners get two items, rename at index 0 and unbind at index 1; other users get
                // only unshare at index 0. Both branches give a ListDialogInstance to the click
                // handler below.
                var dialog=device.owner.let { var list= mutableListOf("重命名","解除绑定")
                    if (device.owner){
                        ListDialogInstance(list)
                    }else{
                        list= mutableListOf("解除分享")
                        ListDialogInstance(list)

                    }
                }.setListItemClick { position,value->
                    if (device.owner && position==0 ){
                        // The click handler checks ownership together with the index, because
                        // index 0 means rename for owners and unshare for everyone else.
                        showRenameDialog(device, dataPosition)
                    }else if (device.owner&& position==1 ){

                    //解除绑定
                        var dialog= TipDialog.newInstance("是否确认与此设备解绑","提示").setListener {
                            onSureClick {
                                // Unbinding only runs after the user confirms; deleteDevice then
                                // removes the row at the position given to onMoreClick.
                                deleteDevice(device, dataPosition)
                            }
                        }
                        dialog.show(supportFragmentManager)
                    }else if (device.owner==false && position==0) {
                        //解除分享
                        var dialog= TipDialog.newInstance("是否确认解除此设备分享","提示").setListener {
                            onSureClick {
                                // A user who does not own the device can only drop their own
                                // share, which goes through unbindSharedDevice.
                                unbindSharedDevice(device, dataPosition)
                            }
                        }
                        dialog.show(supportFragmentManager)
                    }
                }
                dialog.show(supportFragmentManager)
            }

            override fun onShareClick(device: DeviceWithShareInfo, position: Int) {

                IntentBuilder(this@MainActivity, DeviceShareManageActivity::class.java).apply {
                    // The share manager gets the device id under the key "deviceUniqueId", not
                    // "deviceId".
                    put("deviceUniqueId", device.device.deviceId)
                    put("deviceName", device.device.deviceName)
                }.launch()
            }

            override fun onHideShareClick(device: DeviceWithShareInfo, position: Int) {
                var dialog= TipDialog.newInstance("是否确认解除此设备分享","提示").setListener {
                    onSureClick {
                        unbindSharedDevice(device, position)
                    }
                }
                dialog.show(supportFragmentManager)
            }

            override fun onCallClick(device: DeviceWithShareInfo, position: Int) {
                IntentBuilder(this@MainActivity, MonitoringActivityNew::class.java).apply {
                    put("deviceId", device.device.deviceId)
                    put("deviceName", device.device.deviceName)
                    // Opens the same screen as a row click, but adds enterMode "calling" and does
                    // not send the "id" extra.
                    put("enterMode", "calling")
                    put("deviceUid", -device.device.id.toInt())
                }.launch()
            }

            override fun onAlbumClick(device: DeviceWithShareInfo, position: Int) {

                IntentBuilder(this@MainActivity, DeviceAlbumActivity::class.java).apply {
                    put("deviceId", device.device.deviceId)
                    put("deviceName", device.device.deviceName)
                }.launch()
            }
        })
    }
    // 绑定设备权限
    private fun toBind(){
        // Bluetooth must be on before any permission request. Otherwise the settings dialog shows
        // and this call ends, so the user has to tap add again.
        if (!isBluetoothEnabled()) {
            showEnableBluetoothDialog()
            return
        }

        XXPermissions.with(this)
            .permission(*REQUIRED_PERMISSIONS)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {

                    if (allGranted) {
                        // Device search opens only when every permission in REQUIRED_PERMISSIONS
                        // was granted.
                        IntentBuilder(this@MainActivity, DeviceSearchActivity::class.java).launch()
                    } else {
                        var dialog= TipDialog.newInstance("获取部分权限成功，但部分权限未正常授予", "提示",false,
                            "授权").setListener {
                            onSureClick {
                                // On a partial grant, the settings page opens with the list this
                                // callback received.
                                XXPermissions.startPermissionActivity(this@MainActivity, permissions)
                            }
                        }
                        dialog.show(supportFragmentManager)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        // 如果是被永久拒绝就跳转到应用权限系统设置页面
                        var dialog= TipDialog.newInstance("蓝牙权限获取失败,请手动开启", "提示",false,"开启").setListener {
                            onSureClick {
                                XXPermissions.startPermissionActivity(this@MainActivity, permissions)
                            }
                        }
                        dialog.show(supportFragmentManager)
                    } else {
                        showToast("获取蓝牙权限失败")
                    }
                }
            })
    }

    private fun isBluetoothEnabled(): Boolean {
        // bluetoothManager.adapter is null on hardware without Bluetooth, and that case counts as
        // not enabled.
        val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled
    }

    private fun showEnableBluetoothDialog() {
        var dialog=TipDialog.newInstance("检测到手机蓝牙未开启，请先开启蓝牙功能", "蓝牙未开启", false, "去开启").setListener {
            onSureClick {
                startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
            }
        }
        dialog.show(supportFragmentManager)
    }




    private fun loadDevices() {
        // The spinner is turned on here and turned off in both onSuccess and onError, so it stops
        // whichever way the request ends.
        binding.run {         swipeRefresh.isRefreshing = true
            request {
                requestApi {
                    api.getAllAccessibleDevices()
                }
                onSuccess {
                    swipeRefresh.isRefreshing = false
                    val accessibleDevices = data
                    if (accessibleDevices != null) {
                        // 加载本地缓存的预览图路径
                        accessibleDevices.forEach { deviceWithShare ->
                            val deviceId = deviceWithShare.device.deviceId
                            // Each device gets its locally cached preview path. A missing entry
                            // becomes an empty string, so cachedPreviewPath is never set to null
                            // here.
                            val cachedPath = DevicePreviewCache.getDevicePreviewPath(this@MainActivity, deviceId)
                            deviceWithShare.device.cachedPreviewPath = cachedPath ?: ""
                        }
                        
                        deviceAdapter.replaceData(accessibleDevices)
                        // The RecyclerView is hidden whenever the new list is empty.
                        if (accessibleDevices.isEmpty()) {
                            rvDevices.hide()
                        } else {
                            rvDevices.show()
                        }
                    } else {
                        // Null data is handled like an empty result: the rows are cleared and the
                        // list is hidden.
                        deviceAdapter.replaceData(emptyList())
                        rvDevices.hide()
                    }
                }
                onError { error, msg ->
                    swipeRefresh.isRefreshing = false
                    // The error and initial-empty flags are set before the list is cleared, so the
                    // adapter already has them when replaceData runs.
                    deviceAdapter.setError(true)
                    deviceAdapter.setInitEmpty(false)
                    deviceAdapter.replaceData(emptyList())
                    // Shows the server message when there is one, otherwise a generic load failure
                    // message.
                    showToast(msg.errorMsg ?: "加载设备列表失败")
                }
                
            }
        }

    }

    private fun showRenameDialog(device: DeviceWithShareInfo, position: Int) {
        // The dialog starts with the current name; renameDevice only runs when the user confirms.
        RenameDeviceDialog.newInstance(device.device.deviceName)
            .setListener {
                onConfirmClick { newName ->
                    renameDevice(device, newName, position)
                }
            }
            .show(supportFragmentManager)
    }

    private fun renameDevice(device: DeviceWithShareInfo, newName: String, position: Int) {
        request {
            requestApi {
                api.updateDeviceName(device.device.deviceId, newName)
            }
            onSuccess {
                // 更新本地设备名
                device.device.deviceName = newName
                // The name in the local model changes only after the server succeeds, and only
                // that row is redrawn, with no reload.
                deviceAdapter.notifyItemChanged(position)
                showToast("设备重命名成功")
            }
        }
    }

    private fun deleteDevice(device: DeviceWithShareInfo, position: Int) {

        request {
            requestApi {
                api.deleteDevice(device.device.deviceId)
            }
            onSuccess {
                // Removes the row at the position captured when the menu opened, then hides the
                // list if it was the last row.
                deviceAdapter.remove(position)
                if (deviceAdapter.mItems.isEmpty()) binding.rvDevices.hide()
                showToast("设备删除成功")
            }

        }
    }

    /**
     * 解除绑定分享的设备
     */
    private fun unbindSharedDevice(device: DeviceWithShareInfo, position: Int) {

        request {
            requestApi {
                api.unbindShared(device.device.deviceId)
            }
            onSuccess {
                // Updates the list the same way as deleteDevice, but calls the unshare endpoint,
                // which is meant for devices the user does not own.
                deviceAdapter.remove(position)
                if (deviceAdapter.mItems.isEmpty()) binding.rvDevices.hide()
                showToast("解除分享成功")
            }
        }
    }

    override fun setStatusBar() {
        // Lets the layout draw behind a transparent status bar; the stable flag keeps insets from
        // shifting when system bars change.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    override fun onResume() {
        super.onResume()
        // This is the first device load after creation as well as the refresh on every return to
        // the screen.
        loadDevices()
        
        // 检查粘贴板中是否有分享码（延迟一秒）
        binding.swipeRefresh.postDelayed({
            // Posted on the swipeRefresh view's handler with a 1000 ms delay. Each onResume posts
            // a new clipboard check.
            checkClipboardForShareCode()
        }, 1000)
        
        // 启动保活服务
        binding.swipeRefresh.postDelayed({
            // Starts the keep-alive service 5000 ms after each resume, whether or not the
            // notification permission was granted.
            App.instance.startKeepAliveService()
        }, 5000)

    }
    
    /**
     * 检查粘贴板中是否有分享码
     */
    private fun checkClipboardForShareCode() {
        try {
            // 获取粘贴板内容
            val clipboardText = ClipboardUtils.getText()?.toString()
            // A null or empty clipboard ends the check straight away.
            if (clipboardText.isNullOrEmpty()) {
                return
            }
            
            LogUtils.d("检测到粘贴板内容长度: ${clipboardText.length}")

            // Returns null when the text is not a valid share code, and that case only writes a
            // log line.
            val shareCodeData = ShareCodeUtils.smartDecryptShareCode(clipboardText)

            if (shareCodeData != null) {
                LogUtils.d("检测到有效分享码: ${shareCodeData.deviceName}")
                // The bind dialog is skipped when the code's ownerUserName equals the stored user
                // id.
                if (shareCodeData.ownerUserName!= storedUserId()){
                    showShareCodeBindDialog(shareCodeData, clipboardText)
                }
            } else {
                LogUtils.d("粘贴板内容不包含有效的分享码")
            }
            
        } catch (e: Exception) {
            // Any exception while reading or decoding the clipboard is logged and not shown to the
            // user.
            LogUtils.e(e, "检测粘贴板分享码失败")
        }
    }
    
    /**
     * 显示分享码绑定弹窗
     */
    private fun showShareCodeBindDialog(shareCodeData: ShareCodeUtils.ShareCodeData, encryptedCode: String) {
        // trimIndent removes the shared leading indentation but keeps the blank line between the
        // heading and the device name.
        val message = """
            检测到设备分享码
            
            设备名称：${shareCodeData.deviceName}
            是否绑定此设备？
        """.trimIndent()

        var dialog=TipDialog.newInstance(message, "设备分享",false,"绑定设备")
            .setListener {
                onSureClick {
                    // Only the decoded shareCode is sent to the server.
                    bindDeviceByShareCode(shareCodeData.shareCode, encryptedCode)
                }
            }
        dialog.show(supportFragmentManager)
    }
    
    /**
     * 通过分享码绑定设备
     */
    private fun bindDeviceByShareCode(shareCode: String, encryptedCode: String) {
        request {
            requestApi {
                api.bindByShareCode(ShareCodeBindRequest(shareCode = shareCode))
            }
            onSuccess {
                // 清空粘贴板
                ClipboardUtils.copyText("")
                showToast("设备绑定成功")
                // 刷新设备列表
                binding.swipeRefresh.postDelayed({
                    loadDevices()
                }, 500)
            }
            onError { e, msg ->
                showToast(msg.errorMsg ?: "设备绑定失败")
            }
        }
    }

    /**
     * 获取权限描述
     */
    private fun getPermissionDescription(permission: Int): String {
        // Maps level 1 to view-only and level 2 to view plus control; any other value gets the
        // unknown-permission label.
        return when (permission) {
            1 -> "仅查看"
            2 -> "查看+控制"
            else -> "未知权限"
        }
    }
}
