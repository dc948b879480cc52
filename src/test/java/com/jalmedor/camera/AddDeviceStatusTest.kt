package com.jalmedor.camera

import android.view.View
import android.widget.TextView
import com.jalmedor.camera.device.DeviceSearchActivity
import com.jalmedor.device.CameraDevice
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.robolectric.shadows.ShadowToast

/** Add-device status handling: failure statuses and a dropped link end the setup with their message. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceStatusTest {

    private lateinit var env: AddDeviceFixture

    @Before
    fun setUp() {
        env = AddDeviceFixture()
        env.phoneWifi("Home-WiFi")
    }

    @After
    fun tearDown() = env.shutdown()

    private fun statusOf(activity: android.app.Activity) =
        activity.findViewById<TextView>(R.id.tv_connection_status).text.toString()

    @Test
    fun wrongPasswordShowsWifiFailedAndAddsNothing() {
        val device = CameraDevice(env.server, mapOf("Home-WiFi" to "12345678")).powerOn()
        val setup = env.configure(device, "wrong-pass").get()

        assertTrue(waitFor { statusOf(setup) == "WiFi连接失败" })
        assertEquals("WiFi连接失败", ShadowToast.getTextOfLatestToast())
        assertTrue(setup.findViewById<TextView>(R.id.btn_confirm).isEnabled)
        assertFalse(setup.isFinishing)
        assertTrue(env.server.devicesOf(env.session.userId).isEmpty())
    }

    @Test
    fun droppedLinkShowsDisconnected() {
        val device = CameraDevice(env.server, mapOf("Home-WiFi" to "12345678")).powerOn()
        val setup = env.configure(device, "12345678").get()
        assertTrue(waitFor { device.receivedConfigs.isNotEmpty() })
        device.powerOff()

        assertTrue(waitFor { statusOf(setup) == "蓝牙连接断开" })
        assertTrue(setup.findViewById<TextView>(R.id.btn_confirm).isEnabled)
    }

    @Test
    fun noDeviceInRangeShowsNoDeviceState() {
        val search = Robolectric.buildActivity(DeviceSearchActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_searching).visibility)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_no_device).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_searching).visibility)

        // retry finds a device powered on meanwhile
        CameraDevice(env.server, emptyMap()).powerOn()
        search.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.rv_devices).visibility)
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_no_device).visibility)
        assertNull(shadowOf(search).nextStartedActivity)
    }
}
