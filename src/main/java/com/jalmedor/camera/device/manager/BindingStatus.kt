package com.jalmedor.camera.device.manager

// 绑定状态枚举
enum class BindingStatus {
    /**
     * PENDING is the only state that keeps polling going; the other three end it.
     */
    PENDING,    // 等待绑定
    SUCCESS,    // 绑定成功
    FAILED,     // 绑定失败
    TIMEOUT     // 绑定超时
}
