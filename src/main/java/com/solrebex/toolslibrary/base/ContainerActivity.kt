/*
 * Activity that hosts a single Fragment named by class in the launching intent.
 * startContainerActivity packs the name and an argument Bundle as extras; onCreate builds the
 * Fragment with the FragmentManager's factory and puts it in android.R.id.content.
 */
package com.solrebex.toolslibrary.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * 承载一个 Fragment 的 Activity：按类名创建 Fragment，参数 Bundle 作为它的 arguments
 */
class ContainerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fragment 直接放进 android.R.id.content；重建时 FragmentManager 自己恢复 Fragment，不再新建
        if (savedInstanceState == null) {
            // Without a fragment name there is nothing to show, so the activity finishes and
            // onCreate returns early.
            val fragmentName = intent.getStringExtra(FRAGMENT_NAME) ?: run {
                finish()
                return
            }
            // The factory creates the Fragment from its class name using this activity's class
            // loader.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, fragmentName)
            fragment.arguments = intent.getBundleExtra(FRAGMENT_BUNDLE)
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit()
        }
    }

    companion object {
        private const val FRAGMENT_NAME = "container_fragment_name"
        private const val FRAGMENT_BUNDLE = "container_fragment_bundle"

        /**
         * 打开承载 fragmentName（Fragment 的完整类名）的页面；context 不是 Activity 时加 FLAG_ACTIVITY_NEW_TASK
         */
        fun startContainerActivity(context: Context, fragmentName: String?, bundle: Bundle?) {
            val intent = Intent(context, ContainerActivity::class.java)
            intent.putExtra(FRAGMENT_NAME, fragmentName)
            intent.putExtra(FRAGMENT_BUNDLE, bundle)
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added there.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
