/*
 * Runs WSManager against a MockWebServer on loopback. Its dispatcher either refuses the upgrade
 * with the status in refuseWith or opens a WebSocket that records server sockets, text messages
 * and close codes. Connects and message collection run on testScope over the main dispatcher,
 * while waitFor polls conditions in real time, since heartbeat and back-off delays are real.
 * tearDown cancels that scope, cleans up the singleton and resets the device type to MOBILE after
 * tests that use HARDWARE.
 */
package com.solrebex.toolslibrary.websocket

import android.os.Looper.getMainLooper
import com.jalmedor.camera.waitFor
import com.solrebex.toolslibrary.websocket.WSManager.*
import java.net.InetAddress
import java.time.*
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.*
import okhttp3.*
import okhttp3.mockwebserver.*
import okhttp3.mockwebserver.Dispatcher
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Against a local WebSocket server; the manager's delays (heartbeat, reconnect back-off) run in real time. */
@RunWith(RobolectricTestRunner::class)
class WSManagerTest {
    /**
     * The listener callbacks below run on the server's threads while the test reads from its own,
     * hence copy-on-write lists.
     */
    private val server = MockWebServer()
    private val serverSockets = CopyOnWriteArrayList<WebSocket>()
    private val received = CopyOnWriteArrayList<String>()
    private val closes = CopyOnWriteArrayList<Int>()
    /**
     * 0 means accept and upgrade; any other value is returned as a plain HTTP status.
     */
    @Volatile private var refuseWith = 0
    /** While set, the server leaves a client's close unanswered until the test answers it. */
    @Volatile private var holdCloses = false
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others in the scope.
     */
    private val testScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var ws: WSManager

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (refuseWith != 0) MockResponse().setResponseCode(refuseWith)
                else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(ws: WebSocket, response: Response) { serverSockets += ws }
                    override fun onMessage(ws: WebSocket, text: String) { received += text }
                    // Records the client's close code and answers with 1000 unless holdCloses
                    // leaves the close half-done.
                    override fun onClosing(ws: WebSocket, code: Int, reason: String) { closes += code; if (!holdCloses) ws.close(1000, null) }
                })
        }
        // Port 0 takes a free port, which manager() reads back through server.port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After fun tearDown() {
        testScope.cancel()
        ws.cleanup()
        WSConfig.setDeviceType(MessageSource.MOBILE)
        server.shutdown()
    }

    private fun manager(id: String, type: MessageSource, token: String?) {
        // Fetched each time, because cleanup replaces the singleton with a new, uninitialized
        // instance.
        ws = WSManager.instance
        ws.initialize(id, "ws://127.0.0.1:${server.port}/ws", true, token, type)
    }

    /**
     * Polls every 10 ms and fails with "timed out" after 10 s.
     */
    private fun waitUntil(condition: () -> Boolean) = assertTrue("timed out", waitFor(10_000, Duration.ofMillis(10), condition))

    /** Waits longer than the first reconnect back-off (1 s). */
    private fun settle() = waitFor(1500, Duration.ofMillis(10)) { false }

    private fun connect(): Boolean {
        var result: Boolean? = null
        // connect suspends, so it runs in testScope and its result is polled rather than awaited.
        testScope.launch { result = ws.connect() }
        waitUntil { result != null }
        return result!!
    }

    private fun messages() = CopyOnWriteArrayList<WSMessage<*>>().also { got ->
        testScope.launch { ws.messageFlow.collect { got += it } }
        // Running the looper once lets the collector subscribe before any message can arrive.
        shadowOf(getMainLooper()).idle()
    }

    private fun assertAttemptsStay(n: Int) {
        settle()
        // requestCount counts every attempt, refused ones included, so an unchanged count means no
        // reconnect.
        assertEquals(n, server.requestCount)
    }

    /**
     * Matched by substring on the raw JSON, counting heartbeats from every connection in the test.
     */
    private fun heartbeats() = received.count { it.contains("\"type\":\"HEARTBEAT\"") }
    private val state get() = ws.connectionState.value

    @Test fun headersFollowDeviceTypeAndOnlyMobileSendsHeartbeats() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        server.takeRequest().let {
            // The token argument becomes the token header and the device type becomes the type
            // header.
            assertEquals("user-token", it.getHeader("token"))
            assertEquals("MOBILE", it.getHeader("type"))
        }
        waitUntil { heartbeats() == 1 }
        ws.cleanup()
        // With a null token, the HARDWARE connection sends its id as the token header.
        manager("dev-9", MessageSource.HARDWARE, null)
        assertTrue(connect())
        server.takeRequest().let {
            assertEquals("dev-9", it.getHeader("token"))
            assertEquals("HARDWARE", it.getHeader("type"))
        }
        settle()
        // Still the single heartbeat from the mobile connection: the hardware one sent none in 1.5
        // s.
        assertEquals(1, heartbeats())
    }

    @Test fun kickOutDisconnectsAndNeverReconnects() {
        manager("10001", MessageSource.MOBILE, "user-token")
        val got = messages()
        assertTrue(connect())
        waitUntil { serverSockets.isNotEmpty() }
        // The kick-out goes out with the client's id as toId.
        serverSockets.last().send("""{"type":"KICK_OUT","fromId":"server","toId":"10001","data":"账号在其他地方登录"}""")
        waitUntil { got.any { it.type == "KICK_OUT" } }
        // The client itself closes with 1000 after the kick-out.
        waitUntil { closes == listOf(1000) }
        waitUntil { state == ConnectionState.DISCONNECTED }
        assertAttemptsStay(1)
    }

    @Test fun authFailureEmitsErrorAndStopsReconnecting() {
        refuseWith = 401
        manager("10001", MessageSource.MOBILE, "stale-token")
        val got = messages()
        assertFalse(connect())
        // A 401 surfaces both as an ERROR message with the expected text and as the ERROR state.
        waitUntil { got.any { it.type == "ERROR" && it.data == "认证失败" } }
        assertEquals(ConnectionState.ERROR, state)
        assertAttemptsStay(1)
    }

    @Test fun otherFailuresReconnectWithDoublingBackOff() {
        refuseWith = 500
        manager("10001", MessageSource.MOBILE, "user-token")
        assertFalse(connect())
        var last = System.currentTimeMillis()
        // Back-off doubles: 1000 ms before the second request, 2000 ms before the third.
        for ((i, delay) in listOf(1000L, 2000).withIndex()) {
            waitUntil { server.requestCount == i + 2 }
            val now = System.currentTimeMillis()
            // measured from when the previous attempt was seen, so a few ms may fall before it
            assertTrue("attempt ${i + 1} after ${now - last} ms", now - last >= delay - 100)
            last = now
            // The counter grows by one per failed reconnect.
            assertEquals(i + 1, ws.reconnectAttempts)
        }
        refuseWith = 0
        waitUntil { ws.isConnected() }
        // The next wait is 4000 ms (3900 allows for timing slack), and a successful connect resets
        // the counter to 0.
        assertTrue(System.currentTimeMillis() - last >= 3900)
        assertEquals(0, ws.reconnectAttempts)
    }

    @Test fun disconnectCancelsAReconnectWaitingInItsBackOff() {
        // HTTP 200 instead of an upgrade: the reconnect waits 30 s
        refuseWith = 200
        manager("10001", MessageSource.MOBILE, "user-token")
        assertFalse(connect())
        // isReconnecting is true while the manager sits in its back-off wait.
        waitUntil { ws.isReconnecting }
        ws.disconnect()
        waitUntil { state == ConnectionState.DISCONNECTED }
        // disconnect cancels the pending reconnect, so no second request ever reaches the server.
        assertAttemptsStay(1)
    }

    @Test fun serverCloseReconnectsUnlessCode1000() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        // the server may open its side just after the client's
        waitUntil { serverSockets.size == 1 }
        // 1001 is treated as an unexpected close and triggers a reconnect.
        serverSockets.last().close(1001, "going away")
        waitUntil { state == ConnectionState.RECONNECTING }
        waitUntil { ws.isConnected() && serverSockets.size == 2 }
        // 1000 is a normal close: the state settles on DISCONNECTED with no third attempt.
        serverSockets.last().close(1000, "bye")
        waitUntil { state == ConnectionState.DISCONNECTED }
        assertAttemptsStay(2)
    }

    @Test fun disconnectForceDisconnectAndCleanupCloseTheSocket() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        // sendSdpOffer returns true only while the socket is open.
        assertTrue(runBlocking { ws.sendSdpOffer("dev-1", "v=0") })
        // Leaves the first socket half-closed so that a new connect overlaps with it.
        holdCloses = true
        ws.disconnect()
        waitUntil { closes.size == 1 }
        // The state is DISCONNECTED right away, before the server answers the close.
        assertEquals(ConnectionState.DISCONNECTED, state)
        // a message while disconnected is reported as not sent
        assertFalse(runBlocking { ws.sendSdpOffer("dev-1", "v=0") })
        assertTrue(connect())
        // the old socket's close, answered only now, leaves the new connection as it is
        serverSockets.first().close(1000, null)
        holdCloses = false
        settle()
        assertTrue(ws.isConnected())
        // forceDisconnect sets DISCONNECTED synchronously, before the server has seen the close.
        ws.forceDisconnect()
        assertEquals(ConnectionState.DISCONNECTED, state)
        waitUntil { closes.size == 2 }
        assertTrue(connect())
        val old = ws
        old.cleanup()
        waitUntil { closes.size == 3 }
        // cleanup swaps in a new instance that reports itself uninitialized.
        assertNotSame(old, WSManager.instance)
        assertFalse(WSManager.instance.isInitialized)
        // Three successful connects, one request each, and no stray reconnects.
        assertAttemptsStay(3)
    }
}
