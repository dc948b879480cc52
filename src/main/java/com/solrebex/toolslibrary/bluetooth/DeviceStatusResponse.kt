package com.solrebex.toolslibrary.bluetooth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 设备状态响应数据类
 */
@Parcelize
data class DeviceStatusResponse(
    val status: String,
    val statusCode: Int = 0
) : Parcelable
