/*
 * Drives the device-sharing screens in Robolectric against one FakeServer that lives for the whole
 * class. Before each test, seed creates a fresh owner A, a second account B and one device named
 * 客厅 owned by A, then signs A in. manage builds DeviceShareManageActivity from an Intent. generate
 * taps its top-right button and returns the text handed to the share chooser. openMain builds
 * MainActivity and waits for its device list. The tests cover the shared-user list and removal,
 * the code put on the clipboard, the bind prompt MainActivity shows for a copied code, and how
 * ShareCodeUtils parses text and refuses expired codes.
 */
package com.jalmedor.camera

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jalmedor.basiclib.R as LibR
import com.jalmedor.camera.adapter.ShareUserListAdapter
import com.jalmedor.camera.databinding.ActivityDeviceShareManageBinding
import com.jalmedor.camera.databinding.ActivityMainBinding
import com.jalmedor.camera.databinding.ItemDeviceBinding
import com.jalmedor.camera.databinding.ItemShareUserBinding
import com.jalmedor.camera.utils.ShareCodeUtils
import com.jalmedor.server.FakeServer
import com.jalmedor.server.Session
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.ClipboardUtils
import com.solrebex.toolslibrary.widget.dialog.TipDialog
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast

/** Sharing (jobs 8, 9, 10) against the server stand-in: user A owns 客厅, user B is another account. */
@RunWith(RobolectricTestRunner::class)
class DeviceShareTest {
    /**
     * The server and the phone counter are shared by every test in the class, so tests stay apart
     * by using new phone numbers, not by resetting the server.
     */
    companion object {
        private lateinit var server: FakeServer
        /**
         * The next phone number to seed. Each test takes two: for example, the first test seeds A
         * as 13500000000 and B as 13500000001, and the second test starts at 13500000002.
         */
        private var phone = 13500000000L

        @BeforeClass @JvmStatic
        fun startServer() {
            server = FakeServer().start().applySetting()
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.shutdown()
    }

    /**
     * These four fields are reassigned by seed before every test.
     */
    private lateinit var a: Session
    private lateinit var b: Session
    private lateinit var device: String
    /**
     * B's phone is kept as text because the share-list row shows it as the user name.
     */
    private lateinit var bPhone: String

    @Before
    fun seed() {
        // The post-increment hands out the current number and then advances it, so A always gets
        // the lower of the two numbers.
        a = server.seedUser((phone++).toString())
        bPhone = (phone++).toString()
        b = server.seedUser(bPhone)
        // The device id is what manage passes as the deviceUniqueId extra and what the share code
        // carries.
        device = server.seedDevice(a.userId, "客厅").deviceId
        // The app is signed in as A, so every screen opened afterwards acts as the owner until a
        // test switches to B.
        App.instance.onUserLogin(a.userId, a.token)
        // The notification permission is granted before any screen of the test is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Runs every task queued on the main looper, so work posted by clicks and RecyclerView layout
     * is done before assertions read the views.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns null when no toast has been shown yet.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /**
     * The id defaults to the seeded device. Passing null leaves the deviceUniqueId extra out
     * entirely, which is the case missingDeviceIdToastsAndFinishes checks. setup() takes the
     * activity through create, start and resume.
     */
    private fun manage(id: String? = device): DeviceShareManageActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), DeviceShareManageActivity::class.java)
            .putExtra("deviceName", "客厅").apply { id?.let { putExtra("deviceUniqueId", it) } }
        return Robolectric.buildActivity(DeviceShareManageActivity::class.java, intent).setup().get()
    }

    /**
     * Throws ClassCastException if the page's basicBinding is of another type.
     */
    private val DeviceShareManageActivity.views get() = basicBinding as ActivityDeviceShareManageBinding

    /**
     * Idles first so the adapter's rows are laid out. findViewHolderForAdapterPosition returns
     * null for a row that is not bound, and the cast would then fail.
     */
    private fun DeviceShareManageActivity.row(position: Int): ItemShareUserBinding {
        idle()
        return (views.rvShareUsers.findViewHolderForAdapterPosition(position) as RecyclerViewHolder).binding as ItemShareUserBinding
    }

    private fun FragmentActivity.tipDialogs() = supportFragmentManager.fragments.filterIsInstance<TipDialog>()

    /** Confirms the TipDialog showing, checking its heading. */
    private fun FragmentActivity.confirm(heading: String) {
        // Idling first lets a dialog shown through a posted fragment transaction attach before it
        // is looked up.
        idle()
        // last() picks the newest dialog when several are attached, and throws if none is showing.
        val dialog = tipDialogs().last().requireDialog()
        assertEquals(heading, dialog.findViewById<TextView>(LibR.id.title_tv).text.toString())
        dialog.findViewById<View>(LibR.id.sure_tv).performClick()
    }

    /** A generates a share code for 客厅 on the share page; the text given to the share sheet. */
    private fun generate(): String {
        val page = manage()
        assertEquals("分享设备", page.top_right.text.toString())
        // Tapping the button starts a chooser Intent, possibly after a server round trip, so the
        // start is polled for below.
        page.top_right.performClick()
        // peekNextStartedActivity does not consume the recorded start, so the nextStartedActivity
        // call on the next line still returns the chooser.
        assertTrue(waitFor { shadowOf(page).peekNextStartedActivity() != null })
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The shared text is the EXTRA_TEXT of the Intent wrapped inside the chooser's
        // EXTRA_INTENT.
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * rows is the expected number of devices for the signed-in user. Waiting for it means the list
     * has loaded from the server.
     */
    private fun openMain(rows: Int): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = (main.basicBinding as ActivityMainBinding).rvDevices
        assertTrue(waitFor { list.adapter!!.itemCount == rows })
        // Advances the main looper clock by 1.1 s, so work posted with a delay up to that long
        // after resume has run before the caller looks for dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return main
    }

    @Test
    fun missingDeviceIdToastsAndFinishes() {
        val page = manage(null)
        // With no device id, the page shows this toast during setup and finishes itself.
        assertEquals("设备信息错误", toast())
        assertTrue(page.isFinishing)
    }

    @Test
    fun shareListShowsTheUsersAndRemovingTheLastShowsTheEmptyHint() {
        // A share with permission 2 is made on the server before the page opens. The row shows it
        // as 查看+控制.
        server.shareDevice(device, b.userId, permission = 2)
        val page = manage()
        assertTrue(waitFor { page.views.rvShareUsers.adapter!!.itemCount == 1 })
        val row = page.row(0)
        assertEquals(bPhone, row.tvUserName.text.toString())
        assertEquals("查看+控制", row.tvPermission.text.toString())
        // The share time is shown to the minute: a four-digit year, then two-digit month, day,
        // hour and minute, with no seconds.
        assertTrue(Regex("""\d{4}-\d{2}-\d{2} \d{2}:\d{2}""").matches(row.tvShareTime.text))
        assertEquals(View.GONE, page.views.tvEmptyHint.visibility)

        row.btnRemove.performClick()
        // Removal only happens after the TipDialog headed 移除分享 is confirmed.
        page.confirm("移除分享")
        assertTrue(waitFor { toast() == "移除分享成功" })
        // When the last user is removed, the empty hint replaces the list.
        assertEquals(View.VISIBLE, page.views.tvEmptyHint.visibility)
        assertEquals(View.GONE, page.views.rvShareUsers.visibility)
        // The server confirms that B no longer has the device.
        assertTrue(server.devicesOf(b.userId).isEmpty())
    }

    @Test
    fun generatedCodeIsCopiedAndSharedAsText() {
        val text = generate()
        // generate also put the bare code on the clipboard. The same code must be found inside the
        // shared text.
        val code = ClipboardUtils.getText().toString()
        assertEquals(code, ShareCodeUtils.extractShareCodeFromText(text))
        val data = ShareCodeUtils.smartDecryptShareCode(text)!!
        // The decoded data names A's userId as ownerUserName and carries permission 2.
        assertEquals(listOf(device, "客厅", a.userId, 2), listOf(data.deviceUniqueId, data.deviceName, data.ownerUserName, data.sharePermission))
        // A generated code expires 30 minutes after it is created: 30 × 60_000 = 1,800,000 ms.
        assertEquals(30 * 60_000L, data.expireTime - data.createTime)
        assertEquals("分享码已复制到粘贴板", toast())
    }

    @Test
    fun copiedCodeOffersABindOnMainAndTheOwnCodeDoesNot() {
        val text = generate()
        // B is signed in before Main opens, so the copied code belongs to another user.
        App.instance.onUserLogin(b.userId, b.token)
        // Surrounding words are added to show that the code is found inside other text.
        ClipboardUtils.copyText("晚上好 $text")
        // openMain(0) because B has no devices before the bind.
        val main = openMain(0)
        main.confirm("设备分享")
        assertTrue(waitFor { (main.basicBinding as ActivityMainBinding).rvDevices.adapter!!.itemCount == 1 })
        val row = (main.basicBinding as ActivityMainBinding).rvDevices.findViewHolderForAdapterPosition(0) as RecyclerViewHolder
        assertEquals(View.VISIBLE, (row.binding as ItemDeviceBinding).btnHideShareAction.visibility)
        assertEquals(listOf(device), server.devicesOf(b.userId).map { it.deviceId })
        // The clipboard is empty after the bind.
        assertEquals("", ClipboardUtils.getText().toString())

        // A's share list now shows B
        App.instance.onUserLogin(a.userId, a.token)
        val page = manage()
        assertTrue(waitFor { page.views.rvShareUsers.adapter!!.itemCount == 1 })
        // sharedUserId is a Long while Session.userId is a String, hence the conversion.
        assertEquals(b.userId.toLong(), (page.views.rvShareUsers.adapter as ShareUserListAdapter).mItems[0].sharedUserId)

        // A's own code on A's Main, or plain text: no prompt
        ClipboardUtils.copyText(text)
        // A now has one device, so openMain waits for one row. A's own code gives no prompt.
        assertTrue(openMain(1).tipDialogs().isEmpty())
        ClipboardUtils.copyText("没有分享码的文字")
        assertTrue(openMain(1).tipDialogs().isEmpty())
    }

    @Test
    fun shareCodeIsFoundInTextAndRefusedOnceExpired() {
        val now = System.currentTimeMillis()
        // Built positionally with permission 1 and a one-minute lifetime: createTime is now and
        // expireTime is now + 60_000.
        val data = ShareCodeUtils.ShareCodeData("ABCD2345", device, "客厅", a.userId, 1, null, now, now + 60_000)
        val code = ShareCodeUtils.encryptShareCode(data)!!
        // The code is found in text from generateShareText, after a 分享码： label on its own line,
        // and between words in a sentence.
        assertEquals(code, ShareCodeUtils.extractShareCodeFromText(ShareCodeUtils.generateShareText(data, code)))
        assertEquals(code, ShareCodeUtils.extractShareCodeFromText("设备分享\n分享码：$code\n请查收"))
        assertEquals(code, ShareCodeUtils.extractShareCodeFromText("快用这个 $code 绑定"))
        // smartDecryptShareCode extracts and decodes in one step, returning data equal to what was
        // encoded.
        assertEquals(data, ShareCodeUtils.smartDecryptShareCode("快用这个 $code 绑定"))

        // Created 31 minutes ago and expired one minute ago, so decoding gives null.
        val expired = ShareCodeUtils.encryptShareCode(data.copy(createTime = now - 31 * 60_000, expireTime = now - 60_000))!!
        assertNull(ShareCodeUtils.smartDecryptShareCode(expired))
        // Text without any code also gives null.
        assertNull(ShareCodeUtils.smartDecryptShareCode("随便一段文字"))
    }
}
