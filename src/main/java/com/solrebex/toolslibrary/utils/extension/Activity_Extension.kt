package com.solrebex.toolslibrary.utils.extension

import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.solrebex.toolslibrary.base.BasicActivity

/**
 * 描述：Kotlin 的扩展函数支持重载
 */

//跳转到指定 Activity
inline fun <reified T : BasicActivity> BasicActivity.startKtActivity() {
    startActivity(Intent(this, T::class.java))
}
/**
 * 跳转到指定 Activity 并等待返回结果,
 * 使用内联函数 + reified
 *
 * **/
inline fun <reified T : BasicActivity> BasicActivity.startKtActivityOrForResult(code: Int = 400, intentBlock: (Intent.() -> Unit) = {}) {
    startActivityForResult(Intent(this, T::class.java).apply(intentBlock), code)
}
/**
 * 跳转到一个 Activity 并获取返回结果
 */
inline fun <reified T : BasicActivity> BasicActivity.startKtActivity(
    launcher: ActivityResultLauncher<Intent>,
    intentBlock: Intent.() -> Unit = {}
) {
    // The block runs on the Intent before launch, so extras it adds reach the started activity.
    val intent = Intent(this, T::class.java)
    intentBlock(intent)
    launcher.launch(intent)
}

/**
 * 注册一个 ActivityResultLauncher
 */
inline fun <I, O> Any.registerForActivityResult(contract: ActivityResultContract<I, O>, crossinline callback: (result: O) -> Unit): ActivityResultLauncher<I>? {

    // Any other receiver gets null and nothing is registered. The ActivityResult API requires
    // registration before the owner reaches STARTED, otherwise it throws.
    return when (this) {
        is Fragment -> {
            registerForActivityResult(contract, ActivityResultCallback { callback(it) })
        }

        is AppCompatActivity -> {
            registerForActivityResult(contract, ActivityResultCallback { callback(it) })
        }

        else -> {
            null
        }
    }
}
