/*
 * Entries travel in the arguments Bundle under the key list and are read back in convertView. The
 * click callback lives only in a field, so a dialog rebuilt from its arguments alone just closes
 * on a tap.
 */
package com.solrebex.toolslibrary.widget.dialog

import android.os.Bundle
import android.view.Gravity
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.jalmedor.basiclib.R
import com.solrebex.toolslibrary.base.ModuleViewHolder
import com.solrebex.toolslibrary.library.nicedialog.BaseNiceDialog

/**
 * 列表选择对话框：shown at the bottom of the screen, one row per entry of [list] and a cancel
 * row. Tapping an entry reports its position and text, then closes the dialog.
 */
class ListDialogInstance(list: MutableList<String> = mutableListOf()) : BaseNiceDialog() {

    private var itemClickAction: ((position: Int, value: String) -> Unit)? = null

    init {
        gravity = Gravity.BOTTOM
        // ArrayList(list) makes a copy, so later edits to the caller's list do not reach the
        // dialog.
        arguments = Bundle().apply { putStringArrayList("list", ArrayList(list)) }
    }

    override fun intLayoutId(): Int {
        return R.layout.base_dialog_list_chose
    }

    override fun convertView(holder: ModuleViewHolder, dialog: BaseNiceDialog) {
        // Missing arguments give an empty list, leaving only the cancel row.
        val items = arguments?.getStringArrayList("list") ?: arrayListOf()
        val listView = holder.findViewById<ListView>(R.id.listview)
        listView.adapter = ArrayAdapter(requireContext(), R.layout.dialog_list_item, R.id.textview, items)
        // The callback runs before dismiss; position indexes items directly.
        listView.setOnItemClickListener { _, _, position, _ ->
            itemClickAction?.invoke(position, items[position])
            dismiss()
        }
        holder.findViewById<TextView>(R.id.cancle_tv).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Returns this so it can be chained after the constructor; a second call replaces the first
     * action.
     */
    fun setListItemClick(action: (position: Int, value: String) -> Unit): ListDialogInstance {
        itemClickAction = action
        return this
    }
}
