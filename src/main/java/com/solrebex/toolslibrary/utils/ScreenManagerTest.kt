/*
 * Logs a walkthrough of ScreenManager's brightness scenarios under one tag without asserting
 * anything. runAllTests calls the time-segment, call and manual-control sections in that order,
 * between a start line and an end line. Only getBrightnessValue reads ScreenManager itself,
 * mapping each BrightnessState to its constant. Every other value shown is a literal in the log
 * text, so the output describes the expected behaviour rather than checking it.
 */
package com.solrebex.toolslibrary.utils

import com.solrebex.toolslibrary.utils.ScreenManager.BrightnessState
import com.solrebex.toolslibrary.utils.ScreenManager.TimeSegmentConfig

/**
 * ScreenManager 测试类
 * 用于验证屏幕亮度管理的各种场景
 */
object ScreenManagerTest {
    
    private const val TAG = "ScreenManagerTest"
    
    /**
     * 测试时间段配置
     */
    fun testTimeSegmentConfig() {
        LogUtils.d(TAG, "=== 测试时间段配置 ===")
        
        // 测试配置
        val testConfig = TimeSegmentConfig(8, 20, 20, 1, 1, 8)
        LogUtils.d(TAG, "测试配置: $testConfig")
        
        // 测试各个时间段
        testTimeRange(8, 19, BrightnessState.FULL_BRIGHT, "全量亮度时间段")
        testTimeRange(20, 0, BrightnessState.DIM, "暗亮度时间段")
        testTimeRange(1, 7, BrightnessState.FULL_DIM, "全暗时间段")
    }
    
    private fun testTimeRange(
        startHour: Int,
        endHour: Int,
        expectedState: BrightnessState,
        description: String
    ) {
        // Nothing is compared against expectedState; it is only logged together with the
        // brightness value it maps to.
        LogUtils.d(TAG, "测试 $description (${startHour}:00 - ${endHour}:00)")
        LogUtils.d(TAG, "期望状态: $expectedState")
        LogUtils.d(TAG, "亮度值: ${getBrightnessValue(expectedState)}")
    }
    
    /**
     * The when has no else branch, so a new BrightnessState constant stops this from compiling
     * until it gets a value here. Keep these values in step with the literals logged in
     * testCallScenarios and testManualControl.
     */
    private fun getBrightnessValue(state: BrightnessState): Int {
        return when (state) {
            BrightnessState.FULL_BRIGHT -> ScreenManager.BRIGHTNESS_FULL_BRIGHT
            BrightnessState.DIM -> ScreenManager.BRIGHTNESS_DIM
            BrightnessState.FULL_DIM -> ScreenManager.BRIGHTNESS_FULL_DIM
        }
    }
    
    /**
     * 测试通话场景
     */
    fun testCallScenarios() {
        LogUtils.d(TAG, "=== 测试通话场景 ===")
        
        // 模拟来电场景
        LogUtils.d(TAG, "来电场景:")
        LogUtils.d(TAG, "1. 保存当前亮度状态")
        LogUtils.d(TAG, "2. 设置为全量亮度 (255)")
        LogUtils.d(TAG, "3. 唤醒屏幕")
        
        // 模拟通话结束场景
        LogUtils.d(TAG, "通话结束场景:")
        LogUtils.d(TAG, "1. 根据当前时间恢复对应亮度状态")
        LogUtils.d(TAG, "2. 延迟5秒执行恢复逻辑")
    }
    
    /**
     * 测试手动控制
     */
    fun testManualControl() {
        LogUtils.d(TAG, "=== 测试手动控制 ===")
        
        LogUtils.d(TAG, "手动设置全量亮度:")
        LogUtils.d(TAG, "- 覆盖时间段自动控制")
        LogUtils.d(TAG, "- 亮度值: 255")
        
        LogUtils.d(TAG, "手动设置暗亮度:")
        LogUtils.d(TAG, "- 覆盖时间段自动控制")
        LogUtils.d(TAG, "- 亮度值: 76")
        
        LogUtils.d(TAG, "手动设置全暗:")
        LogUtils.d(TAG, "- 覆盖时间段自动控制")
        LogUtils.d(TAG, "- 亮度值: 1")
        
        LogUtils.d(TAG, "清除手动设置:")
        LogUtils.d(TAG, "- 恢复时间段自动控制")
        LogUtils.d(TAG, "- 根据当前时间设置对应亮度")
    }
    
    /**
     * 运行所有测试
     */
    fun runAllTests() {
        LogUtils.d(TAG, "开始 ScreenManager 测试")
        
        testTimeSegmentConfig()
        testCallScenarios()
        testManualControl()
        
        LogUtils.d(TAG, "ScreenManager 测试完成")
    }
}
