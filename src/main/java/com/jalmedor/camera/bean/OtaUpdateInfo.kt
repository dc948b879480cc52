/*
 * Holds the result of one update check as an immutable value, with generated equality and copy().
 */
package com.jalmedor.camera.bean

data class OtaUpdateInfo(
    val hasUpdate: Boolean,
    val versionName: String,
    val versionCode: Int,
    val downloadUrl: String,
    val fileSize: Long,
    val md5: String,
    val updateDescription: String,
    val forceUpdate: Boolean,
    val updateTime: String
)
