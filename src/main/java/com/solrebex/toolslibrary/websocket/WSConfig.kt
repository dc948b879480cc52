/*
 * Holds one process-wide record of app identity (package name, "v"-prefixed version, device
 * category) and serves it with fallbacks. initialize stores the application context, then
 * detectAppInfo reads the package name and version from PackageManager and picks a device
 * category, first from package-name substrings and then from system features. Each getter swaps in
 * a default while its field is null ("v1.0.0", MOBILE, "unknown"). The setters override detected
 * values, and reset clears every field. WSMessage takes its default deviceType and version from
 * these getters, so initialize should run before messages are built.
 */
package com.solrebex.toolslibrary.websocket

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 * WebSocket 全局配置（自动检测）
 */
object WSConfig {

    // ==================== 版本和设备信息 ====================

    private var context: Context? = null
    private var _appVersion: String? = null
    private var _deviceType: MessageSource? = null
    private var _packageName: String? = null

    /*** 初始化（在Application中调用） */
    fun initialize(context: Context) {
        // Only the application context is kept. Detection has to run after this assignment,
        // because detectAppInfo returns early while context is null.
        this.context = context.applicationContext
        detectAppInfo()
    }

    private fun detectAppInfo() {
        // Without a context nothing is detected, so the fields stay null and the getters return
        // their defaults.
        val ctx = context ?: return

        try {
            _packageName = ctx.packageName

            // API 33 and later use the PackageInfoFlags overload. Older versions fall back to the
            // int-flag overload.
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.packageManager.getPackageInfo(
                    ctx.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                ctx.packageManager.getPackageInfo(ctx.packageName, 0)
            }

            val versionName = packageInfo.versionName
            // For example, versionName "2.3.1" is stored as "v2.3.1".
            _appVersion = "v$versionName"

            // The !! depends on _packageName having been assigned a few lines above, in the same
            // try block.
            _deviceType = detectDeviceType(_packageName!!)

        } catch (e: Exception) {
            // On any exception, version and device type get fallbacks. The package name keeps
            // whatever was assigned before the failure.
            _appVersion = "v1.0.0"
            _deviceType = MessageSource.MOBILE
        }
    }

    /**
     * 根据包名检测设备类型
     *
     * 匹配规则：
     * - 包含 "hardware" → 硬件设备
     * - 包含 "camera" → 手机
     * - 包含 "mobile" → 手机
     * - 包含 "device" → 硬件设备
     *
     * 扩展说明：
     * 如需新增设备类型判断，在此方法添加匹配规则
     * - 新增包名对应的设备：在对应的 if 分支添加
     * - 无法识别的设备：归类到默认分支
     */
    private fun detectDeviceType(packageName: String): MessageSource {
        // The first match wins, so the order decides overlaps. "x.hardware.mobile" gives HARDWARE,
        // while "mobiledevice" gives MOBILE because "mobile" is tested before "device".
        return when {
            // 硬件设备包名
            packageName.contains("hardware", ignoreCase = true) -> MessageSource.HARDWARE

            // 手机包名
            packageName.contains("camera", ignoreCase = true) -> MessageSource.MOBILE
            packageName.contains("mobile", ignoreCase = true) -> MessageSource.MOBILE

            // 智能设备包名
            packageName.contains("device", ignoreCase = true) -> MessageSource.HARDWARE

            // 无法识别的设备包名，通过系统特性判断
            else -> detectBySystemFeatures()
        }
    }

    /**
     * 通过系统特性检测设备类型
     *
     * 判断逻辑：
     * - 硬件设备：有摄像头，但无前置摄像头 且 无电话功能 → 纯摄像头设备
     * - 手机：有前置摄像头 且 有电话功能 → 移动设备（默认也归为手机）
     */
    private fun detectBySystemFeatures(): MessageSource {
        val ctx = context ?: return MessageSource.MOBILE

        // Only a device with a camera, no front camera and no telephony is HARDWARE. Every other
        // combination, and any exception, yields MOBILE, so the second when branch and else give
        // the same result.
        return try {
            val pm = ctx.packageManager

            // 检查是否有摄像头
            val hasCamera = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)

            // 检查是否有前置摄像头
            val hasFrontCamera = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FRONT)

            // 检查是否有电话功能
            val hasTelephony = pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY)

            // 判断逻辑
            when {
                // 纯摄像头设备：有摄像头但无前置摄像头 且 无电话功能
                hasCamera && !hasFrontCamera && !hasTelephony -> MessageSource.HARDWARE

                // 移动设备（手机）：有前置摄像头 + 电话功能
                hasFrontCamera && hasTelephony -> MessageSource.MOBILE

                // 其他情况默认归为手机
                else -> MessageSource.MOBILE
            }
        } catch (e: Exception) {
            MessageSource.MOBILE
        }
    }

    // ==================== Getter/Setter ====================

    /*** 应用版本号（自动获取） */
    val appVersion: String
        get() = _appVersion ?: "v1.0.0"

    fun setAppVersion(version: String) {
        // The check is case-sensitive: "2.0" becomes "v2.0", "v2.0" is unchanged, and "V2.0"
        // becomes "vV2.0".
        _appVersion = if (version.startsWith("v")) version else "v$version"
    }

    /*** 设备类型（根据包名自动检测） */
    val deviceType: MessageSource
        get() = _deviceType ?: MessageSource.MOBILE

    fun setDeviceType(deviceType: MessageSource) {
        // The override lasts until reset, or until a later initialize reruns detection and
        // overwrites it.
        _deviceType = deviceType
    }

    /*** 包名 */
    val packageName: String
        get() = _packageName ?: "unknown"

    /*** 获取完整的设备信息 */
    fun getDeviceInfo(): DeviceInfo {
        // The getter values, defaults included, are combined with live Build fields. The model
        // string is the manufacturer and model joined by one space.
        return DeviceInfo(
            packageName = packageName,
            version = appVersion,
            deviceType = deviceType,
            osVersion = android.os.Build.VERSION.RELEASE,
            deviceModel = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL,
            sdkVersion = android.os.Build.VERSION.SDK_INT
        )
    }

    /**  是否已初始化*/
    val isInitialized: Boolean
        get() = context != null

    /** 重置配置 */
    fun reset() {
        // Clearing context makes isInitialized false, and the getters fall back to their defaults
        // until initialize runs again.
        context = null
        _appVersion = null
        _deviceType = null
        _packageName = null
    }
}
