package com.jalmedor.camera.wifi.model

/**
 * 附近的WiFi网络（来自WifiManager的扫描结果）
 */
data class WifiNetworkInfo(
    val ssid: String,
    val security: String,   // 安全类型，写入WifiConfigData
    val level: Int          // 信号强度(dBm)，用于排序
)
