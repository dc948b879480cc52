package com.solrebex.toolslibrary.library.nicedialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solrebex.toolslibrary.base.ModuleViewHolder

/**
 * DialogFragment base: a subclass gives its layout in [intLayoutId] and wires the inflated views
 * in [convertView].
 *
 * [width] is in dp; 0 means the dialog spans the screen width. [gravity] places the window.
 */
abstract class BaseNiceDialog : DialogFragment() {

    var width: Int = 0
    var gravity: Int = Gravity.CENTER

    abstract fun intLayoutId(): Int

    abstract fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(intLayoutId(), container, false)
        convertView(ModuleViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // The layout draws its own background, so the window's frame is made transparent.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.gravity = gravity
        params.width = if (width > 0) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width.toFloat(), resources.displayMetrics).toInt()
        } else {
            WindowManager.LayoutParams.MATCH_PARENT
        }
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
    }

    fun show(manager: FragmentManager): BaseNiceDialog {
        show(manager, javaClass.name)
        return this
    }
}
