/*
 * One album image of a device; isSelected is mutable UI state and, as a constructor field, counts
 * in equals.
 */
package com.jalmedor.camera.bean

data class AlbumImageBean(
    val id: Long,
    val deviceId: String,
    val fileId: String,
    val fileUrl: String,
    val userId: Long,
    val sortOrder: Int,
    val isEnabled: Int,
    val isBackground: Int = 0,  // 是否为背景图：0-不是 1-是
    val createTime: String,
    var isSelected: Boolean = false // UI选中状态
)
