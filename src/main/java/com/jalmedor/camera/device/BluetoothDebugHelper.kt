/*
 * Writes Bluetooth diagnostics to the debug log without changing any state: hardware features,
 * adapter capabilities, the grant status of each permission, and the ScanSettings mode constants.
 * The three functions are independent and can be called in any order. Each frames its output with
 * start and end marker lines, except that the capability check stops after an error line when no
 * adapter can be obtained.
 */
package com.jalmedor.camera.device

import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.solrebex.toolslibrary.utils.LogUtils

/**
 * 蓝牙调试助手类
 * 提供蓝牙功能的调试信息和诊断功能
 */
object BluetoothDebugHelper {

    /**
     * 检查蓝牙功能完整性
     */
    fun checkBluetoothCapabilities(context: Context) {
        LogUtils.d("=== 开始蓝牙能力检查 ===")

        // 1. 检查设备支持
        val hasBluetooth = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
        // The feature flags are only logged; the adapter checks below run whatever they report.
        val hasBLE = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

        LogUtils.d("设备支持蓝牙: $hasBluetooth")
        LogUtils.d("设备支持BLE: $hasBLE")

        // 2. 检查蓝牙适配器
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        // The safe cast and the safe call turn a missing Bluetooth service into a null adapter
        // instead of an exception.
        val bluetoothAdapter = bluetoothManager?.adapter

        if (bluetoothAdapter == null) {
            LogUtils.e("❌ 无法获取蓝牙适配器")
            // Returning here skips every capability line and the closing marker, so a log with the
            // error line and no end marker means no adapter was available.
            return
        }

        // 3. 检查蓝牙状态
        LogUtils.d("蓝牙是否启用: ${bluetoothAdapter.isEnabled}")

        // 4. 检查BLE功能
        LogUtils.d("BLE扫描器可用: ${bluetoothAdapter.bluetoothLeScanner != null}")
        LogUtils.d("BLE广播器可用: ${bluetoothAdapter.bluetoothLeAdvertiser != null}")
        LogUtils.d("支持多重广播: ${bluetoothAdapter.isMultipleAdvertisementSupported}")
        LogUtils.d("支持LE 2M PHY: ${bluetoothAdapter.isLe2MPhySupported}")
        LogUtils.d("支持LE Coded PHY: ${bluetoothAdapter.isLeCodedPhySupported}")
        LogUtils.d("支持扩展广播: ${bluetoothAdapter.isLeExtendedAdvertisingSupported}")
        LogUtils.d("支持周期性广播: ${bluetoothAdapter.isLePeriodicAdvertisingSupported}")

        LogUtils.d("=== 蓝牙能力检查完成 ===")
    }

    /**
     * 检查权限状态
     */
    fun checkPermissions(context: Context) {
        LogUtils.d("=== 开始权限检查 === ${Build.VERSION.SDK_INT}")

        // On API 31 (S) and above four permissions are checked; older builds check six, adding the
        // legacy BLUETOOTH and BLUETOOTH_ADMIN.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
        } else {
            arrayOf(
                android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH,
                android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

        // Each permission gets one log line prefixed with a ✅ or ❌ mark; nothing is requested, so
        // the result depends on grants made elsewhere.
        permissions.forEach { permission ->
            val status =
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    "✅"
                } else {
                    "❌"
                }
            LogUtils.d("$status $permission")

        }

        LogUtils.d("=== 权限检查完成 ===")
    }

    /**
     * 输出扫描设置信息
     */
    fun logScanSettings() {
        LogUtils.d("=== 扫描设置信息 ===")
        // Logging the numeric value of each constant lets raw scan-mode numbers seen elsewhere in
        // the log be matched to their names.
        LogUtils.d("SCAN_MODE_LOW_POWER = ${android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER}")
        LogUtils.d("SCAN_MODE_BALANCED = ${android.bluetooth.le.ScanSettings.SCAN_MODE_BALANCED}")
        LogUtils.d("SCAN_MODE_LOW_LATENCY = ${android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY}")
        LogUtils.d("SCAN_MODE_OPPORTUNISTIC = ${android.bluetooth.le.ScanSettings.SCAN_MODE_OPPORTUNISTIC}")
        LogUtils.d("=== 扫描设置信息完成 ===")
    }
}
