/*
 * Keeps one shared instance, created lazily under double-checked locking, that owns the current
 * ringtone and vibrator. startCallRingtone first stops anything already running, then plays the
 * user's ringtone or, if none is set, the system default. Vibration is started separately, so it
 * runs even when playback failed. stopCallRingtone releases both and can be called when nothing is
 * playing.
 */
package com.solrebex.toolslibrary.utils

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * 来电铃声管理：plays the system's default ringtone, looping, until [stopCallRingtone]; can
 * vibrate alongside it. One ringtone at a time: starting again stops the previous one.
 */
class CallSoundManager private constructor() {

    private var ringtone: Ringtone? = null
    private var vibrator: Vibrator? = null

    companion object {
        private const val TAG = "CallSoundManager"

        /**
         * Volatile so a thread on the unlocked fast path sees the fully built instance.
         */
        @Volatile
        private var instance: CallSoundManager? = null

        fun getInstance(): CallSoundManager {
            return instance ?: synchronized(this) {
                instance ?: CallSoundManager().also { instance = it }
            }
        }
    }

    /**
     * @param vibrate also vibrate (on, off, repeating) while ringing
     */
    fun startCallRingtone(context: Context, vibrate: Boolean) {
        stopCallRingtone()
        // The application context is used so that no Activity is held by the ringtone or the
        // vibrator.
        val appContext = context.applicationContext
        try {
            val uri = RingtoneManager.getActualDefaultRingtoneUri(appContext, RingtoneManager.TYPE_RINGTONE)
                ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            ringtone = RingtoneManager.getRingtone(appContext, uri)?.apply {
                // setLooping exists only from API 28, so older versions leave looping unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    isLooping = true
                }
                play()
            }
            LogUtils.d(TAG, "来电铃声开始: $uri")
        } catch (e: Exception) {
            LogUtils.e(TAG, "播放来电铃声失败", e)
        }
        if (vibrate) {
            vibrator = (appContext.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.apply {
                // Pattern: 0 ms delay, 1000 ms on, 1000 ms off; repeat index 0 loops it until
                // cancel().
                val pattern = longArrayOf(0, 1000, 1000)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrate(VibrationEffect.createWaveform(pattern, 0))
                } else {
                    @Suppress("DEPRECATION")
                    vibrate(pattern, 0)
                }
            }
        }
    }

    fun stopCallRingtone() {
        ringtone?.let {
            if (it.isPlaying) it.stop()
        }
        ringtone = null
        vibrator?.cancel()
        vibrator = null
    }
}
