// Plain stand-in for the camera device (the hardware, which can't be had here): its Bluetooth LE
// Wi-Fi provisioning side. It advertises the provisioning service, serves the GATT service the app
// talks to (device id to read, Wi-Fi config to write, status notifications), "joins" a Wi-Fi
// network from the networks it is given, and on a correct activation code binds itself to the user
// in the server stand-in (FakeServer.bindDeviceByActivationCode).
// Everything goes through Robolectric's Bluetooth shadows (scanner results, GATT connection
// interceptor, GATT callbacks), so Robolectric is on the build's class path (provided scope) and
// this runs inside a Robolectric environment. The device's signaling and media side (answering
// monitoring and calls, joining its RTC channel) is played by the server stand-in's devices
// (Signaling). Self-contained: the protocol constants below are the device's own, not the app's classes.
package com.jalmedor.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalmedor.server.FakeServer
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.util.ReflectionHelpers

class CameraDevice(
    private val server: FakeServer,
    /** Wi-Fi networks in the device's range: SSID → password ("" for an open network). */
    private val networks: Map<String, String>,
    val deviceId: String = "CAM" + UUID.randomUUID().toString().replace("-", "").take(12).uppercase(),
    val name: String = "Camera-" + deviceId.takeLast(4),
    val address: String = randomAddress(),
    /** Signal strength the phone sees the advertisement with. */
    private val rssi: Int = -55
) {

    companion object {
        // The device's provisioning protocol (GATT service and characteristics).
        val SERVICE_UUID: UUID = UUID.fromString("12345678-1234-1234-1234-123456789abc")
        val WIFI_CONFIG_UUID: UUID = UUID.fromString("12345678-1234-1234-1234-123456789abd")
        val STATUS_NOTIFY_UUID: UUID = UUID.fromString("12345678-1234-1234-1234-123456789abe")
        val DEVICE_ID_UUID: UUID = UUID.fromString("12345678-1234-1234-1234-123456789abf")
        val CCC_DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // Status codes the device reports.
        const val WIFI_CONNECTING = 1
        const val WIFI_CONNECTED = 2
        const val WIFI_FAILED = 3
        const val DEVICE_REGISTERING = 4
        const val DEVICE_REGISTERED = 5
        const val BINDING_SUCCESS = 7
        const val BINDING_FAILED = 8

        /** Time the device takes for each step, like the hardware. */
        const val STEP_MS = 500L

        /** The phone's Bluetooth adapter (Robolectric's). */
        fun phoneAdapter(): BluetoothAdapter =
            (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        /** Turns the phone's Bluetooth on or off (the adapter must be on to scan). */
        fun setPhoneBluetooth(enabled: Boolean) {
            Shadow.extract<ShadowBluetoothAdapter>(phoneAdapter()).setEnabled(enabled)
        }

        private fun randomAddress(): String =
            (1..6).joinToString(":") { String.format("%02X", (0..255).random()) }
    }

    private val gson = Gson()
    private val handler = Handler(Looper.getMainLooper())
    private var advertisement: ScanResult? = null
    private var link: Link? = null

    /** The Wi-Fi configs the app wrote, as JSON texts, in order. */
    val receivedConfigs = mutableListOf<String>()

    /** Status codes the device sent, in order. */
    val sentStatuses = mutableListOf<Int>()

    /** Set once the device joined a network and bound itself. */
    var joinedNetwork: String? = null
        private set

    val bluetoothDevice: BluetoothDevice
        get() = phoneAdapter().getRemoteDevice(address)

    /**
     * Powers the device on in provisioning mode: it advertises the provisioning service (scans
     * already running see it at once, later ones when they start) and accepts GATT connections.
     * The phone's Bluetooth must be on.
     */
    fun powerOn(): CameraDevice {
        val device = bluetoothDevice
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(device)
        shadowDevice.setName(name)
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE)
        shadowDevice.setGattConnectionInterceptor { gatt -> accept(gatt) }

        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisingData()), rssi, SystemClock.elapsedRealtimeNanos())
        advertisement = result
        val scanner = phoneAdapter().bluetoothLeScanner ?: error("the phone's Bluetooth is off")
        val shadowScanner = Shadow.extract<ShadowBluetoothLeScanner>(scanner)
        shadowScanner.addScanResult(result)
        for (scan in shadowScanner.activeScans) {
            val filters = scan.scanFilters()
            if (filters.isEmpty() || filters.any { it.matches(result) }) {
                scan.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
            }
        }
        return this
    }

    /** Powers the device off: no more advertising, and a GATT link to it drops. */
    fun powerOff() {
        stopAdvertising()
        handler.removeCallbacksAndMessages(null)
        link?.drop()
        link = null
    }

    private fun stopAdvertising() {
        val result = advertisement ?: return
        advertisement = null
        val scanner = phoneAdapter().bluetoothLeScanner ?: return
        val shadowScanner = Shadow.extract<ShadowBluetoothLeScanner>(scanner)
        ReflectionHelpers.getField<MutableSet<ScanResult>>(shadowScanner, "scanResults").remove(result)
    }

    /** Advertising data: flags, the 128-bit provisioning service UUID and the complete local name. */
    private fun advertisingData(): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(2, 0x01, 0x06))
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(SERVICE_UUID.leastSignificantBits).putLong(SERVICE_UUID.mostSignificantBits).array()
        out.write(17)
        out.write(0x07)
        out.write(uuid)
        val nameBytes = name.toByteArray(Charsets.UTF_8)
        out.write(nameBytes.size + 1)
        out.write(0x09)
        out.write(nameBytes)
        return out.toByteArray()
    }

    /** A phone connected over GATT: serve the provisioning service and accept the link shortly after. */
    private fun accept(gatt: BluetoothGatt) {
        link?.drop()
        val newLink = Link(gatt)
        link = newLink
        handler.postDelayed({ if (link === newLink) newLink.connect() }, STEP_MS / 5)
    }

    /** One GATT link with the phone. */
    private inner class Link(val gatt: BluetoothGatt) {
        private val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        private val appCallback: BluetoothGattCallback = shadowGatt.gattCallback
        private val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        private val wifiConfigChar = BluetoothGattCharacteristic(
            WIFI_CONFIG_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        private val statusChar = BluetoothGattCharacteristic(
            STATUS_NOTIFY_UUID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ
        )
        private val deviceIdChar = BluetoothGattCharacteristic(
            DEVICE_ID_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PERMISSION_READ
        )
        private var notifying = false
        private var busy = false

        init {
            statusChar.addDescriptor(
                BluetoothGattDescriptor(
                    CCC_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
                )
            )
            @Suppress("DEPRECATION")
            deviceIdChar.value = gson.toJson(mapOf("deviceId" to deviceId)).toByteArray(Charsets.UTF_8)
            service.addCharacteristic(deviceIdChar)
            service.addCharacteristic(wifiConfigChar)
            service.addCharacteristic(statusChar)
            shadowGatt.addDiscoverableService(service)
            shadowGatt.allowCharacteristicNotification(statusChar)
            // The device sees what the phone does on the link through the callbacks the shadow
            // makes, and passes each on to the app.
            shadowGatt.setGattCallback(DeviceSide())
        }

        fun connect() = shadowGatt.notifyConnection(address)

        fun drop() {
            if (shadowGatt.isConnected) shadowGatt.notifyDisconnection(address)
        }

        fun notifyStatus(code: Int, status: String) {
            if (link !== this || !shadowGatt.isConnected) return
            sentStatuses += code
            val bytes = gson.toJson(mapOf("status" to status, "statusCode" to code)).toByteArray(Charsets.UTF_8)
            @Suppress("DEPRECATION")
            statusChar.value = bytes
            if (!notifying) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appCallback.onCharacteristicChanged(gatt, statusChar, bytes)
            } else {
                @Suppress("DEPRECATION")
                appCallback.onCharacteristicChanged(gatt, statusChar)
            }
        }

        /** A Wi-Fi config arrived: join the network, then register and bind with the code. */
        private fun onWifiConfig(json: String) {
            receivedConfigs += json
            if (busy) return
            val config = try {
                gson.fromJson(json, JsonObject::class.java)
            } catch (e: Exception) {
                null
            }
            val ssid = config?.get("ssid")?.asString ?: ""
            val password = config?.get("password")?.asString ?: ""
            val code = config?.get("activationCode")?.asString ?: ""
            busy = true
            step(1) { notifyStatus(WIFI_CONNECTING, "WIFI_CONNECTING") }
            step(3) {
                val known = networks[ssid]
                if (known == null || known != password) {
                    busy = false
                    notifyStatus(WIFI_FAILED, "WIFI_FAILED")
                    return@step
                }
                joinedNetwork = ssid
                notifyStatus(WIFI_CONNECTED, "WIFI_CONNECTED")
                step(1) { notifyStatus(DEVICE_REGISTERING, "DEVICE_REGISTERING") }
                step(2) {
                    try {
                        server.bindDeviceByActivationCode(code, deviceId, name)
                    } catch (e: Exception) {
                        busy = false
                        notifyStatus(BINDING_FAILED, "BINDING_FAILED")
                        return@step
                    }
                    notifyStatus(DEVICE_REGISTERED, "DEVICE_REGISTERED")
                    step(1) {
                        notifyStatus(BINDING_SUCCESS, "BINDING_SUCCESS")
                        // Provisioned: the device leaves provisioning mode and runs on Wi-Fi.
                        step(2) { powerOffBluetooth() }
                    }
                }
            }
        }

        private fun step(steps: Int, action: () -> Unit) {
            handler.postDelayed({ if (link === this) action() }, STEP_MS * steps)
        }

        private inner class DeviceSide : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                appCallback.onConnectionStateChange(gatt, status, newState)

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
                appCallback.onServicesDiscovered(gatt, status)

            override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
                appCallback.onMtuChanged(gatt, mtu, status)

            override fun onCharacteristicRead(
                gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int
            ) = appCallback.onCharacteristicRead(gatt, characteristic, value, status)

            @Deprecated("before API 33")
            override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                appCallback.onCharacteristicRead(gatt, characteristic, status)
            }

            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                @Suppress("DEPRECATION")
                val value = characteristic.value ?: ByteArray(0)
                appCallback.onCharacteristicWrite(gatt, characteristic, status)
                if (characteristic.uuid == WIFI_CONFIG_UUID) onWifiConfig(String(value, Charsets.UTF_8))
            }

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                if (descriptor.uuid == CCC_DESCRIPTOR_UUID) {
                    @Suppress("DEPRECATION")
                    notifying = descriptor.value?.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == true
                }
                appCallback.onDescriptorWrite(gatt, descriptor, status)
            }

            override fun onDescriptorRead(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int, value: ByteArray) =
                appCallback.onDescriptorRead(gatt, descriptor, status, value)

            override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) =
                appCallback.onReadRemoteRssi(gatt, rssi, status)
        }
    }

    /** Leaves provisioning mode after binding: stops advertising and drops the GATT link. */
    private fun powerOffBluetooth() {
        stopAdvertising()
        link?.drop()
        link = null
    }
}
