/*
 * Lets a BasicActivity pick images through the system content picker. The result launcher is
 * registered when the helper is constructed. takePhoto opens the picker, and onPicked trims the
 * result to maxSize. Content URIs are then copied to cache files on the IO dispatcher, and the
 * resulting paths go back to the activity's picturePickComplete on its lifecycle scope.
 */
package com.solrebex.toolslibrary.base

import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.solrebex.toolslibrary.utils.LogUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片选择：pictureHelper.setMaxSize(n).takePhoto() 打开系统的图片选择器，
 * 选中的图片复制为缓存目录中的文件，路径列表交给 activity.picturePickComplete
 *
 * 在 activity 创建时构造（选择器的回调须在 activity 启动前注册）
 */
class PictureHelper(private val activity: BasicActivity) {

    /** 本次最多取几张 */
    private var maxSize = 1

    /**
     * registerForActivityResult must run before the activity is started, which holds here because
     * the helper is built during the activity's field initialization.
     */
    private val launcher =
        activity.registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            onPicked(uris)
        }

    fun setMaxSize(maxSize: Int): PictureHelper {
        this.maxSize = maxSize
        return this
    }

    /**
     * 打开图片选择器（ACTION_GET_CONTENT，类型 image 下的全部图片）
     */
    fun takePhoto() {
        launcher.launch("image/*")
    }

    /**
     * 只保留前 maxSize 张；取消选择时交出空列表
     */
    private fun onPicked(uris: List<Uri>) {
        // A negative maxSize becomes 0, giving an empty list; for example, maxSize 3 with five
        // images chosen keeps the first three.
        val picked = uris.take(maxSize.coerceAtLeast(0))
        activity.lifecycleScope.launch {
            // Copying runs on IO; the callback runs back in lifecycleScope and is skipped if the
            // activity is destroyed first.
            val paths = withContext(Dispatchers.IO) {
                // Failed copies return null and are dropped, and index keeps file names distinct
                // within the same millisecond.
                picked.mapIndexedNotNull { index, uri -> toFilePath(uri, index) }
            }
            // idtag is always null from this path.
            activity.picturePickComplete(paths.toMutableList(), null)
        }
    }

    /**
     * file 地址直接取路径；content 地址复制到 cacheDir/picture_pick 下的文件，读取失败的跳过
     */
    private fun toFilePath(uri: Uri, index: Int): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path
        }
        return try {
            val resolver = activity.contentResolver
            val extension = resolver.getType(uri)
                ?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: "jpg"
            val dir = File(activity.cacheDir, "picture_pick").apply { mkdirs() }
            val file = File(dir, "pick_${System.currentTimeMillis()}_$index.$extension")
            // A null stream skips this image instead of creating an empty file.
            val input = resolver.openInputStream(uri) ?: return null
            input.use { source ->
                file.outputStream().use { target -> source.copyTo(target) }
            }
            file.absolutePath
        } catch (e: Exception) {
            LogUtils.e(e, "复制图片失败: $uri")
            null
        }
    }
}
