/*
 * Collects a WiFi network and password for the Bluetooth device passed in the "deviceInfo" extra,
 * then provisions it. startConfig opens a BleWifiConfigManager session; onDeviceIdRead requests an
 * activation code from the server, and a successful reply is written to the device together with
 * the SSID, password and security type. Status notifications from the device then drive
 * handleDeviceStatus, which opens the success screen or ends the attempt. The configuring flag
 * gates all of this: it blocks a second start and any network change during a run, and late
 * callbacks, server replies and statuses are ignored once it is false. Both configFailed and the
 * success branch clear it and disconnect.
 */
package com.jalmedor.camera.wifi

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.camera.R
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.net.ResultBean
import com.jalmedor.camera.device.BindingSuccessActivity
import com.jalmedor.camera.device.manager.BleWifiConfigManager
import com.jalmedor.camera.device.model.BluetoothDeviceInfo
import com.jalmedor.camera.wifi.adapter.WifiNetworkAdapter
import com.jalmedor.camera.wifi.model.WifiNetworkInfo
import com.solrebex.toolslibrary.bluetooth.BluetoothConstants
import com.solrebex.toolslibrary.bluetooth.BluetoothConstants.StatusCode
import com.solrebex.toolslibrary.bluetooth.DeviceStatusResponse
import com.solrebex.toolslibrary.bluetooth.WifiConfigData
import com.solrebex.toolslibrary.net.ViewLoadingStatus
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.showToast

/**
 * WiFi配置页面：选择网络、输入密码，经蓝牙把WiFi配置和激活码发给设备，并显示设备上报的状态
 */
class WifiSetupActivity : BaseActivity() {

    companion object {
        /** 表示配网失败、流程结束的状态码 */
        val FAILURE_CODES = setOf(
            StatusCode.WIFI_FAILED,
            StatusCode.DEVICE_REGISTER_FAILED,
            StatusCode.BINDING_FAILED,
            StatusCode.BINDING_TIMEOUT,
            StatusCode.NETWORK_ERROR,
            StatusCode.PERMISSION_DENIED,
            StatusCode.UNKNOWN_ERROR
        )
    }

    private lateinit var tvDeviceName: TextView
    private lateinit var tvCurrentWifi: TextView
    private lateinit var etWifiPassword: EditText
    private lateinit var btnTogglePassword: ImageView
    private lateinit var btnConfirm: TextView
    private lateinit var llLoading: LinearLayout
    private lateinit var progressLoading: ProgressBar
    private lateinit var tvConnectionStatus: TextView

    private lateinit var deviceInfo: BluetoothDeviceInfo
    private lateinit var wifiManager: WifiManager
    private lateinit var configManager: BleWifiConfigManager

    /**
     * Null until the user picks a network or the phone's current WiFi is found in the scan
     * results; startConfig refuses to run while it is null.
     */
    private var selectedNetwork: WifiNetworkInfo? = null
    /**
     * Reset at each start so an id from an earlier attempt is never passed to the success screen.
     */
    private var deviceId: String? = null
    private var passwordVisible = false
    /**
     * True from startConfig until success or configFailed.
     */
    private var configuring = false

    override fun getLayoutId(): Int = R.layout.activity_wifi_setup

    // 布局没有生成的binding类，用findViewById
    override fun openDataBinding(): Boolean = false

