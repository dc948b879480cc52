/*
 * newInstance writes the texts and the cancel flag into the arguments Bundle, onCreate reads them
 * into fields, and convertView binds those fields to the layout. Callbacks stay in a
 * ListenerBuilder field outside the arguments. Each button runs its own callback and then
 * dismisses, and onDismiss then runs the dismiss callback, so a button tap normally triggers two
 * callbacks.
 */
package com.solrebex.toolslibrary.widget.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.jalmedor.basiclib.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * 提示对话框：标题、内容、确定和取消按钮。
 *
 * [newInstance]'s `content` is the body text and `title` the heading shown above it (hidden when
 * empty). With cancelable false neither back nor a touch outside closes the dialog, so only the
 * two buttons do.
 */
class TipDialog : BaseNiceDialog() {

    /**
     * These defaults hold until onCreate reads the arguments; the labels match newInstance's
     * defaults.
     */
    private var content: String = ""
    private var title: String = ""
    private var sureText: String = "确定"
    private var cancelText: String = "取消"

    private var mListener: ListenerBuilder? = null

    companion object {
        fun newInstance(
            content: String,
            title: String,
            cancelable: Boolean = true,
            sureText: String = "确定",
            cancelText: String = "取消"
        ): TipDialog {
            val args = Bundle().apply {
                putString("content", content)
                putString("title", title)
                putBoolean("cancelable", cancelable)
                putString("sureText", sureText)
                putString("cancelText", cancelText)
            }
            return TipDialog().apply {
                width = 300
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the field defaults stay and isCancelable is left as it was.
        arguments?.let { bundle ->
            content = bundle.getString("content") ?: ""
            // A missing key reads as null, so each fallback mirrors the field default.
            title = bundle.getString("title") ?: ""
            sureText = bundle.getString("sureText") ?: "确定"
            cancelText = bundle.getString("cancelText") ?: "取消"
            // A missing key counts as cancelable.
            isCancelable = bundle.getBoolean("cancelable", true)
        }
    }

    override fun intLayoutId(): Int {
        return R.layout.base_dialog_tip
    }

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        val titleTv = holder.findViewById<TextView>(R.id.title_tv)
        val contentTv = holder.findViewById<TextView>(R.id.dialog_message)
        val sureTv = holder.findViewById<TextView>(R.id.sure_tv)
        val cancelTv = holder.findViewById<TextView>(R.id.cancle_tv)

        // e.g. newInstance(content, "") shows the content with no title above it.
        titleTv.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        titleTv.text = title
        contentTv.text = content
        sureTv.text = sureText
        cancelTv.text = cancelText

        // A caller may supply the content itself, e.g. text with clickable spans; the TextView
        // then handles link taps.
        mListener?.textInitAction?.invoke(contentTv)?.let { text ->
            contentTv.text = text
            // Needed for ClickableSpans in the returned text to react to taps.
            contentTv.movementMethod = LinkMovementMethod.getInstance()
            // Hides the tint that would otherwise be drawn over a tapped span.
            contentTv.highlightColor = Color.TRANSPARENT
        }

        // The callback runs first, then dismiss; with no listener the button only closes the
        // dialog.
        sureTv.setOnClickListener {
            mListener?.sureClickAction?.invoke()
            dismiss()
        }
        cancelTv.setOnClickListener {
            mListener?.cancelClickAction?.invoke()
            dismiss()
        }
    }

    /**
     * Runs on every dismissal, whether by a button, back or an outside touch, after the superclass
     * has handled it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mListener?.dismissAction?.invoke()
    }

    /**
     * 设置监听；a later call replaces every callback set before.
     */
    fun setListener(listenerBuilder: ListenerBuilder.() -> Unit): TipDialog {
        // A fresh builder is made on each call, so callbacks left out of this block become null.
        val builder = ListenerBuilder()
        builder.listenerBuilder()
        mListener = builder
        return this
    }

    /**
     * The fields are internal, so only code in this module can read them; the public functions are
     * the way to set them.
     */
    inner class ListenerBuilder {
        /**
         * Returning null keeps the text taken from the arguments.
         */
        internal var textInitAction: ((TextView) -> CharSequence?)? = null
        internal var sureClickAction: (() -> Unit)? = null
        internal var cancelClickAction: (() -> Unit)? = null
        internal var dismissAction: (() -> Unit)? = null

        /**
         * Gets the content TextView; the text returned replaces the content.
         */
        fun onTextInit(action: (contentView: TextView) -> CharSequence?) {
            textInitAction = action
        }

        /**
         * 点击确定回调
         */
        fun onSureClick(action: () -> Unit) {
            sureClickAction = action
        }

        /**
         * 点击取消回调
         */
        fun onCancelClick(action: () -> Unit) {
            cancelClickAction = action
        }

        /**
         * 对话框消失回调
         */
        fun onDismiss(action: () -> Unit) {
            dismissAction = action
        }
    }
}
