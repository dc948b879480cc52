/*
 * Tracks one preview image path for each device in private SharedPreferences, with the image files
 * kept in a folder for each device inside the app cache directory. Callers get a fresh, uniquely
 * named file from createNewDevicePreviewFile, write the image, then save its path. Saving deletes
 * the file that the previous stored path pointed to before storing the new path. Reads return a
 * path only while its file still exists. deleteDevicePreview removes the stored path, its file and
 * the whole device folder.
 */
package com.jalmedor.camera.utils

import android.content.Context
import com.solrebex.toolslibrary.utils.LogUtils
import java.io.File

object DevicePreviewCache {
    private const val PREF_NAME = "device_preview_cache"
    private const val KEY_PREFIX = "device_preview_"

    /**
     * 保存设备预览图路径
     */
    fun saveDevicePreviewPath(context: Context, deviceId: String, imagePath: String) {
        // The old file must be deleted before the new value is written, because once the put is
        // applied the old path can no longer be read back.
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // 先删除旧预览图
        deleteOldDevicePreview(context, deviceId)

        // 保存新路径
        prefs.edit().putString(KEY_PREFIX + deviceId, imagePath).apply()

        LogUtils.d("DevicePreviewCache", "保存设备 $deviceId 预览图路径: $imagePath")
    }

    /**
     * 获取设备预览图路径
     */
    fun getDevicePreviewPath(context: Context, deviceId: String): String? {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A stored path whose file is gone yields null, but the entry stays in preferences until
        // it is overwritten or deleted.
        val path = prefs.getString(KEY_PREFIX + deviceId, null)

        // 检查文件是否存在，不存在则返回null
        if (path != null && File(path).exists()) {
            return path
        }

        return null
    }

    /**
     * 删除设备的旧预览图
     */
    private fun deleteOldDevicePreview(context: Context, deviceId: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val oldPath = prefs.getString(KEY_PREFIX + deviceId, null)

        // Only the file is removed here. The preference entry is left for the caller to overwrite.
        if (oldPath != null) {
            val oldFile = File(oldPath)
            if (oldFile.exists()) {
                val deleted = oldFile.delete()
                LogUtils.d("DevicePreviewCache", "删除旧预览图 $deviceId: $oldPath, 结果: $deleted")
            }
        }
    }

    /**
     * 删除设备预览图
     */
    fun deleteDevicePreview(context: Context, deviceId: String) {
        val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val path = prefs.getString(KEY_PREFIX + deviceId, null)

        if (path != null) {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
            // The preference entry is removed only when a path was stored.
            prefs.edit().remove(KEY_PREFIX + deviceId).apply()
        }

        // 删除设备缓存目录
        val deviceDir = getDeviceDirectory(context, deviceId)
        // getDeviceDirectory creates the folder when it is missing, so this normally holds, and
        // the folder is removed together with every file in it.
        if (deviceDir.exists()) {
            deviceDir.deleteRecursively()
        }
    }

    /**
     * 获取设备缓存目录
     */
    private fun getDeviceDirectory(context: Context, deviceId: String): File {
        // The deviceId is used directly as a path segment under cacheDir/device_previews.
        val deviceDir = File(context.cacheDir, "device_previews/$deviceId")
        if (!deviceDir.exists()) {
            deviceDir.mkdirs()
        }
        return deviceDir
    }

    /**
     * 创建新的预览图文件（每次使用新的文件名）
     */
    fun createNewDevicePreviewFile(context: Context, deviceId: String): File {
        // Names follow preview_<current millis>.jpg, so two calls in the same millisecond get the
        // same name.
        val deviceDir = getDeviceDirectory(context, deviceId)
        // 每次创建新文件，不重用
        val fileName = "preview_${System.currentTimeMillis()}.jpg"
        // Only the File object is built here. Nothing is written to disk until the caller writes
        // the image.
        val file = File(deviceDir, fileName)

        LogUtils.d("DevicePreviewCache", "创建新预览图文件 $deviceId: ${file.absolutePath}")
        return file
    }

    /**
     * 已废弃，转调 createNewDevicePreviewFile
     */
    @Deprecated("Use createNewDevicePreviewFile instead")
    fun getDevicePreviewFile(context: Context, deviceId: String): File {
        // Each call now returns a new file name rather than a fixed one.
        return createNewDevicePreviewFile(context, deviceId)
    }
}