    override fun processLogic(savedInstanceState: Bundle?) {
        @Suppress("DEPRECATION")
        val device = intent.getParcelableExtra<BluetoothDeviceInfo>("deviceInfo")
        // With no device there is nothing to configure, so the screen closes at once and its
        // lateinit fields stay unset, which onDestroy allows for.
        if (device == null) {
            finish()
            return
        }
        deviceInfo = device

        setTopTitle("配置WiFi")
        tvDeviceName = findViewById(R.id.tv_device_name)
        tvCurrentWifi = findViewById(R.id.tv_current_wifi)
        etWifiPassword = findViewById(R.id.et_wifi_password)
        btnTogglePassword = findViewById(R.id.btn_toggle_password)
        btnConfirm = findViewById(R.id.btn_confirm)
        llLoading = findViewById(R.id.ll_loading)
        progressLoading = findViewById(R.id.progress_loading)
        tvConnectionStatus = findViewById(R.id.tv_connection_status)

        tvDeviceName.text = deviceInfo.name
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        configManager = BleWifiConfigManager(this)

        // Requests a fresh scan, but loadNetworks reads whatever results the system holds at that
        // moment, so the first selection may use older results.
        @Suppress("DEPRECATION")
        wifiManager.startScan()
        selectCurrentWifi()

        tvCurrentWifi.setOnClickListener { if (!configuring) showNetworkDialog() }
        btnTogglePassword.setOnClickListener { togglePassword() }
        btnConfirm.setOnClickListener { startConfig() }
    }

    /**
     * 附近的WiFi网络：同名只留信号最强的一个，按信号强弱排序
     */
    @SuppressLint("MissingPermission")
    private fun loadNetworks(): List<WifiNetworkInfo> {
        // Entries with an empty SSID are dropped. For example, results A at -70, A at -50 and B at
        // -60 become A at -50 followed by B at -60, since the stronger level comes first.
        return wifiManager.scanResults.orEmpty()
            .filter { !it.SSID.isNullOrEmpty() }
            .groupBy { it.SSID }
            .map { (ssid, results) ->
                val best = results.maxBy { it.level }
                WifiNetworkInfo(ssid, securityOf(best), best.level)
            }
            .sortedByDescending { it.level }
    }

    private fun securityOf(result: ScanResult): String {
        val capabilities = result.capabilities ?: ""
        return when {
            // The first match wins, checked from strongest to weakest, so "WPA2" strings never
            // fall through to plain "WPA". With no match the network counts as OPEN, which lets
            // startConfig accept an empty password.
            capabilities.contains("SAE") || capabilities.contains("WPA3") -> "WPA3"
            capabilities.contains("RSN") || capabilities.contains("WPA2") -> "WPA2"
            capabilities.contains("WPA") -> "WPA"
            capabilities.contains("WEP") -> "WEP"
            else -> "OPEN"
        }
    }

    // 手机当前连接的WiFi在附近网络中时，默认选中它
    private fun selectCurrentWifi() {
        @Suppress("DEPRECATION")
        val current = wifiManager.connectionInfo?.ssid?.removeSurrounding("\"") ?: return
        loadNetworks().firstOrNull { it.ssid == current }?.let { selectNetwork(it) }
    }

    private fun selectNetwork(network: WifiNetworkInfo) {
        selectedNetwork = network
        tvCurrentWifi.text = network.ssid
    }

