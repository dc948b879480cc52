package com.solrebex.toolslibrary.websocket

/**
 * 设备信息（由 WSConfig.getDeviceInfo() 生成）
 *
 * @param packageName 应用包名
 * @param version 应用版本号（带 v 前缀）
 * @param deviceType 设备类型
 * @param osVersion 系统版本
 * @param deviceModel 厂商与型号
 * @param sdkVersion 系统 SDK 版本
 */
data class DeviceInfo(
    val packageName: String,
    val version: String,
    val deviceType: MessageSource,
    val osVersion: String,
    val deviceModel: String,
    val sdkVersion: Int
)
