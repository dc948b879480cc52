/*
 * Keeps one shared record of the app's state: the current mode (idle, monitoring, calling or
 * incoming call), the selected device ID, a busy flag with the UID of the call that set it, and
 * the entry mode. Callers get the single instance through getInstance, register listeners, and
 * then call the setters. The state, device and busy setters only write and notify listeners when
 * the value actually differs. reset puts back the defaults without notifying anyone.
 */
package com.jalmedor.camera

import com.solrebex.toolslibrary.utils.LogUtils

class AppStateManager private constructor() {
    companion object {
        private const val TAG = "AppStateManager"

        @Volatile
        private var instance: AppStateManager? = null

        fun getInstance(): AppStateManager {
            // The first check reads without locking, and the second check inside the lock makes
            // threads that race here create only one instance; the @Volatile field makes the
            // stored instance visible to other threads.
            return instance ?: synchronized(this) {
                instance ?: AppStateManager().also { instance = it }
            }
        }
    }

    // 应用状态枚举
    enum class AppState {
        IDLE,           // 空闲状态
        MONITORING,     // 监控状态
        CALLING,        // 通话状态
        INCOMING_CALL   // 呼入状态
    }

    // 进入模式枚举
    enum class EnterMode {
        MONITORING,     // 监控模式
        CALLING         // 主动呼出模式
    }

    // 状态变化监听器接口
    interface StateChangeListener {
        fun onStateChanged(oldState: AppState, newState: AppState)
        fun onDeviceChanged(oldDeviceId: String?, newDeviceId: String?)
        fun onBusyStateChanged(isBusy: Boolean)
    }

    // 当前状态
    private var currentState: AppState = AppState.IDLE

    // 当前设备ID
    private var currentDeviceId: String? = null

    // 占线状态
    private var isBusy: Boolean = false

    // 当前呼叫的UID
    private var currentCallUid: Int? = null

    // 当前进入模式
    private var enterMode: EnterMode = EnterMode.MONITORING

    // 状态变化监听器列表
    private val stateListeners = mutableListOf<StateChangeListener>()


    fun addStateListener(listener: StateChangeListener) {
        stateListeners.add(listener)
    }

    fun removeStateListener(listener: StateChangeListener) {
        stateListeners.remove(listener)
    }

    // 设置状态
    fun setState(newState: AppState) {
        // Setting the same state again returns silently, so calling setState(MONITORING) twice
        // fires only one callback.
        if (currentState != newState) {
            val oldState = currentState
            currentState = newState
            // Listeners are called synchronously, in the order they were added, on the caller's
            // thread.
            stateListeners.forEach { listener ->
                listener.onStateChanged(oldState, newState)
            }
        }
    }

    // 获取当前状态
    fun getCurrentState(): AppState {
        return currentState
    }

    // 设置当前设备
    fun setCurrentDevice(deviceId: String?) {
        if (currentDeviceId != deviceId) {
            val oldDeviceId = currentDeviceId
            currentDeviceId = deviceId
            // 通知所有监听器设备已变化
            stateListeners.forEach { listener ->
                listener.onDeviceChanged(oldDeviceId, deviceId)
            }
        }
    }

    // 获取当前设备
    fun getCurrentDevice(): String? {
        return currentDeviceId
    }

    // 设置占线状态
    fun setBusyState(busy: Boolean, callUid: Int? = null) {
        // Only a real toggle is handled: calling setBusyState(true, 7) while already busy with UID
        // 5 does nothing, and UID 5 stays.
        if (isBusy != busy) {
            isBusy = busy
            // 清除或设置当前呼叫UID
            currentCallUid = if (busy) callUid else null
            LogUtils.d(TAG, "占线状态变更: $busy, callUid: $callUid")
            // 通知所有监听器占线状态已变化
            stateListeners.forEach { listener ->
                listener.onBusyStateChanged(busy)
            }
        }
    }

    // 获取占线状态
    fun isBusy(): Boolean {
        return isBusy
    }

    // 获取当前呼叫UID
    fun getCurrentCallUid(): Int? {
        return currentCallUid
    }

    // 设置进入模式
    fun setEnterMode(mode: EnterMode) {
        // Changing the entry mode notifies no listener.
        enterMode = mode
    }

    // 重置状态
    fun reset() {
        // Fields are written directly, not through the setters, so no listener receives a callback
        // for this reset.
        currentState = AppState.IDLE
        currentDeviceId = null
        isBusy = false
        currentCallUid = null
        enterMode = EnterMode.MONITORING
    }

}
