/*
 * Walks the AgoraRTCManager singleton through one broadcaster session: initialize, join, attach a
 * remote view, receive simulated remote events, leave and destroy. Every callback event the test
 * checks is appended to events as text. The main looper is idled before each check, so callbacks
 * posted to it have been delivered in order.
 */
package com.solrebex.toolslibrary.rtc

import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.widget.FrameLayout
import org.robolectric.*
import com.solrebex.toolslibrary.rtc.AgoraRTCManager.ConnectionState
import io.agora.rtc2.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgoraRTCManagerTest {
    private val events = mutableListOf<String>()

    private val callback = object : AgoraRTCManager.RTCCallback {
        override fun onUserJoined(uid: Int) { events += "joined $uid" }
        override fun onUserOffline(uid: Int) { events += "offline $uid" }
        override fun onFirstRemoteVideoFrame(uid: Int, width: Int, height: Int) { events += "frame $uid ${width}x$height" }
        override fun onConnectionStateChanged(state: ConnectionState) { events += "$state" }
        override fun onError(error: Int, message: String) { events += "error $error $message" }
        // Warnings and token expiry are not recorded.
        override fun onWarning(warning: Int, message: String) {}
        override fun onTokenExpired() {}
    }

    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test fun joinsAsBroadcasterAndReportsTheDevicesMedia() {
        val context = RuntimeEnvironment.getApplication()
        val rtc = AgoraRTCManager.getInstance()
        assertTrue(rtc.initialize(context, "0123456789abcdef0123456789abcdef"))
        // a later getInstance() is the same initialized manager
        AgoraRTCManager.getInstance().setRTCCallback(callback)
        assertEquals(0, AgoraRTCManager.getInstance().joinChannelAsBroadcaster("rtc-token", "device-rtc-1", 10001))
        idle()
        // Joining reports CONNECTED twice through onConnectionStateChanged.
        assertEquals(listOf("CONNECTED", "CONNECTED"), events)
        // a second join while in the channel is refused with the engine's code
        assertEquals(-17, rtc.joinChannelAsBroadcaster("rtc-token", "device-rtc-2", 10001))
        val container = FrameLayout(context)
        val surface = rtc.setupRemoteVideo(-5, container)!!
        // setupRemoteVideo adds one layout to the container, the one getVideoReportLayout returns
        // for that uid, and puts the returned surface first inside it.
        assertSame(rtc.getVideoReportLayout(-5), container.getChildAt(0))
        assertSame(surface, (container.getChildAt(0) as ViewGroup).getChildAt(0))
        events.clear()
        RtcEngine.simulateFirstRemoteVideoFrame("device-rtc-1", -5, 640, 480)
        RtcEngine.simulateRemoteUserOffline("device-rtc-1", -5)
        idle()
        // Only a first frame and an offline event are simulated; the manager reports the user
        // joined before the frame.
        assertEquals(listOf("joined -5", "frame -5 640x480", "offline -5"), events)
        events.clear()
        rtc.leaveChannel()
        idle()
        // Leaving the channel reports DISCONNECTED.
        assertEquals(listOf("DISCONNECTED"), events)
        rtc.destroy()
    }
}
