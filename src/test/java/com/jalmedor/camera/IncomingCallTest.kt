/*
 * Checks the keep-alive service and the incoming-call screen against a FakeServer started fresh
 * for each test. signIn resets the WebSocket manager and app state, seeds a user and a device,
 * opens MainActivity and advances the clock 5 s so that Main starts WebSocketKeepAliveService. It
 * then builds that service from the recorded Intent and waits until the server sees the user
 * connected. invite makes the device send CALL_INVITE and builds the VideoCallActivitySimple that
 * the service launches. The tests follow the foreground notification through connect, server loss
 * and logout, and follow a ringing call through accept, reject and hangup. stop tears down the
 * service, then Main, then pending looper work, then the server.
 */
package com.jalmedor.camera

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jalmedor.camera.service.WebSocketKeepAliveService
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import com.solrebex.toolslibrary.websocket.WSManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** The keep-alive service (job 19) and the incoming call it opens (job 18), against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest {
    /**
     * Its shadow records started activities and services and gives access to the notification
     * manager.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: FakeServer
    private lateinit var session: Session
    private lateinit var deviceId: String
    private lateinit var service: ServiceController<WebSocketKeepAliveService>
    private lateinit var main: ActivityController<MainActivity>

    @Before fun signIn() {
        // WSManager and AppStateManager are singletons that outlive a test, so both are reset
        // before anything connects.
        WSManager.instance.cleanup()
        AppStateManager.getInstance().reset()
        server = FakeServer().start().applySetting()
        session = server.seedUser("13500000001")
        App.instance.onUserLogin(session.userId, session.token)
        deviceId = server.seedDevice(session.userId, "门口").deviceId
        // Main starts the service (App.startKeepAliveService) 5 s after it resumes
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // nextStartedService consumes the recorded start, and its Intent is reused to build the
        // real service.
        val started = shadowOf(app).nextStartedService
        assertEquals(WebSocketKeepAliveService::class.java.name, started.component!!.className)
        // startCommand(0, 1) passes flags 0 and start id 1.
        service = Robolectric.buildService(WebSocketKeepAliveService::class.java, started).create().startCommand(0, 1)
        // Tests begin only once the server reports this user's socket as connected.
        waitFor("signaling") { server.isUserConnected(session.userId) }
    }

    @After fun stop() {
        // The service is destroyed before the server stops, so its socket closes while the server
        // is still up.
        service.destroy()
        main.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        server.shutdown()
    }

    /**
     * Wraps the shared waitFor with a limit of 10_000 and a 50 ms step. check throws
     * IllegalStateException naming what was awaited when the result is false.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        check(waitFor(10_000, Duration.ofMillis(50), condition)) { "timed out waiting for $what" }

    /**
     * Notification 1001 is the service's foreground notification. Returns null while it is not
     * posted.
     */
    private fun notificationText(): String? = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .getNotification(1001)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /**
     * Only messages of the given type that this user sent are counted, not the device's own.
     */
    private fun sent(type: String) = server.receivedMessages.filter { it.type == type && it.senderId == session.userId }

    /** The device calls; returns the incoming-call screen the service opens. */
    private fun invite(): ActivityController<VideoCallActivitySimple> {
        // The callId is made unique with nanoTime, so the three invites in one test never share an
        // id.
        server.deviceSend(deviceId, "CALL_INVITE", mapOf("callType" to "video", "callId" to "c-${System.nanoTime()}"))
        waitFor("incoming screen") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoCallActivitySimple::class.java.name, intent.component!!.className)
        assertEquals("incoming", intent.getStringExtra("callType"))
        return Robolectric.buildActivity(VideoCallActivitySimple::class.java, intent).setup()
    }

    @Test
    fun serviceNotificationFollowsTheConnectionAndStopsWithLogout() {
        // The service went to the foreground with notification id 1001.
        assertEquals(1001, shadowOf(service.get()).lastForegroundNotificationId)
        waitFor("connected text") { notificationText() == "已连接，等待来电..." }
        server.shutdown()
        // After the shutdown, which of the three texts shows depends on timing, so any of them is
        // accepted.
        waitFor("dropped text") { notificationText() != "已连接，等待来电..." }
        assertTrue(notificationText() in setOf("连接断开，尝试重连...", "重连中...", "连接错误"))

        App.instance.onUserLogout()
        // Logging out stops the service. nextStoppedService returns the stop Intent.
        assertEquals(WebSocketKeepAliveService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun incomingCallRingsAndIsAcceptedRejectedOrCancelled() {
        val ringing = invite().get()
        // The caller is named 设备 plus the last three characters of the device id; for an id ending
        // in 7f3, that is 设备7f3.
        assertEquals("设备" + deviceId.takeLast(3), ringing.findViewById<TextView>(R.id.tv_caller_name).text.toString())
        assertEquals(AppStateManager.AppState.INCOMING_CALL, AppStateManager.getInstance().getCurrentState())
        ringing.onBackPressed()
        // Back does not dismiss a ringing call.
        assertFalse(ringing.isFinishing)
        ringing.findViewById<View>(R.id.btn_accept).performClick()
        waitFor("CALL_ACCEPT") { sent("CALL_ACCEPT").isNotEmpty() }
        val call = shadowOf(app).nextStartedActivity
        assertEquals(MonitoringActivityNew::class.java.name, call.component!!.className)
        // Accepting sends CALL_ACCEPT, opens MonitoringActivityNew in calling mode for the same
        // device and finishes the ringing screen.
        assertEquals("calling", call.getStringExtra("enterMode"))
        assertEquals(deviceId, call.getStringExtra("deviceId"))
        assertTrue(ringing.isFinishing)

        val rejected = invite()
        val second = rejected.get()
        second.findViewById<View>(R.id.btn_reject).performClick()
        waitFor("CALL_REJECT") { sent("CALL_REJECT").isNotEmpty() }
        // single() also fails if more than one reject was sent. The reject carries its reason in
        // the JSON.
        assertTrue(sent("CALL_REJECT").single().json.contains("用户拒绝"))
        assertTrue(second.isFinishing)
        rejected.pause().stop().destroy()
        // Only after the rejected screen is destroyed is the app state back to IDLE.
        assertEquals(AppStateManager.AppState.IDLE, AppStateManager.getInstance().getCurrentState())

        val third = invite().get()
        // another device's hangup is not this call's
        server.deviceSend(server.seedDevice(session.userId, "后院").deviceId, "CALL_HANGUP")
        // Real time passes for the socket message to arrive, then queued main-looper work is run
        // before checking that the screen is still open.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle()
        assertFalse(third.isFinishing)
        server.deviceSend(deviceId, "CALL_HANGUP")
        // A hangup from the calling device itself closes the ringing screen.
        waitFor("cancelled") { third.isFinishing }
    }
}
