package com.solrebex.toolslibrary.bluetooth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * WiFi配置数据类
 */
@Parcelize
data class WifiConfigData(
    val ssid: String,           // WiFi名称
    var password: String,       // WiFi密码
    val security: String = "WPA2", // 安全类型
    val activationCode: String  // 激活码
) : Parcelable
