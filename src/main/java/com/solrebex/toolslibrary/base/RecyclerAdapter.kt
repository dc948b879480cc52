package com.solrebex.toolslibrary.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.basiclib.R

/**
 * 通用列表适配器
 *
 * The list passed in is kept as it is (not copied), so a caller that changes it in place and then
 * calls a notify method sees the change. Rows are inflated through data binding from
 * [getLayoutIdByType] and filled by [bindData].
 *
 * While the list is empty one status row can be shown instead: the error row after
 * [setError] (true), otherwise the empty row once [setInitEmpty] (false) has marked the first
 * load as done. Before that (the initial state) an empty list shows nothing.
 */
abstract class RecyclerAdapter<T>(data: MutableList<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {

    val mItems: MutableList<T> = data

    val items: MutableList<T>
        get() = mItems

    private var isError = false
    private var isInitEmpty = true

    abstract fun getLayoutIdByType(viewType: Int): Int

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    /**
     * Replaces the whole content. The error / initial flags are left as they are.
     */
    fun replaceData(data: List<T>) {
        // A copy is taken first, in case data is the adapter's own list.
        val newItems = data.toList()
        mItems.clear()
        mItems.addAll(newItems)
        notifyDataSetChanged()
    }

    fun remove(position: Int) {
        mItems.removeAt(position)
        if (mItems.isEmpty()) {
            // The status row may take the removed row's place.
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(position)
            // Rows after the removed one move up, so their bound positions are refreshed.
            notifyItemRangeChanged(position, mItems.size - position)
        }
    }

    fun setError(error: Boolean) {
        isError = error
        notifyDataSetChanged()
    }

    fun setInitEmpty(initEmpty: Boolean) {
        isInitEmpty = initEmpty
        notifyDataSetChanged()
    }

    private fun showStatusRow(): Boolean = mItems.isEmpty() && (isError || !isInitEmpty)

    override fun getItemCount(): Int = if (showStatusRow()) 1 else mItems.size

    override fun getItemViewType(position: Int): Int {
        if (showStatusRow()) return if (isError) TYPE_ERROR else TYPE_EMPTY
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_ERROR -> RecyclerViewHolder(null, inflater.inflate(R.layout.base_include_view_error, parent, false))
            TYPE_EMPTY -> RecyclerViewHolder(null, inflater.inflate(R.layout.base_include_view_empty, parent, false))
            else -> RecyclerViewHolder(
                DataBindingUtil.inflate<ViewDataBinding>(inflater, getLayoutIdByType(viewType), parent, false)
            )
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // In a grid the status row takes the full width instead of one cell.
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val itemLookup = manager.spanSizeLookup
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (showStatusRow()) manager.spanCount else itemLookup.getSpanSize(position)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        if (holder.itemViewType == TYPE_ERROR || holder.itemViewType == TYPE_EMPTY) return
        bindData(holder, mItems[position], position)
    }

    companion object {
        private const val TYPE_EMPTY = -1001
        private const val TYPE_ERROR = -1002
    }
}
