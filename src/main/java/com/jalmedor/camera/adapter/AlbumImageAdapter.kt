/*
 * Shows album images that can be tapped normally or picked in an edit mode. Each row loads its
 * image with Glide, then sets the mask, check mark and background tag from the current mode and
 * the item's own flags. Every tap goes through one optional listener. In edit mode a tap flips the
 * item's isSelected flag and redraws that row; otherwise taps and long presses are passed on. The
 * selection lives on the items themselves, so getSelectedImages, clearSelection and
 * toggleSelectAll read and write the same flags that the rows draw from.
 */
package com.jalmedor.camera.adapter

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jalmedor.camera.R
import com.jalmedor.camera.bean.AlbumImageBean
import com.jalmedor.camera.databinding.ItemAlbumImageBinding
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder

class AlbumImageAdapter(data: MutableList<AlbumImageBean>) :
    RecyclerAdapter<AlbumImageBean>(data) {

    /**
     * Read by bindData and also by the click handlers when they fire, so a tap always follows the
     * current mode.
     */
    private var isEditMode = false
    private var onImageActionListener: OnImageActionListener? = null

    interface OnImageActionListener {
        fun onImageClick(image: AlbumImageBean, position: Int)
        fun onImageLongClick(image: AlbumImageBean, position: Int)
        fun onImageSelected(image: AlbumImageBean, position: Int, isSelected: Boolean)
    }

    fun setOnImageActionListener(listener: OnImageActionListener) {
        this.onImageActionListener = listener
    }

    fun setEditMode(editMode: Boolean) {
        this.isEditMode = editMode
        // Rebinds every row because each row's mask, check mark and tag depend on the mode. The
        // selection flags are left as they are.
        notifyDataSetChanged()
    }

    fun isEditMode(): Boolean = isEditMode

    override fun getLayoutIdByType(viewType: Int): Int = R.layout.item_album_image

    override fun bindData(holder: RecyclerViewHolder, item: AlbumImageBean, position: Int) {
        val binding = holder.binding as ItemAlbumImageBinding

        Glide.with(holder.itemView.context)
            .load(item.fileUrl)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(com.jalmedor.basiclib.R.drawable.default_image)
            .error(com.jalmedor.basiclib.R.drawable.default_image)
            .into(binding.ivAlbumImage)

        if (isEditMode) {
            binding.viewMask.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            binding.ivCheckMark.visibility = if (item.isSelected) View.VISIBLE else View.GONE
            binding.tvBackgroundTag.visibility = View.GONE
        } else {
            // Selection marks are hidden outside edit mode even if isSelected is still true from
            // an earlier edit session.
            binding.viewMask.visibility = View.GONE
            binding.ivCheckMark.visibility = View.GONE
            // Only the value 1 shows the tag; any other value hides it.
            binding.tvBackgroundTag.visibility = if (item.isBackground == 1) View.VISIBLE else View.GONE
        }

        holder.itemView.setOnClickListener {
            if (isEditMode) {
                // The flag is flipped before the redraw and the callback, so both see the new
                // value.
                item.isSelected = !item.isSelected
                notifyItemChanged(position)
                // The position passed here is the one captured when the row was bound.
                onImageActionListener?.onImageSelected(item, position, item.isSelected)
            } else {
                onImageActionListener?.onImageClick(item, position)
            }
        }

        holder.itemView.setOnLongClickListener {
            if (!isEditMode) {
                onImageActionListener?.onImageLongClick(item, position)
            }
            // Returning true consumes the long press in both modes, so it never also fires a
            // click.
            true
        }
    }

    fun getSelectedImages(): List<AlbumImageBean> {
        return items.filter { it.isSelected }
    }

    fun clearSelection() {
        items.forEach { it.isSelected = false }
        notifyDataSetChanged()
    }

    /**
     * If every item is selected, all are cleared; otherwise all become selected. For example, 2 of
     * 3 selected gives 3 of 3. An empty list counts as all selected, which changes nothing.
     */
    fun toggleSelectAll() {
        val allSelected = items.all { it.isSelected }
        items.forEach { it.isSelected = !allSelected }
        notifyDataSetChanged()
    }
}
