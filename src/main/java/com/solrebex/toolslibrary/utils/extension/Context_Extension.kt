/*
 * Reads the app's versionName, using the PackageInfoFlags overload on Android 13 and later and the
 * int-flag overload before that.
 */
package com.solrebex.toolslibrary.utils.extension

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * 应用的 versionName，读取失败时返回空串
 */
fun Context.getAppVersionName(): String {
    return try {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.getPackageInfo(packageName, 0)
        }
        // A manifest without a versionName gives null here, which is also mapped to an empty
        // string.
        packageInfo.versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
