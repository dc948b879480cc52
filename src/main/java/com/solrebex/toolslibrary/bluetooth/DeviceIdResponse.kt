package com.solrebex.toolslibrary.bluetooth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 设备ID响应数据类
 */
@Parcelize
data class DeviceIdResponse(
    val deviceId: String
) : Parcelable