    private fun showNetworkDialog() {
        val networks = loadNetworks()
        if (networks.isEmpty()) {
            showToast("未搜索到WiFi网络")
            return
        }
        // The dialog is built before the adapter so the item click can dismiss it.
        val recyclerView = RecyclerView(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val dialog = AlertDialog.Builder(this)
            .setTitle("选择WiFi网络")
            .setView(recyclerView)
            .setNegativeButton("取消", null)
            .create()
        recyclerView.adapter = WifiNetworkAdapter(networks) { network ->
            selectNetwork(network)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun togglePassword() {
        passwordVisible = !passwordVisible
        etWifiPassword.inputType = if (passwordVisible) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        // Puts the cursor back at the end of the text after the input type change.
        etWifiPassword.setSelection(etWifiPassword.text.length)
        btnTogglePassword.isSelected = passwordVisible
        btnTogglePassword.alpha = if (passwordVisible) 1f else 0.5f
        btnTogglePassword.contentDescription = if (passwordVisible) "隐藏密码" else "显示密码"
    }

    private fun startConfig() {
        if (configuring) return
        val network = selectedNetwork
        if (network == null) {
            showToast("请选择WiFi网络")
            return
        }
        val password = etWifiPassword.text.toString()
        // An empty password is accepted only for networks marked OPEN.
        if (password.isEmpty() && network.security != "OPEN") {
            showToast("请输入WiFi密码")
            return
        }

        // Set before connect, because configFailed ignores calls while this is false and connect
        // can report an error right away.
        configuring = true
        deviceId = null
        btnConfirm.isEnabled = false
        llLoading.show()
        progressLoading.show()
        tvConnectionStatus.text = "正在连接设备..."

        // The network and password captured here are what is sent later; edits after this point do
        // not change the configuration.
        configManager.connect(deviceInfo.device, object : BleWifiConfigManager.Callback {
            override fun onDeviceIdRead(deviceId: String) {
                this@WifiSetupActivity.deviceId = deviceId
                requestActivationCode(deviceId, network, password)
            }

            override fun onStatusChanged(status: DeviceStatusResponse) {
                handleDeviceStatus(status.statusCode)
            }

            override fun onError(message: String) {
                configFailed(message)
            }
        })
    }

    // 从服务器获取激活码，连同WiFi配置写给设备
    private fun requestActivationCode(deviceId: String, network: WifiNetworkInfo, password: String) {
        tvConnectionStatus.text = "正在获取激活码..."
        request<ResultBean<String>> {
            // 页面已显示配网进度，不再弹加载框
            loadingStatus { ViewLoadingStatus.LOADING_NO }
            requestApi {
                api.generateActivationCode(deviceId)
            }
            onSuccess {
                val activationCode = data
                // The reply may arrive after the attempt failed or ended; it is discarded then.
                if (!configuring) return@onSuccess
                if (activationCode.isNullOrEmpty()) {
                    configFailed("获取激活码失败")
                    return@onSuccess
                }
                tvConnectionStatus.text = "正在发送WiFi配置..."
                val config = WifiConfigData(
                    ssid = network.ssid,
                    password = password,
                    security = network.security,
                    activationCode = activationCode
                )
                // False means the write could not be started; otherwise the device reports
                // progress through status notifications.
                if (!configManager.writeWifiConfig(config)) {
                    configFailed(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
                }
            }
            // toast is false so the error is not shown twice.
            onError { _, msgBean ->
                // 错误信息已由请求toast
                configFailed(msgBean.errorMsg ?: "获取激活码失败", false)
            }
        }
    }

    /**
     * 设备上报的状态：显示状态描述；绑定成功进入成功页，失败状态结束配网
     */
    fun handleDeviceStatus(statusCode: Int) {
        // Statuses that arrive after the attempt has ended are ignored.
        if (!configuring) return
        val message = BluetoothConstants.getStatusMessage(statusCode)
        tvConnectionStatus.text = message
        when (statusCode) {
            StatusCode.BINDING_SUCCESS -> {
                // Cleared before disconnecting and leaving so any late callback or status is
                // ignored.
                configuring = false
                configManager.disconnect()
                val intent = Intent(this, BindingSuccessActivity::class.java)
                    .putExtra("deviceInfo", deviceInfo)
                    .putExtra("deviceId", deviceId)
                    .putExtra("deviceName", deviceInfo.name)
                startActivity(intent)
                // 搜索页也一起关闭
                finishStream()
            }
            in FAILURE_CODES -> configFailed(message)
        }
    }

    /**
     * Only the first failure of an attempt acts; later ones are ignored. The loading area stays
     * visible to show the message, and the confirm button is enabled again for a retry.
     */
    private fun configFailed(message: String, toast: Boolean = true) {
        if (!configuring) return
        configuring = false
        configManager.disconnect()
        progressLoading.hide()
        tvConnectionStatus.text = message
        btnConfirm.isEnabled = true
        if (toast) showToast(message)
    }

    override fun onDestroy() {
        // configManager is unset when the screen closed early for missing device info; otherwise
        // the GATT session is closed here.
        if (::configManager.isInitialized) configManager.disconnect()
        super.onDestroy()
    }
}
