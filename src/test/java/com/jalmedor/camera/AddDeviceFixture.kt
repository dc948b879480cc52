/*
 * Sets up what the add-device tests share and drives the Wi-Fi setup screen. Building a fixture
 * starts the server, seeds a user, stores that user's id and token, grants the Bluetooth and
 * location permissions and switches phone Bluetooth on. phoneWifi then fills the Wi-Fi scan and
 * connection, and configure opens WifiSetupActivity and submits a password. waitFor pumps the main
 * looper until a test's condition holds, and shutdown stops the server.
 */
package com.jalmedor.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.jalmedor.camera.device.model.BluetoothDeviceInfo
import com.jalmedor.camera.utils.setToken
import com.jalmedor.camera.utils.setUserId
import com.jalmedor.camera.wifi.WifiSetupActivity
import com.jalmedor.device.CameraDevice
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowWifiInfo

/** What the add-device tests share: server stand-in, a logged-in user, phone Bluetooth and Wi-Fi. */
class AddDeviceFixture {
    val server: FakeServer = FakeServer().start().applySetting()
    val session: Session = server.seedUser("13800000001")

    /**
     * Runs once per fixture, after both properties above are set, so the stored id and token come
     * from this fixture's own session.
     */
    init {
        setUserId(session.userId)
        setToken(session.token)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        CameraDevice.setPhoneBluetooth(true)
    }

    /** Networks the phone's Wi-Fi scan sees; the phone is on the first one. */
    fun phoneWifi(vararg ssids: String) {
        val wifiManager = RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Each network's level falls by 10 with its index, so earlier names are stronger: for "A",
        // "B" the levels are -40 and -50, and the BSSIDs end in 00 and 01.
        shadowOf(wifiManager).setScanResults(ssids.mapIndexed { i, ssid ->
            ScanResult().apply {
                SSID = ssid
                BSSID = "02:00:00:00:00:0$i"
                capabilities = "[WPA2-PSK-CCMP][ESS]"
                level = -40 - i * 10
            }
        })
        val info = ShadowWifiInfo.newInstance()
        // Needs at least one name, since first() throws on an empty array.
        shadowOf(info).setSSID(ssids.first())
        shadowOf(wifiManager).setConnectionInfo(info)
    }

    /** Wi-Fi setup for the device, password entered and connect pressed. */
    fun configure(device: CameraDevice, password: String): ActivityController<WifiSetupActivity> {
        val info = BluetoothDeviceInfo(device.name, device.address, -55, device.bluetoothDevice)
        val intent = Intent(RuntimeEnvironment.getApplication(), WifiSetupActivity::class.java)
            .putExtra("deviceInfo", info)
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        val controller = Robolectric.buildActivity(WifiSetupActivity::class.java, intent).setup()
        val activity = controller.get()
        activity.findViewById<EditText>(R.id.et_wifi_password).setText(password)
        activity.findViewById<TextView>(R.id.btn_confirm).performClick()
        return controller
    }

    fun shutdown() = server.shutdown()
}

/**
 * Runs the main looper (device steps, request results), its clock moved on by [step] each turn,
 * until the condition holds.
 */
fun waitFor(timeoutMs: Long = 15000, step: Duration = Duration.ofMillis(100), condition: () -> Boolean): Boolean {
    // The deadline is wall-clock time, while the looper's clock advances only by step on each
    // turn.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (condition()) return true
        // The short sleep gives other threads time to run between turns.
        Thread.sleep(5)
    }
    // One last check after the deadline, so a condition met during the final turn still counts.
    return condition()
}
