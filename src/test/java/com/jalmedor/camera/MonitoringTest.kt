package com.jalmedor.camera

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.camera.utils.DevicePreviewCache
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import io.agora.rtc2.RtcEngine
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Live monitoring (job 16) and the outgoing call (job 17) through MonitoringActivityNew, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MonitoringTest {
    private lateinit var server: FakeServer
    private lateinit var session: Session
    private lateinit var deviceId: String
    private var deviceUid = 0

    @Before fun signIn() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        server = FakeServer().start().applySetting()
        session = server.seedUser("13600000001")
        App.instance.onUserLogin(session.userId, session.token)
        val device = server.seedDevice(session.userId, "客厅")
        deviceId = device.deviceId
        deviceUid = -device.id.toInt()
        // the device's media side: it joins its channel and sends video when told to start
        server.deviceListeners.add { id, json ->
            if (json.contains("MONITOR_START") || json.contains("CALL_INVITE")) RtcEngine.simulateFirstRemoteVideoFrame(id, -device.id.toInt(), 640, 360)
        }
    }

    @After fun stopServer() = server.shutdown()

    /** Runs the main looper on, 50 ms of its clock at a time (the screens wait with delays). */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun sent(type: String) = server.receivedMessages.count { it.type == type && it.senderKind == "MOBILE" }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(); Thread.sleep(20)
        }
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Opens Main, waits for its list, taps a row part and opens the screen it starts. */
    private fun fromList(part: Int): Pair<ActivityController<MainActivity>, ActivityController<MonitoringActivityNew>> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val list = main.get().view<RecyclerView>(R.id.rv_devices)
        waitFor("device list") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(part).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        return main to Robolectric.buildActivity(MonitoringActivityNew::class.java, intent).setup().visible()
    }

    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun monitoringShowsTheDeviceTogglesAudioAndCachesThePreview() {
        val (main, controller) = fromList(R.id.fl_preview_container)
        val screen = controller.get()
        waitFor("MONITOR_START") { sent("MONITOR_START") == 1 }
        val video = screen.view<android.view.ViewGroup>(R.id.fl_remote_video_monitoring)
        waitFor("device video") { video.childCount > 0 && screen.view<View>(R.id.ll_loading).visibility == View.GONE }

        val local = screen.view<ImageView>(R.id.btn_local_audio)
        val remote = screen.view<ImageView>(R.id.btn_remote_audio)
        assertEquals(R.mipmap.close_local_voice, icon(local))
        local.performClick(); remote.performClick()
        assertEquals(R.mipmap.open_local_voice, icon(local))
        assertEquals(R.mipmap.open_remote_voice, icon(remote))

        waitFor("preview") { DevicePreviewCache.getDevicePreviewPath(screen, deviceId) != null }
        screen.view<View>(R.id.btn_back).performClick()
        controller.pause().stop().destroy()
        waitFor("MONITOR_STOP") { sent("MONITOR_STOP") == 1 }
        val path = DevicePreviewCache.getDevicePreviewPath(screen, deviceId)!!
        assertTrue(File(path).length() > 0)
        main.pause().resume()
        waitFor("list preview") { (main.get().view<RecyclerView>(R.id.rv_devices).adapter as com.jalmedor.camera.adapter.DeviceListAdapter).mItems[0].device.cachedPreviewPath == path }
    }
}
