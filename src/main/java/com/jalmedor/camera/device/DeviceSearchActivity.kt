/*
 * Runs a timed Bluetooth LE scan that only reports devices advertising the configuration service
 * UUID, lists each device once by address, and opens the WiFi setup screen for the one tapped.
 * startScan resets the list, shows the searching view and schedules stopScanRunnable on the main
 * handler. Scan callbacks then feed addDevice until the timeout, a scan failure, a tap or
 * onDestroy calls stopScan. The scanning flag is the shared state: it gates addDevice and decides
 * whether the platform scan must be stopped. The pulsing icon animation started in showSearching
 * is cancelled by stopScan, which also restores full opacity.
 */
package com.jalmedor.camera.device

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalmedor.camera.R
import com.jalmedor.camera.base.BaseActivity
import com.jalmedor.camera.databinding.ActivityDeviceSearchBinding
import com.jalmedor.camera.device.adapter.BluetoothDeviceAdapter
import com.jalmedor.camera.device.model.BluetoothDeviceInfo
import com.jalmedor.camera.wifi.WifiSetupActivity
import com.solrebex.toolslibrary.bluetooth.BluetoothConstants
import com.solrebex.toolslibrary.utils.extension.hide
import com.solrebex.toolslibrary.utils.extension.show
import com.solrebex.toolslibrary.utils.showToast

/**
 * 搜索设备页面：扫描广播配网服务的设备，选择后进入WiFi配置
 */
@SuppressLint("MissingPermission")
class DeviceSearchActivity : BaseActivity() {

    companion object {
        /**
         * After this many milliseconds stopScanRunnable ends the scan and shows either the list or
         * the empty view.
         */
        private const val SCAN_PERIOD = 10000L // 扫描时长10秒
        private const val REQUEST_WIFI_SETUP = 1001
    }

    private lateinit var binding: ActivityDeviceSearchBinding
    /**
     * The list handed to deviceAdapter; each change made here is followed by a matching notify
     * call on the adapter.
     */
    private val devices = mutableListOf<BluetoothDeviceInfo>()
    private lateinit var deviceAdapter: BluetoothDeviceAdapter

    /**
     * The scanner started last, kept so stopScan stops the same instance that scanCallback was
     * registered with.
     */
    private var scanner: BluetoothLeScanner? = null
    /**
     * True only between startScan and stopScan. addDevice drops results that arrive after it turns
     * false, and stopScan uses it so the platform stop is issued only once per scan.
     */
    private var scanning = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * stopScan removes this runnable first, so a stop from any other path also cancels the pending
     * timeout.
     */
    private val stopScanRunnable = Runnable {
        stopScan()
        showScanResult()
    }
    private var scanAnimator: ObjectAnimator? = null

    override fun getLayoutId(): Int = R.layout.activity_device_search

    override fun processLogic(savedInstanceState: Bundle?) {
        binding = basicBinding as ActivityDeviceSearchBinding
        setTopTitle("添加设备")

        deviceAdapter = BluetoothDeviceAdapter(devices)
        binding.rvDevices.layoutManager = LinearLayoutManager(this)
        binding.rvDevices.adapter = deviceAdapter
        // Stops scanning before leaving, so the scan and its timer do not keep running behind the
        // setup screen.
        deviceAdapter.setOnDeviceActionListener(object : BluetoothDeviceAdapter.OnDeviceActionListener {
            override fun onDeviceClick(device: BluetoothDeviceInfo, position: Int) {
                stopScan()
                val intent = Intent(this@DeviceSearchActivity, WifiSetupActivity::class.java)
                    .putExtra("deviceInfo", device)
                @Suppress("DEPRECATION")
                startActivityForResult(intent, REQUEST_WIFI_SETUP)
            }
        })

        // Retry runs a full new scan and clears earlier results.
        binding.btnRetry.setOnClickListener { startScan() }

        startScan()
    }

