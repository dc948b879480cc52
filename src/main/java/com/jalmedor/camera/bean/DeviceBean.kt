/*
 * Device record; every field has a default, so it can be built with no arguments.
 */
package com.jalmedor.camera.bean

data class DeviceBean(
    var id: Long = 0,
    var deviceName: String = "",
    var deviceId: String = "",
    var isOnline: Boolean = false,
    var rssi: String = "",  // WiFi信号强度
    var cachedPreviewPath: String = ""  // 本地预览图缓存路径
)
