/*
 * Holds the shared constants for a Bluetooth WiFi setup flow: GATT service and characteristic
 * UUIDs, numeric status codes, numeric error codes and spoken messages. Three lookup functions
 * turn a code into Chinese text. getStatusMessage and getVoiceMessage both take StatusCode values,
 * while getErrorMessage takes ErrorCode values. Each lookup is a plain when with an else fallback,
 * so an unlisted code returns a default string and never throws.
 */
package com.solrebex.toolslibrary.bluetooth

/**
 * 蓝牙WiFi配置常量
 */
object BluetoothConstants {
    
    // GATT特征值UUID
    object UUID {
        // 自定义服务UUID
        val CONFIG_SERVICE_UUID = java.util.UUID.fromString("12345678-1234-1234-1234-123456789abc")
        
        // WiFi配置特征值
        val WIFI_CONFIG_CHAR_UUID = java.util.UUID.fromString("12345678-1234-1234-1234-123456789abd")
        
        // 状态通知特征值
        val STATUS_NOTIFY_CHAR_UUID = java.util.UUID.fromString("12345678-1234-1234-1234-123456789abe")
        
        // 设备ID特征值
        val DEVICE_ID_CHAR_UUID = java.util.UUID.fromString("12345678-1234-1234-1234-123456789abf")
        
        // 通知描述符UUID
        val CLIENT_CONFIG_DESCRIPTOR_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
    
    // 状态码定义
    object StatusCode {
        /**
         * Status codes run 0 to 11 without gaps, plus 99. getVoiceMessage has no branch for IDLE,
         * so 0 is spoken with the generic retry text.
         */
        const val IDLE = 0                    // 空闲状态
        const val WIFI_CONNECTING = 1         // WiFi连接中
        const val WIFI_CONNECTED = 2          // WiFi连接成功
        const val WIFI_FAILED = 3             // WiFi连接失败
        const val DEVICE_REGISTERING = 4      // 设备注册中
        const val DEVICE_REGISTERED = 5       // 设备注册成功
        /**
         * No VoiceMessage entry and no getVoiceMessage branch exist for this code, so 6 is spoken
         * as VoiceMessage.UNKNOWN_ERROR.
         */
        const val DEVICE_REGISTER_FAILED = 6  // 设备注册失败
        const val BINDING_SUCCESS = 7         // 绑定成功
        const val BINDING_FAILED = 8          // 绑定失败
        const val BINDING_TIMEOUT = 9         // 绑定超时
        const val NETWORK_ERROR = 10          // 网络错误
        const val PERMISSION_DENIED = 11      // 权限被拒绝
        /**
         * getStatusMessage has no branch for 99, so it falls to else and returns "未知状态".
         */
        const val UNKNOWN_ERROR = 99          // 未知错误
    }
    
    // 错误码定义
    object ErrorCode {
        /**
         * Codes are grouped by thousands: 1xxx WiFi, 2xxx device and activation, 3xxx server and
         * network, 4xxx Bluetooth. None overlap StatusCode values, so passing one to
         * getStatusMessage gives "未知状态".
         */
        const val BLUETOOTH_ERROR = 4001          // 蓝牙错误
        const val BLUETOOTH_DISCONNECTED = 4002   // 蓝牙连接断开
        const val WIFI_PASSWORD_ERROR = 1001      // WiFi密码错误
        const val WIFI_NOT_FOUND = 1002           // WiFi网络未找到
        const val WIFI_CONNECT_TIMEOUT = 1003     // WiFi连接超时
        const val DEVICE_ID_INVALID = 2001        // 设备ID无效
        const val ACTIVATION_CODE_INVALID = 2002  // 激活码无效
        const val ACTIVATION_CODE_EXPIRED = 2003  // 激活码已过期
        const val DEVICE_ALREADY_BOUND = 2004     // 设备已被绑定
        const val SERVER_ERROR = 3001             // 服务器错误
        const val NETWORK_TIMEOUT = 3002          // 网络超时
        const val API_CALL_FAILED = 3003          // API调用失败
    }
    
