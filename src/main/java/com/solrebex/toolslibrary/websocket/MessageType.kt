package com.solrebex.toolslibrary.websocket

/**
 * 消息类型
 */
enum class MessageType {
    // 设备绑定
    DEVICE_BIND,        // 设备绑定
    
    // 设备状态相关
    DEVICE_STATUS,      // 设备状态上报
    
    // 呼叫相关
    CALL_INVITE,        // 呼叫邀请
    /**
     * Renaming an entry breaks valueOf lookups for its old name.
     */
    CALL_ACCEPT,        // 接听呼叫
    CALL_REJECT,        // 拒绝呼叫
    CALL_HANGUP,        // 挂断通话
    
    // WebRTC 信令
    RTC_OFFER,          // WebRTC Offer 信令
    RTC_ANSWER,         // WebRTC Answer 信令
    RTC_ICE_CANDIDATE,  // WebRTC ICE Candidate 信令
    
    // 实时监控相关
    MONITOR_START,      // 开始实时监控
    MONITOR_STOP,       // 结束实时监控
    
    // 心跳相关
    HEARTBEAT,          // 心跳
    
    // 连接相关
    DEVICE_CONNECT,     // 设备连接
    USER_CONNECT,       // 用户连接
    DISCONNECT,         // 断开连接
    /**
     * Add new types after this entry; inserting earlier shifts the ordinal of every later entry.
     */
    CAROUSEL_RESOURCE   // 轮播资源
}
