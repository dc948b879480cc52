/*
 * Checks both RTC token sources. LocalTokenProvider builds a token that AccessToken2 parses back
 * to its app id, lifetime, channel and uid. RemoteTokenProvider fetches tokens over HTTP from a
 * MockWebServer and returns null when the answer is unusable.
 */
package com.solrebex.toolslibrary.rtc

import io.agora.media.AccessToken2
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class TokenProvidersTest {
    private val server = MockWebServer()
    private lateinit var remote: RemoteTokenProvider

    @Before fun setUp() {
        // Port 0 lets the system pick a free loopback port, which the provider's base URL then
        // uses.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        remote = RemoteTokenProvider("http://127.0.0.1:${server.port}")
    }

    @After fun tearDown() = server.shutdown()

    @Test fun localProviderBuildsAnRtcTokenForChannelAndUid() {
        val appId = "0123456789abcdef0123456789abcdef"
        val token = LocalTokenProvider.generateDeviceToken("device-7", 42, appId, "fedcba9876543210fedcba9876543210")
        val parsed = AccessToken2()
        assertTrue(parsed.parse(token))
        assertEquals(appId, parsed.appId)
        assertEquals(3600, parsed.expire)
        val rtc = parsed.services[AccessToken2.SERVICE_TYPE_RTC] as AccessToken2.ServiceRtc
        assertEquals("device-7", rtc.channelName)
        // The uid 42 is carried as the string "42".
        assertEquals("42", rtc.uid)
    }

    @Test fun remoteProviderReadsTokenFromItsServer(): Unit = runBlocking {
        server.enqueue(MockResponse().setBody("""{"token":"tok-1"}"""))
        server.enqueue(MockResponse().setBody("""{"token":"tok-2"}"""))
        assertEquals("tok-1", remote.getToken("dev 1&x", 7, 1))
        // The channel is form-encoded in the query: the space becomes + and & becomes %26.
        assertEquals("/rtc/token?channel=dev+1%26x&uid=7&tokenType=1", server.takeRequest().path)
        assertEquals("tok-2", remote.refreshToken("dev-1", 7, 1))
        assertEquals("POST", server.takeRequest().method)
    }

    @Test fun remoteProviderGivesNullOnFailure(): Unit = runBlocking {
        server.enqueue(MockResponse().setResponseCode(500))
        server.enqueue(MockResponse().setBody("""{"code":200}"""))
        assertNull(remote.getToken("dev-1", 7, 1))
        // Both a 500 status and a 200 body without a token field give null.
        assertNull(remote.getToken("dev-1", 7, 1))
    }
}
