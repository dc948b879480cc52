package com.solrebex.toolslibrary.base

import android.util.SparseArray
import android.view.View

/**
 * Looks views up in a dialog's content view and keeps each one found, so repeated look-ups of
 * the same id do not search the tree again.
 */
class ModuleViewHolder(val convertView: View) {

    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = convertView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }
}
