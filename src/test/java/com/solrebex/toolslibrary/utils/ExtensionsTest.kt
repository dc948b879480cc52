package com.solrebex.toolslibrary.utils

import android.content.Context
import android.content.Intent
import android.os.*
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import com.jalmedor.basiclib.R
import com.jalmedor.camera.WebActivity
import com.solrebex.toolslibrary.databinding.DataBindingConfig
import com.solrebex.toolslibrary.utils.extension.*
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExtensionsTest {

    @Test fun valueExtensions() {
        assertEquals("no", false.then({ "yes" }, { "no" }))
        assertEquals(1, true.then(1, 2))
        assertTrue(null.empty() && "".empty() && !"a".empty())
        val bundle = Bundle().put(*mapOf("id" to 7, "name" to "相册", "on" to true).toVarargArray(), "tags" to arrayOf("a", "b"), "skip" to null)
        assertEquals(7, bundle.getInt("id"))
        assertEquals("相册", bundle.getString("name"))
        assertTrue(bundle.getBoolean("on"))
        assertArrayEquals(arrayOf("a", "b"), bundle.getStringArray("tags"))
        assertTrue(!bundle.containsKey("skip"))
        assertEquals(listOf(1, 2, 3), listOf(1, 2).toArrayList().apply { add(3) })
    }

    @Test fun contextViewAndActivityExtensions() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName, app.getAppVersionName())
        val view = View(app)
        view.hide()
        assertEquals(View.GONE, view.visibility)
        view.show()
        assertEquals(View.VISIBLE, view.visibility)
        val compat = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        val contract = ActivityResultContracts.StartActivityForResult()
        assertNotNull((compat as Context).registerForActivityResult(contract) {})
        assertNull((app as Context).registerForActivityResult(contract) {})
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent().putExtra("content", "<p>帮助</p>").putExtra("type", 1)).setup().get()
        web.startKtActivity<WebActivity>()
        assertEquals(WebActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
    }

    @Test fun dataBindingConfigKeepsTheFirstParamPerVariable() {
        val config = DataBindingConfig<ViewDataBinding>(R.layout.top_view).addBindingParam(1, "first").addBindingParam(2, 42).addBindingParam(1, "second")
        assertEquals(R.layout.top_view, config.layoutid)
        assertEquals("first", config.bindingParams.get(1))
        assertEquals(42, config.bindingParams.get(2))
    }
}
