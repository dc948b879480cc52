/*
 * Runs a GATT client session against one device's configuration service as a chain of callbacks:
 * connect, discover services, subscribe to the status characteristic, then read the device-id
 * characteristic. After the id is delivered, the caller writes the WiFi settings with
 * writeWifiConfig. Each request is issued only from the previous step's callback in gattCallback.
 * Payloads are UTF-8 JSON parsed with Gson, and results and errors are posted to the main thread
 * through mainHandler. The gatt and callback fields are the shared state; disconnect clears both,
 * so posted messages that run afterwards find callback null and are dropped.
 */
package com.jalmedor.camera.device.manager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.solrebex.toolslibrary.bluetooth.BluetoothConstants
import com.solrebex.toolslibrary.bluetooth.DeviceIdResponse
import com.solrebex.toolslibrary.bluetooth.DeviceStatusResponse
import com.solrebex.toolslibrary.bluetooth.WifiConfigData
import com.solrebex.toolslibrary.utils.LogUtils

/**
 * 蓝牙配网管理器（GATT客户端）
 *
 * 连接设备 → 发现配网服务 → 订阅状态通知 → 读取设备ID（回调onDeviceIdRead），
 * 调用方拿到激活码后 writeWifiConfig 写入WiFi配置，之后设备的状态通知经 onStatusChanged 回调。
 * 所有回调都在主线程。
 */
@SuppressLint("MissingPermission")
class BleWifiConfigManager(private val context: Context) {

    /**
     * Called on the main thread; onError can come at any step, including after onDeviceIdRead.
     */
    interface Callback {
        fun onDeviceIdRead(deviceId: String)
        fun onStatusChanged(status: DeviceStatusResponse)
        fun onError(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private var gatt: BluetoothGatt? = null
    private var callback: Callback? = null

    /**
     * 连接设备并开始配网流程；之前的连接先断开
     */
    fun connect(device: BluetoothDevice, callback: Callback) {
        // Releases any earlier session and its listener first, so events from a previous device
        // cannot reach the new callback.
        disconnect()
        this.callback = callback
        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on dual-mode
        // devices. All progress arrives through gattCallback.
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        // callback is already set, so a null session is reported through onError.
        if (gatt == null) {
            fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
        }
    }

    /**
     * 把WiFi配置(JSON)写入设备的WiFi配置特征值
     */
    fun writeWifiConfig(config: WifiConfigData): Boolean {
        // Returns false when there is no session or the service or characteristic is missing, for
        // example before service discovery has finished.
        val gatt = gatt ?: return false
        val characteristic = gatt.getService(BluetoothConstants.UUID.CONFIG_SERVICE_UUID)
            ?.getCharacteristic(BluetoothConstants.UUID.WIFI_CONFIG_CHAR_UUID) ?: return false
        // The whole configuration is sent as one UTF-8 JSON payload in a single write.
        val bytes = gson.toJson(config).toByteArray(Charsets.UTF_8)
        // API 33 and later takes the bytes directly and returns a status code; older versions need
        // the value set on the characteristic first and return a boolean. True only means the
        // write was started; a failed write is reported later through onCharacteristicWrite.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeCharacteristic(
                characteristic, bytes, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            ) == BluetoothStatusCodes.SUCCESS
        } else {
            @Suppress("DEPRECATION")
            characteristic.value = bytes
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            @Suppress("DEPRECATION")
            gatt.writeCharacteristic(characteristic)
        }
    }

    /**
     * 主动断开：之后不再回调
     */
    fun disconnect() {
        // Cleared before closing so that any message already posted sees null and is dropped.
        callback = null
        gatt?.let {
            it.disconnect()
            // After close the field is nulled, so writeWifiConfig returns false until the next
            // connect.
            it.close()
        }
        gatt = null
    }

    private fun fail(message: String) {
        // gattCallback methods are not called on the main thread, so errors are posted to it.
        mainHandler.post { callback?.onError(message) }
    }

