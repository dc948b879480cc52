/*
 * Checks two helpers under Robolectric: a text watcher that caps an EditText's numeric input at a
 * maximum, and a launch extension that starts an activity for a result with extras set by a block.
 * Each test builds its own view or activity, acts once and reads the outcome back.
 */
package com.solrebex.toolslibrary.utils

import android.widget.EditText
import com.jalmedor.camera.MainActivity
import com.jalmedor.camera.device.BindingSuccessActivity
import com.solrebex.toolslibrary.utils.extension.startKtActivityOrForResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputAndLaunchHelpersTest {

    @Test fun inputAboveALargeMaxBecomesTheMaxInPlainDigits() {
        val edit = EditText(RuntimeEnvironment.getApplication())
        // The max is the Double 1.0E7, whose default string form uses an exponent, yet the clamped
        // text is expected in plain digits, 10000000.
        edit.addTextChangedListener(BaseTextWatcher().setMax(1.0E7))
        edit.setText("20000000")
        assertEquals("10000000", edit.text.toString())
    }

    @Test fun forResultLaunchOpensTheChosenActivity() {
        val from = Robolectric.buildActivity(BindingSuccessActivity::class.java).create().get()
        from.startKtActivityOrForResult<MainActivity>(7) { putExtra("k", "v") }
        // Robolectric records the launch instead of performing it, so the intent, its extra and
        // request code 7 are read back from the shadow.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(MainActivity::class.java.name, started.intent.component!!.className)
        assertEquals("v", started.intent.getStringExtra("k"))
        assertEquals(7, started.requestCode)
    }
}
