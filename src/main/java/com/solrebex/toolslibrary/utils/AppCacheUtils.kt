/*
 * Measures and deletes the app's on-disk data through two recursive helpers. getTotalCacheSize
 * sums getFolderSize over the internal cache, external cache, internal files and external files
 * directories. clearAllCache runs deleteDir on both cache directories but only on the "cache" and
 * "temp" subfolders of the external files directory. The reported size therefore also counts data
 * the clear never touches, such as filesDir. Both entry points print any exception and carry on.
 */
package com.solrebex.toolslibrary.utils

import android.content.Context

import java.io.File

internal object AppCacheUtils {

    /**
     * 获取应用缓存总大小
     */
    fun getTotalCacheSize(context: Context): Long {
        // If one directory throws, sizes already added are kept and returned.
        var size = 0L
        try {
            // 内部缓存目录
            size += getFolderSize(context.cacheDir)

            // 外部缓存目录
            context.externalCacheDir?.let { externalDir ->
                size += getFolderSize(externalDir)
            }

            // 应用文件目录（可能包含缓存数据）
            size += getFolderSize(context.filesDir)

            // 外部文件目录
            context.getExternalFilesDir(null)?.let { externalFilesDir ->
                size += getFolderSize(externalFilesDir)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }


    /**
     * 清理所有缓存
     */
    fun clearAllCache(context: Context) {
        try {
            // 清理内部缓存
            deleteDir(context.cacheDir)

            // 清理外部缓存
            context.externalCacheDir?.let { externalCacheDir ->
                deleteDir(externalCacheDir)
            }

            // 清理应用文件中的临时文件
            context.getExternalFilesDir(null)?.let { externalFilesDir ->
                // 删除一些明确的缓存目录
                File(externalFilesDir, "cache").let { cacheDir ->
                    if (cacheDir.exists()) deleteDir(cacheDir)
                }
                File(externalFilesDir, "temp").let { tempDir ->
                    if (tempDir.exists()) deleteDir(tempDir)
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 递归计算文件夹大小
     */
    private fun getFolderSize(folder: File): Long {
        var size = 0L
        try {
            // A missing folder counts as zero bytes.
            if (!folder.exists()) return 0


            if (folder.isDirectory) {
                // listFiles() returns null for an unreadable folder, which then adds nothing. A
                // folder with a 10-byte file and a subfolder holding 5 bytes totals 15.
                folder.listFiles()?.forEach { file ->
                    size += if (file.isDirectory) {
                        getFolderSize(file)
                    } else {
                        file.length()
                    }
                }
            } else {
                // A plain file passed in directly reports its own length.
                size = folder.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 递归删除文件夹
     */
    private fun deleteDir(dir: File): Boolean {
        try {
            // A path that does not exist counts as deleted, so clearing twice does not report a
            // failure.
            if (!dir.exists()) return true


            if (dir.isDirectory) {
                // Children are deleted depth-first because a directory must be empty before
                // delete() can remove it. The first child that fails stops the walk and returns
                // false, leaving later children in place.
                dir.list()?.forEach { child ->
                    val success = deleteDir(File(dir, child))
                    if (!success) return false
                }
            }
            // Removes the directory itself as well as its contents.
            return dir.delete()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }


}