    private fun enableStatusNotify(gatt: BluetoothGatt, statusChar: BluetoothGattCharacteristic) {
        // This only enables local delivery; the device starts notifying once the client
        // configuration descriptor is written.
        gatt.setCharacteristicNotification(statusChar, true)
        val descriptor = statusChar.getDescriptor(BluetoothConstants.UUID.CLIENT_CONFIG_DESCRIPTOR_UUID)
        // Without the descriptor the subscription step is skipped and the flow goes straight to
        // reading the device id.
        if (descriptor == null) {
            readDeviceId(gatt)
            return
        }
        val value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        // The id read is started from onDescriptorWrite, after this write completes, not here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            gatt.writeDescriptor(descriptor, value)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = value
            @Suppress("DEPRECATION")
            gatt.writeDescriptor(descriptor)
        }
    }

    private fun readDeviceId(gatt: BluetoothGatt) {
        val characteristic = gatt.getService(BluetoothConstants.UUID.CONFIG_SERVICE_UUID)
            ?.getCharacteristic(BluetoothConstants.UUID.DEVICE_ID_CHAR_UUID)
        // A false return means the read could not be started; it is reported like an invalid id.
        if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
            fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.DEVICE_ID_INVALID))
        }
    }

    private fun onDeviceIdValue(value: ByteArray?) {
        val deviceId = try {
            // A null value becomes an empty string, and Gson returns null for empty input, so it
            // ends in the DEVICE_ID_INVALID error. An empty id is rejected the same way as
            // malformed JSON.
            gson.fromJson(String(value ?: ByteArray(0), Charsets.UTF_8), DeviceIdResponse::class.java)?.deviceId
        } catch (e: Exception) {
            LogUtils.e(e, "设备ID解析失败")
            null
        }
        if (deviceId.isNullOrEmpty()) {
            fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.DEVICE_ID_INVALID))
        } else {
            mainHandler.post { callback?.onDeviceIdRead(deviceId) }
        }
    }

    /**
     * A status payload that fails to parse is logged and dropped without onError, so the session
     * continues.
     */
    private fun onStatusValue(value: ByteArray?) {
        val status = try {
            gson.fromJson(String(value ?: ByteArray(0), Charsets.UTF_8), DeviceStatusResponse::class.java)
        } catch (e: Exception) {
            LogUtils.e(e, "设备状态解析失败")
            null
        } ?: return
        mainHandler.post { callback?.onStatusChanged(status) }
    }

    private val gattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            LogUtils.d("GATT连接状态: status=$status newState=$newState")
            // Success while connected starts discovery. Any change to disconnected is reported as
            // an error, whatever the status.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                if (!gatt.discoverServices()) {
                    fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_DISCONNECTED))
            } else if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            val statusChar = gatt.getService(BluetoothConstants.UUID.CONFIG_SERVICE_UUID)
                ?.getCharacteristic(BluetoothConstants.UUID.STATUS_NOTIFY_CHAR_UUID)
            // Both a failed discovery and a missing status characteristic end the flow, since the
            // later steps need it.
            if (status != BluetoothGatt.GATT_SUCCESS || statusChar == null) {
                fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
                return
            }
            enableStatusNotify(gatt, statusChar)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            // Only the client configuration write advances the flow, and the id read follows
            // whatever the write status.
            if (descriptor.uuid == BluetoothConstants.UUID.CLIENT_CONFIG_DESCRIPTOR_UUID) {
                readDeviceId(gatt)
            }
        }

        // Reads of other characteristics are ignored; only the id read is handled here.
        override fun onCharacteristicRead(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int
        ) {
            if (characteristic.uuid != BluetoothConstants.UUID.DEVICE_ID_CHAR_UUID) return
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.DEVICE_ID_INVALID))
                return
            }
            onDeviceIdValue(value)
        }

        // Before API 33 the value is taken from the characteristic and passed to the newer
        // overload, so both paths share the same checks.
        @Deprecated("Android 13以下")
        override fun onCharacteristicRead(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int
        ) {
            @Suppress("DEPRECATION")
            onCharacteristicRead(gatt, characteristic, characteristic.value ?: ByteArray(0), status)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int
        ) {
            // Only failed WiFi config writes are reported. A successful write triggers nothing
            // here; progress then comes through status notifications.
            if (characteristic.uuid == BluetoothConstants.UUID.WIFI_CONFIG_CHAR_UUID && status != BluetoothGatt.GATT_SUCCESS) {
                fail(BluetoothConstants.getErrorMessage(BluetoothConstants.ErrorCode.BLUETOOTH_ERROR))
            }
        }

        override fun onCharacteristicChanged(
            gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray
        ) {
            // Notifications from other characteristics are ignored.
            if (characteristic.uuid == BluetoothConstants.UUID.STATUS_NOTIFY_CHAR_UUID) {
                onStatusValue(value)
            }
        }

        // Before API 33 the value is read from the characteristic and handled by the newer
        // overload.
        @Deprecated("Android 13以下")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            @Suppress("DEPRECATION")
            onCharacteristicChanged(gatt, characteristic, characteristic.value ?: ByteArray(0))
        }
    }
}
