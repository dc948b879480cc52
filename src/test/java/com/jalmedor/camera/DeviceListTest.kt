package com.jalmedor.camera

import android.Manifest
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalmedor.basiclib.R as LibR
import com.jalmedor.camera.adapter.DeviceListAdapter
import com.jalmedor.camera.databinding.ActivityMainBinding
import com.jalmedor.camera.databinding.ItemDeviceBinding
import com.jalmedor.camera.device.DeviceSearchActivity
import com.jalmedor.camera.service.WebSocketKeepAliveService
import com.jalmedor.camera.utils.DevicePreviewCache
import com.jalmedor.camera.utils.setToken
import com.jalmedor.camera.widget.RenameDeviceDialog
import com.jalmedor.device.CameraDevice
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.widget.dialog.ListDialogInstance
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Device list on Main (jobs 5, 6, 7, 20, 21) against the server stand-in: user A owns 客厅 (online)
 * and 卧室 (offline); user B's 门口 is shared with A.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class DeviceListTest {
    companion object {
        private lateinit var server: FakeServer
        private var phone = 13600000000L

        @BeforeClass @JvmStatic
        fun startServer() {
            server = FakeServer().start().applySetting()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.shutdown()
    }

    private lateinit var a: Session
    private lateinit var b: Session

    @Before
    fun seed() {
        a = server.seedUser((phone++).toString())
        b = server.seedUser((phone++).toString())
        App.instance.onUserLogin(a.userId, a.token)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun seedThree(): List<String> = listOf(
        server.seedDevice(a.userId, "客厅", online = true).deviceId,
        server.seedDevice(a.userId, "卧室", online = false).deviceId,
        server.seedDevice(b.userId, "门口", online = true).deviceId.also { server.shareDevice(it, a.userId) }
    )

    private val MainActivity.views get() = basicBinding as ActivityMainBinding

    private fun openMain(rows: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(waitFor {
            main.views.rvDevices.adapter!!.itemCount == rows && ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing }
        })
        return main
    }

    private fun MainActivity.row(position: Int): ItemDeviceBinding {
        shadowOf(Looper.getMainLooper()).idle()
        return (views.rvDevices.findViewHolderForAdapterPosition(position) as RecyclerViewHolder).binding as ItemDeviceBinding
    }

    private fun MainActivity.names() = (0 until views.rvDevices.adapter!!.itemCount).map { row(it).tvDeviceName.text.toString() }

    /** Confirms the TipDialog showing, checking its heading or text. */
    private fun MainActivity.confirm(text: String) {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = supportFragmentManager.fragments.filterIsInstance<TipDialog>().last().requireDialog()
        assertTrue(text in listOf(LibR.id.title_tv, LibR.id.dialog_message).map { dialog.findViewById<TextView>(it).text.toString() })
        dialog.findViewById<View>(LibR.id.sure_tv).performClick()
    }

    /** Opens the row's "more" menu and picks the item. */
    private fun MainActivity.menu(position: Int, item: String) {
        row(position).btnMore.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = supportFragmentManager.fragments.filterIsInstance<ListDialogInstance>().last().requireDialog()
            .findViewById<ListView>(LibR.id.listview)
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        list.performItemClick(list.adapter.getView(index, null, list), index, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun listShowsOwnAndSharedDevicesWithStatusAndRefreshes() {
        val preview = seedThree()[0].let { id ->
            DevicePreviewCache.createNewDevicePreviewFile(RuntimeEnvironment.getApplication(), id).apply { writeBytes(ByteArray(8)) }
                .also { DevicePreviewCache.saveDevicePreviewPath(RuntimeEnvironment.getApplication(), id, it.absolutePath) }
        }
        val main = openMain(3)
        assertEquals(listOf("客厅", "卧室", "门口"), main.names())
        assertEquals(listOf(preview.absolutePath, "", ""), (main.views.rvDevices.adapter as DeviceListAdapter).mItems.map { it.device.cachedPreviewPath })
        assertEquals(listOf("在线", "离线", "在线"), (0..2).map { main.row(it).tvOnlineStatus.text.toString() })
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), (0..2).map { main.row(it).tvOfflineHint.visibility })
        // owner rows: share + more; the shared row: hide-share only
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { main.row(it).btnShareAction.visibility })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), (0..2).map { main.row(it).btnMore.visibility })
        // each name stands clear above its preview
        assertTrue((0..2).all { main.row(it).run { tvDeviceName.top >= 0 && tvDeviceName.bottom <= cvPreviewContainer.top } })
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), (0..2).map { main.row(it).btnHideShareAction.visibility })

        server.seedDevice(a.userId, "书房")
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(main.views.swipeRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(waitFor { main.views.rvDevices.adapter!!.itemCount == 4 })
        assertEquals("书房", main.row(2).tvDeviceName.text.toString())
    }

    @Test
    fun emptyAccountShowsTheEmptyViewAndAFailureShowsTheServerMessage() {
        val main = openMain(0)
        assertEquals(View.GONE, main.views.rvDevices.visibility)
        assertEquals(View.VISIBLE, main.views.mainEmpty.visibility)

        setToken("expired")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(waitFor { toast() == "登录状态已过期，请重新登录" })
    }

    @Test
    fun renameRedrawsTheRow() {
        val (living) = seedThree()
        val main = openMain(3)
        main.menu(0, "重命名")
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<RenameDeviceDialog>().single().requireDialog()
        dialog.findViewById<EditText>(LibR.id.et_device_name).setText("  书房 ")
        dialog.findViewById<View>(LibR.id.confirm_tv).performClick()
        assertTrue(waitFor { toast() == "设备重命名成功" })
        assertEquals("书房", server.device(living)!!.name)
        assertEquals("书房", main.row(0).tvDeviceName.text.toString())
    }

    @Test
    fun unbindOwnAndLeaveSharedRemoveTheirRows() {
        val (_, bedroom, door) = seedThree()
        val main = openMain(3)
        main.menu(1, "解除绑定")
        main.confirm("是否确认与此设备解绑")
        assertTrue(waitFor { main.views.rvDevices.adapter!!.itemCount == 2 })
        assertNull(server.device(bedroom))

        main.row(1).btnHideShareAction.performClick()
        main.confirm("是否确认解除此设备分享")
        assertTrue(waitFor { main.views.rvDevices.adapter!!.itemCount == 1 })
        assertEquals(listOf("客厅"), main.names())
        assertEquals(listOf(door), server.devicesOf(b.userId).map { it.deviceId })
        assertEquals(1, server.devicesOf(a.userId).size)

        main.menu(0, "解除绑定")
        main.confirm("是否确认与此设备解绑")
        assertTrue(waitFor { main.views.rvDevices.visibility == View.GONE })
        assertEquals(View.VISIBLE, main.views.mainEmpty.visibility)
    }

    @Test
    fun notificationPromptStartsTheKeepAliveServiceOnGrant() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = openMain(0)
        main.confirm("开启通知权限")
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(app).clearStartedServices()
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
        assertEquals("通知权限已开启", toast())
        assertEquals(WebSocketKeepAliveService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun updateCheckAtStartShowsTheDialogOnlyWhenThereIsAnUpdate() {
        fun update() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it !is ProgressDialog }
        openMain(0)
        assertNull(update())
        server.setLatestVersion("9.1.0", updateDescription = "新功能")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup()
            assertTrue(waitFor { update() != null })
            val dialog = shadowOf(update())
            assertEquals("检测到新版本9.1.0", dialog.title.toString())
            assertEquals("新功能", dialog.message.toString())
        } finally {
            server.setLatestVersion("0.0.1")
        }
    }

    @Test
    fun buttonsAndRowsOpenTheirScreensWithMainsExtras() {
        val (living, bedroom) = seedThree()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        CameraDevice.setPhoneBluetooth(true)
        val main = openMain(3)
        fun opened(click: () -> Unit): Intent {
            click(); shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(main).nextStartedActivity
        }
        assertEquals(DeviceSearchActivity::class.java.name, opened { main.views.addIv.performClick() }.component!!.className)
        assertEquals(UserCenterActivity::class.java.name, opened { main.views.mineIv.performClick() }.component!!.className)

        val id = server.device(living)!!.id
        val monitor = opened { main.row(0).flPreviewContainer.performClick() }
        assertEquals(MonitoringActivityNew::class.java.name, monitor.component!!.className)
        assertEquals(listOf(living, -id.toInt(), "客厅", id.toString()),
            listOf(monitor.getStringExtra("deviceId"), monitor.getIntExtra("deviceUid", 0), monitor.getStringExtra("deviceName"), monitor.getStringExtra("id")))
        val call = opened { main.row(0).btnCallAction.performClick() }
        assertEquals("calling", call.getStringExtra("enterMode"))
        val share = opened { main.row(0).btnShareAction.performClick() }
        assertEquals(DeviceShareManageActivity::class.java.name, share.component!!.className)
        assertEquals(living, share.getStringExtra("deviceUniqueId"))

        // offline: preview and call refuse with a toast, the album still opens
        main.row(1).flPreviewContainer.performClick()
        assertEquals("设备不在线，尝试下拉刷新或者删除后重新绑定", toast())
        main.row(1).btnCallAction.performClick()
        assertEquals("设备不在线，无法发起通话", toast())
        assertNull(shadowOf(main).peekNextStartedActivity())
        val album = opened { main.row(1).btnAlbumAction.performClick() }
        assertEquals(DeviceAlbumActivity::class.java.name, album.component!!.className)
        assertEquals(listOf(bedroom, "卧室"), listOf(album.getStringExtra("deviceId"), album.getStringExtra("deviceName")))
    }
}
