/*
 * Binds device rows with the device name, an online badge, a cached preview snapshot and action
 * buttons. Taps are passed to a listener set by the host. bindData runs in a fixed order: name,
 * online status, preview, then buttons whose visibility depends on whether the user owns the
 * device. The online flag gates preview taps and call taps. For an offline device these show a
 * toast instead of calling the listener. Each row's click handlers capture the item and its
 * position at bind time.
 */
package com.jalmedor.camera.adapter

import android.content.Context
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.jalmedor.camera.R
import com.jalmedor.camera.bean.DeviceWithShareInfo
import com.jalmedor.camera.databinding.ItemDeviceBinding
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import com.solrebex.toolslibrary.utils.showToast
import java.io.File

/**
 * 设备列表适配器
 * 显示设备列表，包括名称、在线状态、预览图等信息
 */
class DeviceListAdapter(data: MutableList<DeviceWithShareInfo>) : RecyclerAdapter<DeviceWithShareInfo>(data) {

    // 设备操作监听器
    interface OnDeviceActionListener {
        fun onShareClick(device: DeviceWithShareInfo, position: Int) // 分享设备
        fun onAlbumClick(device: DeviceWithShareInfo, position: Int) // 设备相册
        fun onCallClick(device: DeviceWithShareInfo, position: Int)  // 立即通话
        fun onMoreClick(device: DeviceWithShareInfo, position: Int)  // 更多操作
        fun onDeviceClick(device: DeviceWithShareInfo, position: Int) // 设备预览图点击
        fun onHideShareClick(device: DeviceWithShareInfo, position: Int)   // 隐藏分享
    }

    /**
     * This listener may be null. Then taps do nothing, but the offline toasts still show.
     */
    private var actionListener: OnDeviceActionListener? = null

    fun setOnDeviceActionListener(listener: OnDeviceActionListener) {
        this.actionListener = listener
    }

    /**
     * 根据数据类型获取item布局ID
     * 设备列表只有一种类型，统一返回item_device
     */
    override fun getLayoutIdByType(viewType: Int): Int {
        return R.layout.item_device
    }

    override fun bindData(holder: RecyclerViewHolder, item: DeviceWithShareInfo, position: Int) {
        val binding = holder.binding as ItemDeviceBinding
        val context = binding.root.context

        // 设置设备名称
        binding.tvDeviceName.text = item.device.deviceName

        // Each branch in these helpers sets every view it touches. This keeps a recycled row from
        // keeping the badge, icon or button visibility of the device it showed before.
        updateOnlineStatus(binding, item, context)

        loadPreviewImage(binding, item, context)

        setupActionButtons(binding, item, position)

        // This button is hidden but keeps its space for shared devices. Invisible views get no
        // touches, so only owners can reach this handler.
        binding.btnMore.setOnClickListener {
            actionListener?.onMoreClick(item, position)
        }

        // 点击预览图（在线和离线都可以点击）
        binding.flPreviewContainer.setOnClickListener {
            // isOnline is read when the tap happens, from the item captured at bind time.
            if (item.device.isOnline) {
                actionListener?.onDeviceClick(item, position)
            } else {
                Toast.makeText(context, "设备不在线，尝试下拉刷新或者删除后重新绑定", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 更新在线状态显示
     */
    private fun updateOnlineStatus(binding: ItemDeviceBinding, item: DeviceWithShareInfo, context: Context) {
        if (item.device.isOnline) {
            // 在线状态
            binding.tvOnlineStatus.text = "在线"
            // The text color is white in both states. Only the badge background, the center icon
            // and the offline hint differ.
            binding.tvOnlineStatus.setTextColor(context.getColor(android.R.color.white))
            binding.tvOnlineStatus.setBackgroundResource(R.drawable.bg_status_online)
            binding.tvOnlineStatus.visibility = View.VISIBLE

            binding.ivCenterIcon.setImageResource(R.mipmap.play_icon)
            binding.ivCenterIcon.visibility = View.VISIBLE

            binding.tvOfflineHint.visibility = View.GONE
        } else {
            // 离线状态
            binding.tvOnlineStatus.text = "离线"
            binding.tvOnlineStatus.setTextColor(context.getColor(android.R.color.white))
            binding.tvOnlineStatus.setBackgroundResource(R.drawable.bg_status_offline)
            binding.tvOnlineStatus.visibility = View.VISIBLE

            binding.ivCenterIcon.setImageResource(R.mipmap.offline_icon)
            binding.ivCenterIcon.visibility = View.VISIBLE

            binding.tvOfflineHint.visibility = View.VISIBLE
        }
    }

    /**
     * 加载预览图片
     */
    private fun loadPreviewImage(binding: ItemDeviceBinding, item: DeviceWithShareInfo, context: Context) {
        val file = File(item.device.cachedPreviewPath)
        // File.lastModified returns 0 for a missing file. Using it as the Glide signature changes
        // the cache key whenever the snapshot at the same path is rewritten, so the new picture
        // loads instead of a stale one.
        val lastModified = file.lastModified()
        val signature = ObjectKey(lastModified)
        Glide.with(context)
            .load(item.device.cachedPreviewPath)
            .signature(signature)
            .skipMemoryCache(true)
            .placeholder(R.drawable.bg_device_preview)
            .error(R.drawable.bg_device_preview)
            .centerCrop()
            .into(binding.ivPreview)
    }

    /**
     * 设置操作按钮可见性和点击事件
     */
    private fun setupActionButtons(binding: ItemDeviceBinding, item: DeviceWithShareInfo, position: Int) {
        // 根据设备类型显示不同按钮
        if (item.owner) {
            // 自己的设备：显示分享设备，更多
            binding.btnShareAction.visibility = View.VISIBLE
            // The owned branch sets no hide-share handler; the button is gone, so it can't be
            // tapped.
            binding.btnHideShareAction.visibility = View.GONE
            binding.btnMore.visibility = View.VISIBLE
        } else {
            // 好友设备：显示隐藏分享
            binding.btnShareAction.visibility = View.GONE
            binding.btnHideShareAction.visibility = View.VISIBLE
            // 更多: invisible, not gone, as the name and the preview are placed against it
            binding.btnMore.visibility = View.INVISIBLE

            // This handler is only set for shared devices, the only rows where this button is
            // visible.
            binding.btnHideShareAction.setOnClickListener {
                actionListener?.onHideShareClick(item, position)
            }
        }

        // 显示操作按钮区域
        binding.llActionButtons.visibility = View.VISIBLE

        // 设置分享设备按钮点击事件
        binding.btnShareAction.setOnClickListener {
            actionListener?.onShareClick(item, position)
        }

        binding.btnCallAction.setOnClickListener {
            // A call is only passed on for online devices.
            if (item.device.isOnline) {
                actionListener?.onCallClick(item, position)
            } else {
                showToast("设备不在线，无法发起通话")
            }
        }

        binding.btnAlbumAction.setOnClickListener {
            actionListener?.onAlbumClick(item, position)
        }
    }
}
