/*
 * Verifies ScreenManager's brightness by time of day, manual override, saved segment config and
 * call handling, checking both its reported state and the system brightness setting. The manager
 * is a singleton, so fresh() clears its INSTANCE field by reflection before each getInstance.
 * hour() shifts the default time zone so that local time reads hh:30, and tearDown puts the zone
 * back. Time passes only through idleFor on the paused main looper, which runs the manager's
 * delayed work.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import android.os.Looper.getMainLooper
import android.provider.Settings
import com.solrebex.toolslibrary.utils.ScreenManager.BrightnessState
import com.solrebex.toolslibrary.utils.ScreenManager.BrightnessState.*
import java.time.*
import java.util.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ScreenManagerBrightnessTest {
    private val defaultZone = TimeZone.getDefault()
    private lateinit var activity: Activity
    private lateinit var screen: ScreenManager

    @Before fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        screen = fresh()
    }

    @After fun tearDown() {
        screen.cleanup()
        TimeZone.setDefault(defaultZone)
    }

    private fun fresh(): ScreenManager {
        // With the static field cleared, getInstance builds a new manager, so a config read back
        // after this cannot come from the old object's fields.
        ScreenManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        return ScreenManager.getInstance()
    }

    /** Local time hh:30 */
    private fun hour(h: Int) {
        val now = ZonedDateTime.now(ZoneOffset.UTC)
        // Offset that makes local time h:30; for h=20 at 13:10 UTC, floorMod(1230 - 790, 1440) =
        // 440 minutes, a zone of +7:20.
        var minutes = Math.floorMod(h * 60 + 30 - (now.hour * 60 + now.minute), 24 * 60)
        // Keeps the offset within ±12 h; for h=3 at 04:00 UTC, floorMod(-30, 1440) = 1410 becomes
        // -30 minutes.
        if (minutes > 12 * 60) minutes -= 24 * 60
        TimeZone.setDefault(SimpleTimeZone(minutes * 60_000, "test"))
    }

    private fun idleFor(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun brightness() = Settings.System.getInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS)

    private fun assertBrightness(state: BrightnessState) {
        assertEquals(state, screen.currentBrightnessState)
        // Each state maps to a fixed setting value: 255, 76 or 1.
        assertEquals(mapOf(FULL_BRIGHT to 255, DIM to 76, FULL_DIM to 1)[state], brightness())
    }

    @Test fun brightnessFollowsTimeSegmentsManualOverrideAndSavedConfig() {
        hour(20); screen.initialize(activity)
        assertBrightness(DIM)
        // A minute of looper time is expected to be enough for the manager to notice the new local
        // hour.
        hour(3); idleFor(60_000)
        assertBrightness(FULL_DIM)
        hour(10); idleFor(60_000)
        assertBrightness(FULL_BRIGHT)
        screen.setManualBrightnessState(DIM)
        idleFor(60_000)
        assertBrightness(DIM)
        // Clearing the override falls back to the time segment at once, without waiting for the
        // next check.
        screen.clearManualBrightnessState()
        assertBrightness(FULL_BRIGHT)
        hour(7)
        // With this config 07:30 is expected to be FULL_DIM, and saving applies it at once.
        val config = ScreenManager.TimeSegmentConfig(8, 20, 20, 1, 1, 8)
        screen.saveTimeSegmentConfig(config)
        assertBrightness(FULL_DIM)
        screen.cleanup()
        screen = fresh()
        // A brand-new instance returns the saved config after initialize.
        screen.initialize(activity)
        assertEquals(config, screen.getTimeSegmentConfig())
    }

    @Test fun callsWakeAtFullBrightnessAndRestoreTheSegmentAfter() {
        // A known starting value, so the restore done by cleanup can be checked at the end.
        Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 120)
        hour(3); screen.initialize(activity)
        assertBrightness(FULL_DIM)
        screen.wakeUpScreenForIncomingCall()
        // An incoming call raises brightness only after 100 ms: at 99 ms the state is still
        // FULL_DIM.
        idleFor(99)
        assertEquals(FULL_DIM, screen.currentBrightnessState)
        idleFor(1)
        assertBrightness(FULL_BRIGHT)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
        // While a call is active, a minute of segment checks does not dim the screen.
        idleFor(60_000)
        assertEquals(FULL_BRIGHT, screen.currentBrightnessState)
        screen.restoreNormalModeAfterCall()
        // Normal mode returns 5000 ms after the call ends, not before.
        idleFor(4_999)
        assertEquals(FULL_BRIGHT, screen.currentBrightnessState)
        idleFor(1)
        assertBrightness(FULL_DIM)
        // An outgoing call brightens at once, without the incoming delay.
        screen.wakeUpScreenForOutgoingCall()
        assertBrightness(FULL_BRIGHT)
        screen.restoreNormalModeAfterCall()
        idleFor(5_000)
        assertBrightness(FULL_DIM)
        // a manual state set before the call comes back after it
        screen.setManualBrightnessState(DIM)
        // The manual DIM set just before is what returns after the call, not the segment's
        // FULL_DIM.
        screen.wakeUpScreenForOutgoingCall()
        assertBrightness(FULL_BRIGHT)
        screen.restoreNormalModeAfterCall()
        idleFor(5_000)
        assertBrightness(DIM)
        screen.cleanup()
        // cleanup writes back the brightness that was there before initialize.
        assertEquals(120, brightness())
    }
}
