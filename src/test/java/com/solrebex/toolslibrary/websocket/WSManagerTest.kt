package com.solrebex.toolslibrary.websocket

import android.os.Looper.getMainLooper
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

/** Against a local WebSocket server; the manager's scope runs on the main looper, so its delays follow Robolectric's clock. */
@RunWith(RobolectricTestRunner::class)
class WSManagerTest {
    private val server = MockWebServer()
    private val serverSockets = CopyOnWriteArrayList<WebSocket>()
    private val received = CopyOnWriteArrayList<String>()
    private val closes = CopyOnWriteArrayList<Int>()
    @Volatile private var refuseWith = 0
    private val testScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private lateinit var ws: WSManager

    @Before fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (refuseWith != 0) MockResponse().setResponseCode(refuseWith)
                else MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(ws: WebSocket, response: Response) { serverSockets += ws }
                    override fun onMessage(ws: WebSocket, text: String) { received += text }
                    override fun onClosing(ws: WebSocket, code: Int, reason: String) { closes += code; ws.close(1000, null) }
                })
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After fun tearDown() {
        testScope.cancel()
        ws.cleanup()
        WSConfig.setDeviceType(MessageSource.MOBILE)
        server.shutdown()
    }

    private fun manager(id: String, type: MessageSource, token: String?) {
        ws = WSManager.instance
        WSManager::class.java.getDeclaredField("scope").apply { isAccessible = true }
            .set(ws, CoroutineScope(Dispatchers.Main + SupervisorJob()))
        ws.initialize(id, "ws://127.0.0.1:${server.port}/ws", true, token, type)
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle(); Thread.sleep(10)
        }
    }

    private fun settle() = repeat(15) { shadowOf(getMainLooper()).idle(); Thread.sleep(10) }
    private fun advance(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun connect(): Boolean {
        var result: Boolean? = null
        testScope.launch { result = ws.connect() }
        waitFor { result != null }
        return result!!
    }

    private fun messages() = CopyOnWriteArrayList<WSMessage<*>>().also { got ->
        testScope.launch { ws.messageFlow.collect { got += it } }
        shadowOf(getMainLooper()).idle()
    }

    private fun assertAttemptsStay(n: Int) {
        advance(60_000); settle()
        assertEquals(n, server.requestCount)
    }

    private fun heartbeats() = received.count { it.contains("\"type\":\"HEARTBEAT\"") }
    private val state get() = ws.connectionState.value

    @Test fun headersFollowDeviceTypeAndMobileSendsHeartbeatEvery30s() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        server.takeRequest().let {
            assertEquals("user-token", it.getHeader("token"))
            assertEquals("MOBILE", it.getHeader("type"))
        }
        waitFor { heartbeats() == 1 }
        advance(29_999); settle()
        assertEquals(1, heartbeats())
        advance(1)
        waitFor { heartbeats() == 2 }
        ws.cleanup()
        manager("dev-9", MessageSource.HARDWARE, null)
        assertTrue(connect())
        server.takeRequest().let {
            assertEquals("dev-9", it.getHeader("token"))
            assertEquals("HARDWARE", it.getHeader("type"))
        }
        settle()
        assertEquals(2, heartbeats())
    }

    @Test fun kickOutDisconnectsAndNeverReconnects() {
        manager("10001", MessageSource.MOBILE, "user-token")
        val got = messages()
        assertTrue(connect())
        serverSockets.last().send("""{"type":"KICK_OUT","fromId":"server","toId":"10001","data":"账号在其他地方登录"}""")
        waitFor { got.any { it.type == "KICK_OUT" } }
        waitFor { closes == listOf(1000) }
        waitFor { state == ConnectionState.DISCONNECTED }
        assertAttemptsStay(1)
    }

    @Test fun authFailureEmitsErrorAndStopsReconnecting() {
        refuseWith = 401
        manager("10001", MessageSource.MOBILE, "stale-token")
        val got = messages()
        assertFalse(connect())
        waitFor { got.any { it.type == "ERROR" && it.data == "认证失败" } }
        assertEquals(ConnectionState.ERROR, state)
        assertAttemptsStay(1)
    }

    @Test fun otherFailuresReconnectWithBackOffUpTo30s() {
        refuseWith = 500
        manager("10001", MessageSource.MOBILE, "user-token")
        assertFalse(connect())
        for ((i, delay) in listOf(1000L, 2000, 4000, 8000, 16000, 30000).withIndex()) {
            settle()
            advance(delay - 1); settle()
            assertEquals(i + 1, server.requestCount)
            advance(1)
            waitFor { server.requestCount == i + 2 && state == ConnectionState.ERROR }
            assertEquals(i + 1, ws.reconnectAttempts)
        }
        refuseWith = 0
        settle(); advance(30_000)
        waitFor { ws.isConnected() }
        assertEquals(0, ws.reconnectAttempts)
    }

    @Test fun serverCloseReconnectsUnlessCode1000() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        serverSockets.last().close(1001, "going away")
        waitFor { state == ConnectionState.RECONNECTING }
        settle(); advance(1000)
        waitFor { ws.isConnected() }
        serverSockets.last().close(1000, "bye")
        waitFor { state == ConnectionState.DISCONNECTED }
        assertAttemptsStay(2)
    }

    @Test fun disconnectForceDisconnectAndCleanupCloseTheSocket() {
        manager("10001", MessageSource.MOBILE, "user-token")
        assertTrue(connect())
        ws.disconnect()
        waitFor { closes.size == 1 }
        assertEquals(ConnectionState.DISCONNECTED, state)
        assertTrue(connect())
        ws.forceDisconnect()
        assertEquals(ConnectionState.DISCONNECTED, state)
        waitFor { closes.size == 2 }
        assertTrue(connect())
        val old = ws
        old.cleanup()
        waitFor { closes.size == 3 }
        assertNotSame(old, WSManager.instance)
        assertFalse(WSManager.instance.isInitialized)
        assertAttemptsStay(3)
    }
}
