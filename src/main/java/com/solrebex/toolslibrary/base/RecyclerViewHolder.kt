package com.solrebex.toolslibrary.base

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder used by [RecyclerAdapter]. Item rows carry the data binding of their layout; the
 * adapter's own status rows (empty / error) are plain views and have no binding.
 */
class RecyclerViewHolder(val binding: ViewDataBinding?, itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    constructor(binding: ViewDataBinding) : this(binding, binding.root)
}
