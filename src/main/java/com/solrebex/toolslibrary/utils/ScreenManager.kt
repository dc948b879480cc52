/*
 * Drives the device-wide screen brightness setting from the hour of the day and keeps one
 * activity's window from sleeping. A process-wide singleton is bound to an Activity by initialize,
 * which must run first: it loads the hour boundaries from shared preferences, records the current
 * system brightness, creates a short wake lock and starts a main-thread task that re-checks the
 * hour every minute. Call hooks override the hourly choice with full brightness, and a manual
 * state overrides it until cleared. cleanup stops the task, writes back the recorded brightness
 * and drops the activity.
 */
package com.solrebex.toolslibrary.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings

import java.util.Calendar

import timber.log.Timber

/**
 * 屏幕亮度状态管理器
 * 负责根据时间段自动调整屏幕亮度，并在来电时唤醒屏幕
 */
class ScreenManager private constructor() {

    companion object {
        private const val TAG = "ScreenManager"

        // 延迟常量(毫秒)
        private const val INCOMING_CALL_SCREEN_ON_DELAY = 100L      // 来电唤醒延迟

        @Volatile
        private var INSTANCE: ScreenManager? = null

        fun getInstance(): ScreenManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: ScreenManager().also { INSTANCE = it }
            }
        }

        // 系统亮度值 (0-255)
        const val BRIGHTNESS_FULL_BRIGHT = 255  // 全量亮度
        /**
         * On the 0-255 scale, 76/255 is roughly 30 percent.
         */
        const val BRIGHTNESS_DIM = 76           // 暗亮度 (30%)
        /**
         * Kept at 1 rather than 0, so the panel stays faintly lit.
         */
        const val BRIGHTNESS_FULL_DIM = 1       // 全暗模式
    }

    /**
     * 亮度状态枚举
     */
    enum class BrightnessState {
        FULL_BRIGHT,    // 全量亮度
        DIM,            // 暗亮度
        FULL_DIM        // 全暗模式（几乎不亮）
    }

    /**
     * 时间段配置
     */
    data class TimeSegmentConfig(
        val fullBrightStartHour: Int = 6,      // 全量亮度开始时间 (6:00)
        val fullBrightEndHour: Int = 18,       // 全量亮度结束时间 (18:00)
        val dimStartHour: Int = 18,            // 暗亮度开始时间 (18:00)
        val dimEndHour: Int = 0,               // 暗亮度结束时间 (0:00)
        val fullDimStartHour: Int = 0,         // 全暗模式开始时间 (0:00)
        val fullDimEndHour: Int = 6            // 全暗模式结束时间 (6:00)
    )

    /**
     * Bound to the main looper, so the minute checks, the delayed incoming-call wake-up and the
     * post-call restore all run on the UI thread, in posting order, against the same fields.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var currentActivity: Activity? = null
    private var screenWakeLock: PowerManager.WakeLock? = null
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Set by both wake-up hooks and cleared by restoreNormalModeAfterCall or reset. While it is
     * true, updateBrightnessStateByTime changes nothing.
     */
    private var isInCall: Boolean = false
    /**
     * Captured only on the first hook of a call, so a second hook in the same call doesn't
     * overwrite it with FULL_BRIGHT.
     */
    private var preCallBrightnessState: BrightnessState? = null
    private var manualBrightnessState: BrightnessState? = null  // 手动设置的亮度状态
    private var timeCheckRunnable: Runnable? = null             // 时间检查任务
    private var preferences: SharedPreferences? = null
    private var timeSegmentConfig = TimeSegmentConfig()
    /**
     * -1 means no value was read, and restoreOriginalSystemBrightness then writes nothing.
     */
    private var originalSystemBrightness: Int = -1               // 原始系统亮度

    // 当前亮度状态
    var currentBrightnessState: BrightnessState = BrightnessState.FULL_BRIGHT
        /**
         * Starts as FULL_BRIGHT without the setting being written. If the first time-based choice
         * is also FULL_BRIGHT, setBrightnessState returns early and the user's existing brightness
         * stays.
         */
        private set

    /**
     * 初始化屏幕管理器
     */
    fun initialize(activity: Activity) {
        // Order matters here: preferences must be assigned before loadTimeSegmentConfig, which
        // does nothing while they are null. The original brightness must also be read before
        // updateBrightnessStateByTime writes a new level, or cleanup would restore the time-chosen
        // one.
        currentActivity = activity
        preferences = activity.getSharedPreferences("screen_manager_config", android.content.Context.MODE_PRIVATE)

        // 加载时间段配置
        loadTimeSegmentConfig()

        // 获取电源管理器
        val powerManager = activity.getSystemService(Activity.POWER_SERVICE) as PowerManager

        // 创建屏幕WakeLock（用于读屏，但不用于保持常亮）
        screenWakeLock = powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or
            PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "${TAG}:ScreenWakeLock"
        )

        // 保存原始系统亮度
        saveOriginalSystemBrightness(activity)

        // 设置Activity FLAG_KEEP_SCREEN_ON实现永不休眠
        activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        LogUtils.d(TAG, "已设置FLAG_KEEP_SCREEN_ON，屏幕将始终保持常亮")

        // 更新初始亮度状态
        updateBrightnessStateByTime()

        // 启动时间检查定时器
        startTimeChecker()

        // 确保FLAG_KEEP_SCREEN_ON永久保持有效
        ensureScreenAlwaysOn()

        LogUtils.d(TAG, "屏幕管理器初始化完成，当前状态: $currentBrightnessState")
    }

    /**
     * 确保FLAG_KEEP_SCREEN_ON永久保持有效，绝不清除
     */
    private fun ensureScreenAlwaysOn() {
        try {
            currentActivity?.let { activity ->
                // 确保FLAG_KEEP_SCREEN_ON标志始终有效
                activity.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                LogUtils.d(TAG, "确保屏幕常亮标志有效")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "确保屏幕常亮失败", e)
        }
    }

    /**
     * 设置亮度状态（仅用于亮度调整，不影响屏幕开关状态）
     */
    fun setBrightnessState(state: BrightnessState) {
        // Returning on an unchanged state keeps the minute timer from rewriting the setting on
        // every tick. It also means a brightness changed elsewhere is not corrected until the
        // state itself changes.
        if (currentBrightnessState == state) {
            return
        }

        LogUtils.d(TAG, "亮度状态切换: $currentBrightnessState -> $state")
        // The state is recorded before the write, and a failed or skipped write is only logged, so
        // this field shows the requested state even when the setting did not change.
        currentBrightnessState = state

        // 确保屏幕保持常亮
        ensureScreenAlwaysOn()

        when (state) {
            BrightnessState.FULL_BRIGHT -> {
                setFullBrightMode()
            }
            BrightnessState.DIM -> {
                setDimMode()
            }
            BrightnessState.FULL_DIM -> {
                setFullDimMode()
            }
        }
    }

    /**
     * 设置全量亮度模式（系统亮度255）
     */
    private fun setFullBrightMode() {
        try {
            LogUtils.d(TAG, "设置全量亮度模式（系统亮度: $BRIGHTNESS_FULL_BRIGHT）")
            setSystemBrightness(BRIGHTNESS_FULL_BRIGHT)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setFullBrightMode", e)
        }
    }

    /**
     * 设置暗亮度模式（系统亮度76，约30%）
     */
    private fun setDimMode() {
        try {
            LogUtils.d(TAG, "设置暗亮度模式（系统亮度: $BRIGHTNESS_DIM）")
            setSystemBrightness(BRIGHTNESS_DIM)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setDimMode", e)
        }
    }

    /**
     * 设置全暗模式（系统亮度1，几乎不亮）
     */
    private fun setFullDimMode() {
        try {
            LogUtils.d(TAG, "设置全暗模式（系统亮度: $BRIGHTNESS_FULL_DIM）")
            setSystemBrightness(BRIGHTNESS_FULL_DIM)
        } catch (e: Exception) {
            LogUtils.e(TAG, "setFullDimMode", e)
        }
    }

    /**
     * 来电时唤醒屏幕
     */
    fun wakeUpScreenForIncomingCall() {
        LogUtils.d(TAG, "来电唤醒屏幕")

        // 保存当前状态
        if (!isInCall) {
            preCallBrightnessState = currentBrightnessState
        }

        isInCall = true

        // 延迟唤醒屏幕
        handler.postDelayed({
            // Runs 100 ms after the hook. The post-call restore waits 5000 ms, so even a call that
            // ends at once lets this runnable finish first, and the restore then replaces its
            // FULL_BRIGHT.
            wakeUpScreen()
            // 通话时设置为全量亮度
            setBrightnessState(BrightnessState.FULL_BRIGHT)
        }, INCOMING_CALL_SCREEN_ON_DELAY)
    }

    /**
     * 拨号时唤醒屏幕
     */
    fun wakeUpScreenForOutgoingCall() {
        LogUtils.d(TAG, "拨号唤醒屏幕")

        // 保存当前状态
        if (!isInCall) {
            preCallBrightnessState = currentBrightnessState
        }

        isInCall = true

        // 立即唤醒屏幕
        wakeUpScreen()
        // Unlike the incoming hook, this wakes and brightens synchronously on the caller's thread.
        setBrightnessState(BrightnessState.FULL_BRIGHT)
    }

    /**
     * 通话结束后恢复正常模式
     */
    fun restoreNormalModeAfterCall() {
        LogUtils.d(TAG, "通话结束，恢复到时间段对应的状态")

        // The flag is cleared at once, but re-evaluation waits 5000 ms. If a new call hook runs in
        // that window, it sets the flag again and the pending time update returns early. For
        // example, with a manual DIM before the call: preCall is DIM, the call forces FULL_BRIGHT,
        // and after 5 s DIM is set again.
        isInCall = false

        // 延迟恢复
        handler.postDelayed({
            // A manual state blocks the time-based update, so the state saved before the call
            // comes back instead.
            if (manualBrightnessState != null) preCallBrightnessState?.let { setBrightnessState(it) }
            // 根据当前时间重新设置亮度状态
            updateBrightnessStateByTime()
        }, 5000)
    }

    /**
     * 唤醒屏幕
     */
    fun wakeUpScreen() {
        // The lock carries ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on. The 1000 ms
        // timeout releases it, and a lock that is already held is not acquired again.
        try {
            // 只使用短暂唤醒来"读屏"，不强制保持常亮
            screenWakeLock?.let { lock ->
                if (!lock.isHeld) {
                    // 短暂唤醒屏幕（1秒）
                    lock.acquire(1000) // 1秒后自动释放
                    LogUtils.d(TAG, "屏幕已唤醒（短暂WakeLock，常亮由FLAG_KEEP_SCREEN_ON保证）")
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "唤醒屏幕失败", e)
        }
    }

    /**
     * 手动设置亮度状态（覆盖时间段自动调整）
     */
    fun setManualBrightnessState(state: BrightnessState) {
        LogUtils.d(TAG, "手动设置亮度状态: $state")
        manualBrightnessState = state
        // The manual state is stored before it is applied, so the next timer tick sees it and
        // leaves brightness alone.
        setBrightnessState(state)
    }

    /**
     * 清除手动设置，恢复时间段自动调整
     */
    fun clearManualBrightnessState() {
        LogUtils.d(TAG, "清除手动亮度设置，恢复自动控制")
        manualBrightnessState = null
        // With no manual state and no call active, this applies the hour's state right away
        // instead of waiting up to a minute.
        updateBrightnessStateByTime()
    }

    /**
     * 释放屏幕WakeLock
     */
    private fun releaseScreenWakeLock() {
        // Does nothing when the lock was never created or has already timed out.
        try {
            screenWakeLock?.let { lock ->
                if (lock.isHeld) {
                    lock.release()
                    LogUtils.d(TAG, "释放屏幕WakeLock")
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "释放屏幕WakeLock失败", e)
        }
    }

    /**
     * 释放所有WakeLock
     */
    private fun releaseAllWakeLocks() {
        releaseScreenWakeLock()

        try {
            wakeLock?.let { lock ->
                if (lock.isHeld) {
                    lock.release()
                    LogUtils.d(TAG, "释放CPU WakeLock")
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "释放CPU WakeLock失败", e)
        }
    }

    /**
     * 获取屏幕是否亮着
     */
    fun isScreenOn(): Boolean {
        // Returns false before initialize or after cleanup, whatever the real screen state.
        val activity = currentActivity
        return if (activity != null) {
            val powerManager = activity.getSystemService(Activity.POWER_SERVICE) as PowerManager
            powerManager.isInteractive
        } else {
            false
        }
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Removing everything posted to the handler also drops a pending post-call restore or
        // incoming-call wake-up, not only the timer.
        LogUtils.d(TAG, "清理屏幕管理器资源（保持常亮）")

        // 停止时间检查定时器
        stopTimeChecker()

        // 清理handler回调
        handler.removeCallbacksAndMessages(null)

        // 注意：绝不清除FLAG_KEEP_SCREEN_ON，保持永不休眠
        LogUtils.d(TAG, "保持屏幕常亮状态，不清除FLAG_KEEP_SCREEN_ON")
        // Must run before currentActivity is cleared, since setSystemBrightness returns without
        // writing once no activity is bound.
        restoreOriginalSystemBrightness()

        // 确保Activity保持屏幕常亮
        currentActivity?.let {
            it.window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }

        // After this, brightness writes do nothing until initialize binds an activity again. The
        // singleton keeps its other fields, including the manual and call state.
        currentActivity = null
    }

    /**
     * 根据时间段更新亮度状态
     */
    private fun updateBrightnessStateByTime() {
        // 通话中不根据时间改变亮度
        if (isInCall) {
            LogUtils.d(TAG, "通话中，不根据时间更新亮度状态")
            return
        }

        // 手动设置生效时，不根据时间自动调整
        if (manualBrightnessState != null) {
            LogUtils.d(TAG, "手动设置生效中，不根据时间更新亮度状态")
            return
        }

        // Only the hour is used, so boundaries fall on whole hours: at 17:59 the hour is 17 and
        // FULL_BRIGHT applies, and at 18:00 DIM applies.
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

        // Branches are tried in order, so overlapping ranges resolve to the first match. With the
        // defaults, hour 20 fails 6 <= 20 < 18 and matches 18 <= 20 < 24 for DIM; hour 3 matches 0
        // <= 3 < 6 for FULL_DIM. Hour 7 under a config of 8-18 / 18 / end 6 matches nothing and
        // falls to FULL_BRIGHT.
        val newState = when {
            // 全量亮度时间段：06:00-18:00
            currentHour >= timeSegmentConfig.fullBrightStartHour && currentHour < timeSegmentConfig.fullBrightEndHour -> {
                BrightnessState.FULL_BRIGHT
            }
            // 暗亮度时间段：18:00-00:00
            currentHour >= timeSegmentConfig.dimStartHour && currentHour < 24 -> {
                BrightnessState.DIM
            }
            // 全暗模式时间段：00:00-06:00
            currentHour >= 0 && currentHour < timeSegmentConfig.fullDimEndHour -> {
                BrightnessState.FULL_DIM
            }
            else -> {
                BrightnessState.FULL_BRIGHT
            }
        }

        Timber.tag(TAG).d("根据时间更新亮度状态: 当前时间${currentHour}:xx -> $newState")
        setBrightnessState(newState)
    }

    /**
     * 启动时间检查定时器
     */
    private fun startTimeChecker() {
        // Stopping first means a second call leaves one repeating runnable, not two loops that
        // each post every minute.
        stopTimeChecker()

        // The runnable reposts itself after each run, so the chain lasts until stopTimeChecker
        // removes it. That removal works because the same object is kept in timeCheckRunnable.
        timeCheckRunnable = object : Runnable {
            override fun run() {
                updateBrightnessStateByTime()
                // 每分钟检查一次
                handler.postDelayed(this, 60000)
            }
        }

        // The first run is posted immediately, not after a minute, so it follows initialize's
        // direct evaluation on the next main-loop pass.
        handler.post(timeCheckRunnable!!)
        LogUtils.d(TAG, "时间检查定时器已启动")
    }

    /**
     * 停止时间检查定时器
     */
    private fun stopTimeChecker() {
        timeCheckRunnable?.let {
            handler.removeCallbacks(it)
            timeCheckRunnable = null
            LogUtils.d(TAG, "时间检查定时器已停止")
        }
    }

    /**
     * 加载时间段配置
     */
    private fun loadTimeSegmentConfig() {
        // Each missing key falls back to the matching TimeSegmentConfig default, so with no stored
        // values the boundaries are 6/18/18/0/0/6.
        preferences?.let { prefs ->
            timeSegmentConfig = TimeSegmentConfig(
                fullBrightStartHour = prefs.getInt("full_bright_start_hour", 6),
                fullBrightEndHour = prefs.getInt("full_bright_end_hour", 18),
                dimStartHour = prefs.getInt("dim_start_hour", 18),
                dimEndHour = prefs.getInt("dim_end_hour", 0),
                fullDimStartHour = prefs.getInt("full_dim_start_hour", 0),
                fullDimEndHour = prefs.getInt("full_dim_end_hour", 6)
            )
            LogUtils.d(TAG, "时间段配置已加载: $timeSegmentConfig")
        }
    }

    /**
     * 保存时间段配置
     */
    fun saveTimeSegmentConfig(config: TimeSegmentConfig) {
        // apply() writes to disk asynchronously. Before initialize, preferences is null and
        // nothing is saved, but the new config still takes effect in memory below.
        preferences?.edit()?.apply {
            putInt("full_bright_start_hour", config.fullBrightStartHour)
            putInt("full_bright_end_hour", config.fullBrightEndHour)
            putInt("dim_start_hour", config.dimStartHour)
            putInt("dim_end_hour", config.dimEndHour)
            putInt("full_dim_start_hour", config.fullDimStartHour)
            putInt("full_dim_end_hour", config.fullDimEndHour)
            apply()
        }

        timeSegmentConfig = config
        LogUtils.d(TAG, "时间段配置已保存: $config")

        // 立即应用新的时间段配置
        updateBrightnessStateByTime()
    }

    /**
     * 获取当前时间段配置
     */
    fun getTimeSegmentConfig(): TimeSegmentConfig {
        return timeSegmentConfig
    }

    /**
     * 重置管理器状态
     */
    fun reset() {
        // Clears the call and manual overrides, then reapplies the hour's state. The timer, the
        // bound activity and the recorded original brightness stay as they are.
        LogUtils.d(TAG, "重置屏幕管理器")
        isInCall = false
        preCallBrightnessState = null
        manualBrightnessState = null

        // 根据时间更新亮度状态
        updateBrightnessStateByTime()
    }

    // ===== 系统亮度控制方法 =====

    /**
     * 设置系统亮度 (0-255)
     */
    fun setSystemBrightness(brightness: Int) {
        // Does nothing before initialize or after cleanup, since there is no activity to supply a
        // content resolver.
        val activity = currentActivity ?: return
        try {
            // Writing system settings needs the WRITE_SETTINGS grant; without it this only logs.
            Settings.System.putInt(activity.contentResolver, Settings.System.SCREEN_BRIGHTNESS, brightness)
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置系统亮度失败", e)
        }
    }

    /**
     * 保存原始系统亮度
     */
    private fun saveOriginalSystemBrightness(context: Context) {
        // The -1 default, used when the setting is absent, matches the sentinel used by
        // restoreOriginalSystemBrightness.
        originalSystemBrightness = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, -1)
    }

    /**
     * 恢复原始系统亮度
     */
    private fun restoreOriginalSystemBrightness() {
        // Skips only the -1 sentinel; a recorded 0 is a valid level and is written back.
        if (originalSystemBrightness >= 0) {
            setSystemBrightness(originalSystemBrightness)
        }
    }

}
