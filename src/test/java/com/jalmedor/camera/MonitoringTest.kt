/*
 * Tests live monitoring and the outgoing call in MonitoringActivityNew against one FakeServer
 * shared by the class. Before each test, signIn resets the signaling client and app state, grants
 * camera and microphone, seeds a new user and device, and turns on the server's autoAnswer.
 * fromList opens Main, taps a part of the first device row and builds the screen that tap starts.
 * Every controller is recorded in opened so closeScreens can destroy whatever a test left open.
 * Assertions count the signaling messages the user sent, read which icon resource each button
 * shows, and check the video container for a bound SurfaceView. The flows covered include device
 * switches through newIntent and an incoming call that ends monitoring.
 */
package com.jalmedor.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.camera.utils.DevicePreviewCache
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import com.solrebex.toolslibrary.websocket.WSManager
import io.agora.rtc2.IRtcEngineEventHandler
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Live monitoring (job 16) and the outgoing call (job 17) through MonitoringActivityNew, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MonitoringTest {
    companion object {
        private lateinit var server: FakeServer
        /**
         * Each test seeds a user with the next number, so accounts from earlier tests never
         * collide on the shared server.
         */
        private var phone = 13600000000L

        @BeforeClass @JvmStatic
        fun startServer() {
            server = FakeServer().start().applySetting()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.shutdown()
    }

    private lateinit var session: Session
    private lateinit var deviceId: String
    /**
     * Every controller a test builds, in the order it was opened.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before fun signIn() {
        // a fresh user and a fresh signaling client (no collector of an earlier test's screens left on it)
        WSManager.instance.cleanup()
        AppStateManager.getInstance().reset()
        // Camera and audio are granted before any screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        session = server.seedUser((phone++).toString())
        App.instance.onUserLogin(session.userId, session.token)
        val device = server.seedDevice(session.userId, "客厅")
        deviceId = device.deviceId
        // autoAnswer is set for every test. deviceBusyRejectShowsBusyAndCloses clears it and sends
        // the device's reply by hand.
        server.autoAnswer = true
    }

    @After fun closeScreens() {
        // Screens are closed newest first, and ones a test already destroyed are skipped, so no
        // lifecycle call reaches a destroyed activity.
        opened.reversed().filter { !(it.get() as Activity).isDestroyed }.forEach { it.pause().stop().destroy() }
        idle()
    }

    /**
     * Advances the main looper by only 50 ms, not until it is empty.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Counts, not lists, so tests can assert exactly one MONITOR_START or CALL_HANGUP.
     */
    private fun sent(type: String) = server.receivedMessages.count { it.type == type && it.senderId == session.userId }

    private fun waitFor(what: String, condition: () -> Boolean) =
        check(waitFor(10_000, Duration.ofMillis(50), condition)) { "timed out waiting for $what" }

    /**
     * The view type is inferred from the caller, so call sites need no cast.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById(id)

    /** Opens Main, waits for its list, taps a row part and opens the screen it starts. */
    private fun fromList(part: Int): Pair<ActivityController<MainActivity>, ActivityController<MonitoringActivityNew>> {
        // visible() attaches the window so the RecyclerView lays out its rows.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val list = main.get().view<RecyclerView>(R.id.rv_devices)
        waitFor("device list") { list.findViewHolderForAdapterPosition(0) != null }
        // part is a view id inside the row: fl_preview_container opens monitoring and
        // btn_call_action opens a call.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(part).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        val screen = Robolectric.buildActivity(MonitoringActivityNew::class.java, intent).setup().visible()
        opened += main; opened += screen
        return main to screen
    }

    /** A video surface bound by setupRemoteVideo (the container also holds a stats text). */
    private fun ViewGroup.showsVideo() = (0 until childCount).any { getChildAt(it) is SurfaceView }

    /**
     * The resource id the ImageView's current drawable was created from.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun monitoringShowsTheDeviceTogglesAudioAndCachesThePreview() {
        val (main, controller) = fromList(R.id.fl_preview_container)
        val screen = controller.get()
        // Opening the screen sends exactly one MONITOR_START.
        waitFor("MONITOR_START") { sent("MONITOR_START") == 1 }
        val video = screen.view<ViewGroup>(R.id.fl_remote_video_monitoring)
        waitFor("device video") { video.showsVideo() && screen.view<View>(R.id.ll_loading).visibility == View.GONE }
        // the connection state through ConnectionStateCollector: shown while not connected
        assertEquals(View.GONE, screen.view<View>(R.id.tv_connection_status).visibility)
        // The calling-layout status text reads 已连接 once connected.
        assertEquals("已连接", screen.view<TextView>(R.id.tv_connection_status_calling).text.toString())

        val local = screen.view<ImageView>(R.id.btn_local_audio)
        val remote = screen.view<ImageView>(R.id.btn_remote_audio)
        // Local audio starts with the close_local_voice icon. One click on each button switches
        // both to their open icons.
        assertEquals(R.mipmap.close_local_voice, icon(local))
        local.performClick(); remote.performClick()
        assertEquals(R.mipmap.open_local_voice, icon(local))
        assertEquals(R.mipmap.open_remote_voice, icon(remote))

        // The preview is saved while the screen is still running.
        waitFor("preview") { DevicePreviewCache.getDevicePreviewPath(screen, deviceId) != null }
        screen.view<View>(R.id.btn_back).performClick()
        controller.pause().stop().destroy()
        // Destroying the screen sends exactly one MONITOR_STOP, even after the back button was
        // tapped first.
        waitFor("MONITOR_STOP") { sent("MONITOR_STOP") == 1 }
        val path = DevicePreviewCache.getDevicePreviewPath(screen, deviceId)!!
        // The cached preview file is not empty.
        assertTrue(File(path).length() > 0)
        // Pausing and resuming Main makes its list pick up the cached preview path for the first
        // device.
        main.pause().resume()
        waitFor("list preview") { (main.get().view<RecyclerView>(R.id.rv_devices).adapter as com.jalmedor.camera.adapter.DeviceListAdapter).mItems[0].device.cachedPreviewPath == path }
    }

    /** Runs until the call screen shows a running timer (the device's first frame has come). */
    private fun MonitoringActivityNew.waitForTimer() {
        waitFor("calling view") { view<View>(R.id.layout_calling).visibility == View.VISIBLE }
        val timer = view<TextView>(R.id.tv_call_duration)
        // 00:02 means the timer has counted two seconds since it started.
        waitFor("timer") { timer.text.toString() == "00:02" }
    }

    @Test
    fun callFromTheListInvitesShowsTheTimerAndHangsUpOnce() {
        val controller = fromList(R.id.btn_call_action).second
        val screen = controller.get()
        waitFor("CALL_INVITE") { sent("CALL_INVITE") == 1 }
        screen.waitForTimer()
        assertTrue(screen.view<ViewGroup>(R.id.fl_remote_video_calling).showsVideo())
        // In a call, local audio starts open, unlike in monitoring.
        assertEquals(R.mipmap.open_local_voice, icon(screen.view(R.id.btn_local_audio)))

        screen.view<View>(R.id.btn_hangup).performClick()
        idle()
        assertTrue(screen.isFinishing)
        controller.pause().stop().destroy()
        waitFor("CALL_HANGUP") { sent("CALL_HANGUP") >= 1 }
        Thread.sleep(300)
        // After the hangup click, the destroy and another 300 ms of real time, exactly one
        // CALL_HANGUP was sent, so the click and the destroy do not both send one.
        assertEquals(1, sent("CALL_HANGUP"))
    }

    @Test
    fun callFromMonitoringEndsWhenTheDeviceHangsUp() {
        val (_, controller) = fromList(R.id.fl_preview_container)
        val screen = controller.get()
        waitFor("device video") { screen.view<View>(R.id.ll_loading).visibility == View.GONE }
        screen.view<View>(R.id.btn_video_call).performClick()
        waitFor("CALL_INVITE") { sent("CALL_INVITE") == 1 }
        server.deviceSend(deviceId, "CALL_HANGUP")
        waitFor("screen closed") { screen.isFinishing }
        // A hangup from the device closes the screen and shows 通话已结束.
        assertTrue(ShadowToast.showedToast("通话已结束"))
    }

    @Test
    fun callFromMonitoringHangsUpWhenTheScreenIsLeft() {
        val controller = fromList(R.id.fl_preview_container).second
        val screen = controller.get()
        waitFor("device video") { screen.view<View>(R.id.ll_loading).visibility == View.GONE }
        screen.view<View>(R.id.btn_video_call).performClick()
        waitFor("call") { sent("CALL_INVITE") == 1 && screen.view<View>(R.id.layout_calling).visibility == View.VISIBLE }
        screen.onBackPressedDispatcher.onBackPressed()
        controller.pause().stop().destroy()
        // Leaving during a call sends one CALL_HANGUP, and the app state returns to IDLE.
        waitFor("CALL_HANGUP") { sent("CALL_HANGUP") == 1 }
        assertEquals(AppStateManager.AppState.IDLE, AppStateManager.getInstance().getCurrentState())
    }

    @Test
    fun expiredTokenRejoinsTheChannelAndTheVideoComesBack() {
        val screen = fromList(R.id.fl_preview_container).second.get()
        val video = screen.view<ViewGroup>(R.id.fl_remote_video_monitoring)
        // the engine paints a bound surface while the device's video arrives in it
        fun playing() = (0 until video.childCount).map { video.getChildAt(it) }
            .any { it is SurfaceView && Color.alpha((it.background as? ColorDrawable)?.color ?: 0) != 0 }
        waitFor("device video") { playing() }
        // the engine reports the token expired (109), as Agora does
        val engineEvents = MonitoringActivityNew::class.java.getDeclaredField("iRtcEngineEventHandler")
            .apply { isAccessible = true }.get(screen) as IRtcEngineEventHandler
        engineEvents.onError(109)
        idle()
        // The video must come back after the error.
        waitFor("video again") { playing() }
    }

    @Test
    fun deviceBusyRejectShowsBusyAndCloses() {
        server.autoAnswer = false
        val screen = fromList(R.id.btn_call_action).second.get()
        waitFor("CALL_INVITE") { sent("CALL_INVITE") == 1 }
        // A CALL_REJECT with accept false closes the screen with the busy toast.
        server.deviceSend(deviceId, "CALL_REJECT", mapOf("accept" to false, "reason" to "设备忙线中"))
        waitFor("screen closed") { screen.isFinishing }
        assertTrue(ShadowToast.showedToast("设备正忙，请稍后再试"))
    }

    /**
     * deviceUid is the server's numeric device id negated as an Int: a device with id 5 is sent as
     * -5.
     */
    private fun open(id: String, mode: String) = Intent(RuntimeEnvironment.getApplication(), MonitoringActivityNew::class.java)
        .putExtra("deviceId", id).putExtra("deviceUid", -server.device(id)!!.id.toInt()).putExtra("enterMode", mode)

    @Test
    fun newIntentSwitchesDeviceOrModeUnlessBusy() {
        val controller = fromList(R.id.fl_preview_container).second
        val screen = controller.get()
        val loading = screen.view<View>(R.id.ll_loading)
        waitFor("device video") { loading.visibility == View.GONE }
        val states = AppStateManager.getInstance()

        // While the busy state is set, a new Intent only shows the busy toast. The state is
        // cleared right after.
        states.setBusyState(true, 7)
        controller.newIntent(open(deviceId, "calling"))
        assertTrue(ShadowToast.showedToast("设备正忙，请稍后再试"))
        states.setBusyState(false)

        // another device: the first is stopped and left, the second watched in its own channel
        val other = server.seedDevice(session.userId, "卧室").deviceId
        controller.newIntent(open(other, "monitoring").putExtra("deviceName", "卧室"))
        // The loading view shows at once for the new device.
        assertEquals(View.VISIBLE, loading.visibility)
        waitFor("second device") { loading.visibility == View.GONE && sent("MONITOR_START") == 2 && screen.view<ViewGroup>(R.id.fl_remote_video_monitoring).showsVideo() }
        // Switching stopped the first device exactly once, and the name shown follows the
        // deviceName extra.
        assertEquals(1, sent("MONITOR_STOP"))
        assertEquals("卧室", screen.view<TextView>(R.id.tv_device_name).text.toString())

        // the same device in calling mode: monitoring turns into a call
        controller.newIntent(open(other, "calling"))
        waitFor("call") { sent("CALL_INVITE") == 1 && screen.view<View>(R.id.layout_calling).visibility == View.VISIBLE }
        // The app state is CALLING, and remote audio is open in the call.
        assertEquals(AppStateManager.AppState.CALLING, states.getCurrentState())
        assertEquals(R.mipmap.open_remote_voice, icon(screen.view(R.id.btn_remote_audio)))
        controller.newIntent(open(other, "monitoring"))
        // While a call is running, a new Intent asking for monitoring is refused with a toast.
        assertTrue(ShadowToast.showedToast("请先结束当前通话"))
    }

    @Test
    fun incomingCallEndsMonitoringAndTheAcceptedCallShowsTheDevice() {
        val monitoring = fromList(R.id.fl_preview_container).second.get()
        waitFor("device video") { monitoring.view<View>(R.id.ll_loading).visibility == View.GONE }
        val ringing = Robolectric.buildActivity(VideoCallActivitySimple::class.java, Intent(RuntimeEnvironment.getApplication(), VideoCallActivitySimple::class.java)
            .putExtra("deviceId", deviceId).putExtra("callType", "incoming")).setup()
        opened += ringing
        // Building the ringing screen finishes the monitoring screen.
        assertTrue(monitoring.isFinishing)
        // the call screen is opened with the device id only
        ringing.get().view<View>(R.id.btn_accept).performClick()
        waitFor("call screen") { shadowOf(ringing.get()).peekNextStartedActivity() != null }
        // The call screen is built from the Intent the ringing screen started after accept.
        val call = Robolectric.buildActivity(MonitoringActivityNew::class.java, shadowOf(ringing.get()).nextStartedActivity).setup().visible()
        opened += call
        call.get().waitForTimer()
        assertTrue(call.get().view<ViewGroup>(R.id.fl_remote_video_calling).showsVideo())
        // The accepted call shows the device's video and hides loading.
        assertEquals(View.GONE, call.get().view<View>(R.id.ll_loading).visibility)
    }
}