    // 语音播报消息
    object VoiceMessage {
        /**
         * These strings are reached only through getVoiceMessage. Matching names to StatusCode
         * constants gives no link by itself; the when branches make the link.
         */
        const val WIFI_CONNECTING = "正在连接WiFi网络"
        const val WIFI_CONNECTED = "WiFi连接成功"
        /**
         * This text adds a password hint that the display text from getStatusMessage for code 3
         * does not have.
         */
        const val WIFI_FAILED = "WiFi连接失败，请检查密码"
        const val DEVICE_REGISTERING = "设备注册中，请稍候"
        const val DEVICE_REGISTERED = "设备注册成功"
        const val BINDING_SUCCESS = "设备绑定成功"
        const val BINDING_FAILED = "设备绑定失败"
        const val BINDING_TIMEOUT = "绑定超时，请重试"
        const val NETWORK_ERROR = "网络连接异常"
        const val PERMISSION_DENIED = "权限被拒绝"
        const val UNKNOWN_ERROR = "操作失败，请重试"
    }
    
    /**
     * 获取状态描述
     */
    fun getStatusMessage(statusCode: Int): String {
        // Example: 2 gives "WiFi连接成功" and 6 gives "设备注册失败", while 12 or 99 give "未知状态". If two
        // StatusCode constants ever shared a value, the earlier branch would win.
        return when (statusCode) {
            StatusCode.IDLE -> "等待开始"
            StatusCode.WIFI_CONNECTING -> "WiFi连接中..."
            StatusCode.WIFI_CONNECTED -> "WiFi连接成功"
            StatusCode.WIFI_FAILED -> "WiFi连接失败"
            StatusCode.DEVICE_REGISTERING -> "设备注册中..."
            StatusCode.DEVICE_REGISTERED -> "设备注册成功"
            StatusCode.DEVICE_REGISTER_FAILED -> "设备注册失败"
            StatusCode.BINDING_SUCCESS -> "绑定成功"
            StatusCode.BINDING_FAILED -> "绑定失败"
            StatusCode.BINDING_TIMEOUT -> "绑定超时"
            StatusCode.NETWORK_ERROR -> "网络错误"
            StatusCode.PERMISSION_DENIED -> "权限被拒绝"
            else -> "未知状态"
        }
    }
    
    /**
     * 获取语音播报消息
     */
    fun getVoiceMessage(statusCode: Int): String {
        // Example: 3 gives "WiFi连接失败，请检查密码", while 0, 6 and 99 all fall to else and give
        // "操作失败，请重试".
        return when (statusCode) {
            StatusCode.WIFI_CONNECTING -> VoiceMessage.WIFI_CONNECTING
            StatusCode.WIFI_CONNECTED -> VoiceMessage.WIFI_CONNECTED
            StatusCode.WIFI_FAILED -> VoiceMessage.WIFI_FAILED
            StatusCode.DEVICE_REGISTERING -> VoiceMessage.DEVICE_REGISTERING
            StatusCode.DEVICE_REGISTERED -> VoiceMessage.DEVICE_REGISTERED
            StatusCode.BINDING_SUCCESS -> VoiceMessage.BINDING_SUCCESS
            StatusCode.BINDING_FAILED -> VoiceMessage.BINDING_FAILED
            StatusCode.BINDING_TIMEOUT -> VoiceMessage.BINDING_TIMEOUT
            StatusCode.NETWORK_ERROR -> VoiceMessage.NETWORK_ERROR
            StatusCode.PERMISSION_DENIED -> VoiceMessage.PERMISSION_DENIED
            else -> VoiceMessage.UNKNOWN_ERROR
        }
    }
    
    /**
     * 获取错误码描述
     */
    fun getErrorMessage(errorCode: Int): String {
        // Example: 1003 gives "WiFi连接超时", while a status code such as 3 gives "未知错误".
        return when (errorCode) {
            ErrorCode.BLUETOOTH_ERROR -> "蓝牙错误"
            ErrorCode.BLUETOOTH_DISCONNECTED -> "蓝牙连接断开"
            ErrorCode.WIFI_PASSWORD_ERROR -> "WiFi密码错误"
            ErrorCode.WIFI_NOT_FOUND -> "WiFi网络未找到"
            ErrorCode.WIFI_CONNECT_TIMEOUT -> "WiFi连接超时"
            ErrorCode.DEVICE_ID_INVALID -> "设备ID无效"
            ErrorCode.ACTIVATION_CODE_INVALID -> "激活码无效"
            ErrorCode.ACTIVATION_CODE_EXPIRED -> "激活码已过期"
            ErrorCode.DEVICE_ALREADY_BOUND -> "设备已被绑定"
            ErrorCode.SERVER_ERROR -> "服务器错误"
            ErrorCode.NETWORK_TIMEOUT -> "网络超时"
            ErrorCode.API_CALL_FAILED -> "API调用失败"
            else -> "未知错误"
        }
    }
}
