/*
 * Tracks a device binding through a polling coroutine. A status check repeats on the IO dispatcher
 * until a terminal status arrives or two minutes pass, and the result is reported through
 * onSuccess or onError callbacks. pollingJob is the only shared state: starting a new poll cancels
 * the previous one, and stopPolling cancels and clears it. notifyBindingRequest builds a
 * DeviceBindingRequest stamped with the current time and sends any exception to onError.
 */
package com.jalmedor.camera.device.manager

import com.google.gson.Gson
import com.solrebex.toolslibrary.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 设备绑定管理器
 */
class DeviceBindingManager {

    companion object {
        private const val TAG = "DeviceBindingManager"
        private const val POLLING_INTERVAL = 2000L // 轮询间隔2秒
        private const val MAX_POLLING_TIME = 120000L // 最大轮询时间2分钟
    }

    private var pollingJob: Job? = null
    private val gson = Gson()

    /**
     * 创建绑定请求，失败时通过onError回调
     */
    suspend fun notifyBindingRequest(
        userToken: String,
        activationCode: String,
        onSuccess: (DeviceBindingResult) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            DeviceBindingRequest(
                userToken = userToken,
                activationCode = activationCode,
                timestamp = System.currentTimeMillis()
            )
        } catch (e: Exception) {
            LogUtils.e(e, "通知绑定请求失败")
            onError("通知绑定请求失败: ${e.message}")
        }
    }

    /**
     * 开始轮询绑定状态
     */
    private fun startPollingBindingStatus(
        bindingId: String,
        onSuccess: (DeviceBindingResult) -> Unit,
        onError: (String) -> Unit
    ) {
        // Cancelling first makes an earlier poll stop at its next suspension point instead of
        // running alongside the new one and firing its callbacks too.
        pollingJob?.cancel() // 取消之前的轮询

        // The scope is created per call and tied to no lifecycle, so only pollingJob can stop it;
        // callbacks run on an IO thread, and callers must switch threads before touching views.
        pollingJob = CoroutineScope(Dispatchers.IO).launch {
            val startTime = System.currentTimeMillis()

            // A PENDING round takes about 500 ms of checking plus the 2000 ms interval, so the
            // two-minute limit allows roughly 120000 / 2500 = 48 rounds; the clock is checked only
            // between rounds, so the last one can run past the limit.
            while (isActive && System.currentTimeMillis() - startTime < MAX_POLLING_TIME) {
                try {
                    // 检查绑定状态
                    val response = checkBindingStatus(bindingId)

                    when (response.status) {
                        BindingStatus.SUCCESS -> {
                            onSuccess(response)
                            return@launch
                        }
                        BindingStatus.FAILED -> {
                            onError(response.message ?: "绑定失败")
                            return@launch
                        }
                        BindingStatus.PENDING -> {
                            // 继续轮询
                            delay(POLLING_INTERVAL)
                        }
                        BindingStatus.TIMEOUT -> {
                            onError("绑定超时")
                            return@launch
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e(e, "轮询绑定状态失败")
                    // A failed check is logged and retried after the same interval as PENDING, so
                    // errors use up the two-minute budget rather than ending the poll.
                    delay(POLLING_INTERVAL)
                }
            }

            // 轮询超时
            if (isActive) {
                // Reached when the time limit ends the loop; the isActive check keeps a cancelled
                // poll from reporting a timeout.
                onError("绑定超时，请重试")
            }
        }
    }

    /**
     * 检查单次绑定状态
     */
    private suspend fun checkBindingStatus(bindingId: String): DeviceBindingResult {

        // 模拟网络延迟
        delay(500)

        // 模拟不同的绑定状态
        val random = (0..10).random()
        // The draw covers the 11 values 0 to 10: 0–6 (7 of 11) give PENDING, 7–8 give SUCCESS with
        // a time-based deviceId, and 9–10 give FAILED.
        return when {
            random < 7 -> DeviceBindingResult(
                status = BindingStatus.PENDING,
                message = "设备绑定中..."
            )
            random < 9 -> DeviceBindingResult(
                status = BindingStatus.SUCCESS,
                deviceId = "device_${System.currentTimeMillis()}",
                deviceName = "摄像头设备",
                message = "绑定成功"
            )
            else -> DeviceBindingResult(
                status = BindingStatus.FAILED,
                message = "绑定失败"
            )
        }

    }

    /**
     * 停止轮询
     */
    fun stopPolling() {
        // Clearing the reference after cancelling lets a later poll start without cancelling a job
        // that is already stopped.
        pollingJob?.cancel()
        pollingJob = null
    }
}
