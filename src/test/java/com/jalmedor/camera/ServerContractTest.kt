package com.jalmedor.camera

import com.jalmedor.camera.net.Api
import com.jalmedor.camera.utils.setToken
import com.jalmedor.camera.utils.toRequestBody
import com.jalmedor.server.FakeServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** The server stand-in's contract as the app relies on it, through the Api that App's Koin modules build. */
@RunWith(RobolectricTestRunner::class)
class ServerContractTest {
    private lateinit var server: FakeServer
    private val api: Api get() = KoinJavaComponent.get(Api::class.java)

    @Before fun startServer() { server = FakeServer().start().applySetting() }

    @After fun stopServer() = server.shutdown()

    @Test
    fun signInTakesOnlyTheIssuedSmsCodeAndItsTokenOpensTheApi() = runBlocking {
        val phone = "13600000001"
        assertEquals(FakeServer.SUCCESS_CODE, api.sendVerificationCode(phone).code)
        val code = server.lastSmsCode(phone)!!
        assertEquals(6, code.length)

        val wrong = api.phoneLogin(mapOf("phonenumber" to phone, "code" to if (code == "000000") "111111" else "000000").toRequestBody())
        assertEquals(FakeServer.ERROR_CODE to "验证码错误", wrong.code to wrong.msg)

        val login = api.phoneLogin(mapOf("phonenumber" to phone, "code" to code).toRequestBody())
        assertEquals(FakeServer.SUCCESS_CODE, login.code)
        assertEquals(FakeServer.UNAUTHORIZED_CODE, api.getAllAccessibleDevices().code)
        setToken(login.data!!.token)
        assertEquals(FakeServer.SUCCESS_CODE, api.getAllAccessibleDevices().code)
        assertEquals(server.seedUser(phone).userId, login.data!!.userId)
    }

    @Test
    fun deviceListHoldsOwnAndSharedDevicesWithTheirState() = runBlocking {
        val me = server.seedUser("13600000002")
        val other = server.seedUser("13600000003")
        server.seedDevice(me.userId, "客厅", online = true)
        server.seedDevice(me.userId, "卧室", online = false)
        val shared = server.seedDevice(other.userId, "门口", online = true)
        server.shareDevice(shared.deviceId, me.userId)
        setToken(me.token)

        val list = api.getAllAccessibleDevices()
        assertEquals(FakeServer.SUCCESS_CODE, list.code)
        assertEquals(
            listOf(Triple("客厅", true, true), Triple("卧室", false, true), Triple("门口", true, false)),
            list.data!!.map { Triple(it.device.deviceName, it.device.isOnline, it.owner) }
        )
        assertEquals(listOf(false, false, true), list.data!!.map { it.shared })
    }
}
