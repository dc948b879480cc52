package com.jalmedor.camera

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.camera.device.BindingSuccessActivity
import com.jalmedor.camera.device.DeviceSearchActivity
import com.jalmedor.camera.wifi.WifiSetupActivity
import com.jalmedor.device.CameraDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 22: search → pick → Wi-Fi + password → status messages → binding success → listed on Main. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {

    private lateinit var env: AddDeviceFixture

    @Before
    fun setUp() {
        env = AddDeviceFixture()
    }

    @After
    fun tearDown() = env.shutdown()

    private fun RecyclerView.clickRow(position: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun addsDeviceOverBluetoothAndWifi() {
        env.phoneWifi("Office", "Home-WiFi")
        val device = CameraDevice(env.server, mapOf("Home-WiFi" to "12345678")).powerOn()

        // search: the stand-in's advertisement is listed; pick it
        val search = Robolectric.buildActivity(DeviceSearchActivity::class.java).setup().get()
        val devices = search.findViewById<RecyclerView>(R.id.rv_devices)
        assertEquals(1, devices.adapter!!.itemCount)
        devices.clickRow(0)
        val toSetup = shadowOf(search).nextStartedActivityForResult
        assertEquals(WifiSetupActivity::class.java.name, toSetup.intent.component!!.className)

        // Wi-Fi setup: choose the network from the list, enter the password, connect
        val setup = Robolectric.buildActivity(WifiSetupActivity::class.java, toSetup.intent).setup().get()
        setup.findViewById<TextView>(R.id.tv_current_wifi).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val networks = findRecycler(dialog.window!!.decorView)!!
        assertEquals(2, networks.adapter!!.itemCount)
        networks.clickRow(1)
        assertEquals("Home-WiFi", setup.findViewById<TextView>(R.id.tv_current_wifi).text.toString())

        val statuses = mutableListOf<String>()
        setup.findViewById<TextView>(R.id.tv_connection_status).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { statuses += s.toString() }
        })
        setup.findViewById<EditText>(R.id.et_wifi_password).setText("12345678")
        setup.findViewById<TextView>(R.id.btn_confirm).performClick()

        assertTrue(waitFor { setup.isFinishing })
        assertTrue(statuses.containsAll(listOf("WiFi连接中...", "WiFi连接成功", "设备注册中...", "设备注册成功", "绑定成功")))
        val success = shadowOf(setup).nextStartedActivity
        assertEquals(BindingSuccessActivity::class.java.name, success.component!!.className)
        assertEquals(device.deviceId, success.getStringExtra("deviceId"))
        assertEquals(setup.closeResult, shadowOf(setup).resultCode)
        assertEquals("Home-WiFi", device.joinedNetwork)

        // the success page, then Main lists the new device
        val page = Robolectric.buildActivity(BindingSuccessActivity::class.java, success).setup().get()
        assertEquals(device.name, page.findViewById<TextView>(R.id.tv_device_name).text.toString())
        assertEquals(listOf(device.deviceId), env.server.devicesOf(env.session.userId).map { it.deviceId })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rv_devices)
        assertTrue(waitFor { (list.adapter?.itemCount ?: 0) == 1 })
    }

    private fun findRecycler(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) findRecycler(view.getChildAt(i))?.let { return it }
        }
        return null
    }
}
