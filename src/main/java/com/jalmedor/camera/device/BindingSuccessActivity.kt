/*
 * Shows the screen reached after a device is bound: it reads the device passed in the launching
 * Intent, closes at once if none was given, shows a display name and closes again when the
 * start-monitoring button is tapped.
 */
package com.jalmedor.camera.device

import android.os.Bundle
import com.jalmedor.camera.R
import com.jalmedor.camera.databinding.ActivityBindingSuccessBinding
import com.jalmedor.camera.device.model.BluetoothDeviceInfo
import com.solrebex.toolslibrary.base.BasicActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 设备绑定成功页面
 */
class BindingSuccessActivity : BasicActivity() {

    // 布局绑定 - 使用BasicActivity提供的基础binding
    private val binding: ActivityBindingSuccessBinding by lazy {
        // The cast holds only because openDataBinding returns true and the layout is
        // activity_binding_success; being lazy, it must not be read before the base class has
        // inflated the layout.
        basicBinding as ActivityBindingSuccessBinding
    }

    // 设备信息
    private lateinit var deviceInfo: BluetoothDeviceInfo
    private var deviceId: String? = null
    private var deviceName: String? = null


    override fun getLayoutId(): Int = R.layout.activity_binding_success

    override fun openDataBinding(): Boolean = true

    override fun processLogic(savedInstanceState: Bundle?) {
        // 获取传递的数据
        val device = intent.getParcelableExtra<BluetoothDeviceInfo>("deviceInfo")
        // Without the "deviceInfo" extra the page closes, and the return keeps setupViews from
        // reading the uninitialised lateinit deviceInfo.
        if (device == null) {
            finish()
            return
        }

        deviceInfo = device
        // Both extras are optional; a null deviceName falls back to deviceInfo.name in setupViews.
        deviceId = intent.getStringExtra("deviceId")
        deviceName = intent.getStringExtra("deviceName")

        // 初始化视图
        setupViews()

        // 初始化点击事件
        initClickListeners()
    }

    override fun liveDataListener() {
        // 暂不需要ViewModel监听
    }

    private fun setupViews() {

        // 设置设备信息
        binding.tvDeviceName.text = deviceName ?: deviceInfo.name
    }

    private fun initClickListeners() {
        // 开始监测按钮
        binding.btnStartMonitor.setOnClickListener {
            // 关闭当前页面
            finish()
        }
    }

    private fun getCurrentTimeString(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }
}
