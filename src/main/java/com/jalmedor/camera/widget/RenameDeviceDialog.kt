/*
 * Shows a dialog for editing a device name and reports the result through optional callbacks.
 * newInstance stores the texts in the arguments bundle, and onCreate reads them back into fields.
 * convertView then binds the views, fills them, and wires the input watcher and both buttons.
 * Callbacks are looked up only when a click or dismissal happens, so setListener can be called any
 * time before then.
 */
package com.jalmedor.camera.widget

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.jalmedor.basiclib.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

class RenameDeviceDialog : BaseNiceDialog() {

    /**
     * The starting name. Input that equals it after trimming counts as unchanged and cannot be
     * confirmed.
     */
    private var currentDeviceName: String = ""
    private var title: String = ""
    private var hintText: String = ""
    private var rightText: String = ""
    private var leftText: String = ""

    private lateinit var dialogTitle: TextView

    private lateinit var etDeviceName: EditText
    private lateinit var cancelTv: TextView
    private lateinit var confirmTv: TextView

    /**
     * Null until setListener is called. Every callback use goes through ?., so an unset listener
     * or an unset action is simply skipped.
     */
    private var mListener: ListenerBuilder? = null

    companion object {
        fun newInstance(
            currentDeviceName: String,
            title: String = "修改设备名称",
            hintText: String = "请输入设备名称",
            rightText: String = "确定",
            leftText: String = "取消"
        ): RenameDeviceDialog {
            val args = Bundle().apply {
                putString("currentDeviceName", currentDeviceName)
                putString("title", title)
                putString("hintText", hintText)
                putString("rightText", rightText)
                putString("leftText", leftText)
            }
            return RenameDeviceDialog().apply {
                width = 314
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            currentDeviceName = bundle.getString("currentDeviceName")!!
            title = bundle.getString("title")!!
            hintText = bundle.getString("hintText") ?: "请输入设备名称"
            rightText = bundle.getString("rightText") ?: "确定"
            leftText = bundle.getString("leftText") ?: "取消"
        }
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_rename_device
    }

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        dialogTitle = holder.findViewById(R.id.dialog_title)
        etDeviceName = holder.findViewById(R.id.et_device_name)
        cancelTv = holder.findViewById(R.id.cancel_tv)
        confirmTv = holder.findViewById(R.id.confirm_tv)
        // An empty title leaves the title view with whatever visibility the layout gives it.
        if (title.isNotEmpty()){
            dialogTitle.setVisibility(View.VISIBLE)
            dialogTitle.setText(title)
        }

        // 设置hint和当前设备名称
        etDeviceName.setHint(hintText)
        // The text is set before the watcher is added, so this change fires no watcher callback.
        // The initial button state comes from the explicit update call instead.
        etDeviceName.setText(currentDeviceName)
        // Places the cursor after the last character, e.g. index 4 for "Cam1".
        etDeviceName.setSelection(currentDeviceName.length)
        confirmTv.setText(rightText)
        cancelTv.setText(leftText)

        // 默认确定按钮置灰
        updateConfirmButtonState()

        // 监听输入内容变化
        etDeviceName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateConfirmButtonState()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // 确定按钮点击
        confirmTv.setOnClickListener {
            val newName = etDeviceName.text.toString().trim()
            // This repeats the check in updateConfirmButtonState. When the check fails, no
            // callback fires, but the dialog still closes.
            if (newName.isNotEmpty() && newName != currentDeviceName) {
                mListener?.confirmClickAction?.invoke(newName)
            }
            dismiss()
        }

        // 取消按钮点击
        cancelTv.setOnClickListener {
            mListener?.cancelClickAction?.invoke()
            dismiss()
        }
    }

    private fun updateConfirmButtonState() {
        val newName = etDeviceName.text.toString().trim()
        // E.g. with a starting name of "Cam1", the input " Cam1 " trims to "Cam1" and disables the
        // button, while "Cam2" enables it.
        val isEnabled = newName.isNotEmpty() && newName != currentDeviceName

        confirmTv.isEnabled = isEnabled
        // Half opacity is the only visual sign of the disabled state.
        confirmTv.alpha = if (isEnabled) 1.0f else 0.5f
    }

    override fun onDismiss(dialog: DialogInterface) {
        // dismissAction runs on every dismissal. When the confirm or cancel handler closes the
        // dialog, it runs after that handler's own callback.
        super.onDismiss(dialog)
        // 当Dialog消失时回调
        mListener?.dismissAction?.invoke()
    }

    /**
     * 设置监听
     */
    fun setListener(listenerBuilder: ListenerBuilder.() -> Unit): RenameDeviceDialog {
        // A fresh builder is made on each call, so a later setListener replaces all earlier
        // actions. Actions not set inside the block stay null.
        val builder = ListenerBuilder()
        builder.listenerBuilder()
        mListener = builder
        return this
    }

    inner class ListenerBuilder {
        var confirmClickAction: ((String) -> Unit)? = null
        var cancelClickAction: (() -> Unit)? = null
        var dismissAction: (() -> Unit)? = null
        fun onConfirmClick(action: (deviceName: String) -> Unit) {
            confirmClickAction = action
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