    private fun startScan() {
        // A missing manager, a missing adapter or Bluetooth turned off all leave leScanner null,
        // which ends in the toast and the empty view.
        val adapter = (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        val leScanner = adapter?.takeIf { it.isEnabled }?.bluetoothLeScanner
        if (leScanner == null) {
            showToast("请先打开蓝牙")
            showNoDevice()
            return
        }
        // Stops any running scan and its timer first, so only one scan uses scanCallback and only
        // one timeout is pending.
        stopScan()
        scanner = leScanner
        devices.clear()
        deviceAdapter.notifyDataSetChanged()
        showSearching()

        val filters = listOf(
            ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(BluetoothConstants.UUID.CONFIG_SERVICE_UUID))
                .build()
        )
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build()
        // Set before startScan so that results delivered right away are not dropped by addDevice.
        scanning = true
        handler.postDelayed(stopScanRunnable, SCAN_PERIOD)
        leScanner.startScan(filters, settings, scanCallback)
    }

    private fun stopScan() {
        handler.removeCallbacks(stopScanRunnable)
        if (scanning) {
            scanning = false
            scanner?.stopScan(scanCallback)
        }
        scanAnimator?.cancel()
        scanAnimator = null
        binding.ivScanIcon.alpha = 1f
    }

    /**
     * Single and batched results both go through addDevice. On a failure the scan is stopped and
     * whatever was already found is shown.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            addDevice(result)
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            results.forEach { addDevice(it) }
        }

        override fun onScanFailed(errorCode: Int) {
            stopScan()
            showToast("搜索设备失败($errorCode)")
            showScanResult()
        }
    }

    private fun addDevice(result: ScanResult) {
        if (!scanning) return
        val device = result.device
        // Falls back from the advertised name to the device name to the address, so a device with
        // no name shows its address.
        val name = result.scanRecord?.deviceName ?: device.name ?: device.address
        val info = BluetoothDeviceInfo(name, device.address, result.rssi, device)
        // Devices are unique by address: a repeated advertisement replaces its entry with the
        // fresh RSSI. For example, a second result for the device at index 2 updates row 2 instead
        // of adding a row.
        val index = devices.indexOfFirst { it.address == info.address }
        if (index >= 0) {
            devices[index] = info
            deviceAdapter.notifyItemChanged(index)
        } else {
            devices.add(info)
            deviceAdapter.notifyItemInserted(devices.size - 1)
        }
        binding.tvSearchStatus.text = "已发现${devices.size}台设备，正在继续搜索..."
        binding.rvDevices.show()
    }

    // 搜索中
    private fun showSearching() {
        binding.layoutSearching.show()
        binding.layoutNoDevice.hide()
        binding.rvDevices.hide()
        binding.tvSearchStatus.text = "正在搜索附近的设备..."
        // Fades the icon from 1 to 0.3 alpha and back every 800 ms until stopScan cancels it;
        // startScan calls stopScan before this, so any earlier animator is already cancelled.
        scanAnimator = ObjectAnimator.ofFloat(binding.ivScanIcon, "alpha", 1f, 0.3f).apply {
            duration = 800
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            start()
        }
    }

    // 扫描结束：有设备显示列表，否则显示未发现设备
    private fun showScanResult() {
        // Reached from the timeout or from a scan failure.
        if (devices.isEmpty()) {
            showNoDevice()
        } else {
            binding.layoutSearching.hide()
            binding.layoutNoDevice.hide()
            binding.rvDevices.show()
        }
    }

    /**
     * Also used when Bluetooth is unavailable and no scan was started.
     */
    private fun showNoDevice() {
        binding.layoutSearching.hide()
        binding.rvDevices.hide()
        binding.layoutNoDevice.show()
    }

    override fun onDestroy() {
        // Stops the scan and removes the pending timeout so neither touches the views after
        // destruction.
        stopScan()
        super.onDestroy()
    }
}
