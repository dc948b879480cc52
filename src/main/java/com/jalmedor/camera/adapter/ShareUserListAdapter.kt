/*
 * Lists the users a device is shared with: name, a reformatted share time and a permission tag.
 * Remove taps go to an optional listener. Permission codes 1 and 2 are mapped in two parallel when
 * blocks, one for text and one for color, so a new code needs both. Any other code shows an
 * unknown label in the hint color. A share time that doesn't fit the expected pattern is shown
 * unchanged.
 */
package com.jalmedor.camera.adapter

import android.content.Context
import com.jalmedor.camera.R
import com.jalmedor.camera.bean.DeviceShareBinding
import com.jalmedor.camera.databinding.ItemShareUserBinding
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 分享用户列表适配器
 * 显示设备的分享用户列表，包括用户信息、分享时间、权限等
 */
class ShareUserListAdapter(data: MutableList<DeviceShareBinding>) : RecyclerAdapter<DeviceShareBinding>(data) {

    // 分享用户操作监听器
    interface OnShareUserActionListener {
        fun onRemoveUser(shareBinding: DeviceShareBinding, position: Int) // 移除分享用户

    }

    private var actionListener: OnShareUserActionListener? = null

    fun setOnShareUserActionListener(listener: OnShareUserActionListener) {
        this.actionListener = listener
    }

    /**
     * 根据数据类型获取item布局ID
     * 分享用户列表只有一种类型，统一返回item_share_user
     */
    override fun getLayoutIdByType(viewType: Int): Int {
        return R.layout.item_share_user
    }

    override fun bindData(holder: RecyclerViewHolder, item: DeviceShareBinding, position: Int) {
        val binding = holder.binding as ItemShareUserBinding
        val context = binding.root.context

        // 设置用户姓名
        binding.tvUserName.text = item.sharedUserName

        // 设置分享时间
        binding.tvShareTime.text = formatShareTime(item.createTime)

        // 设置权限标签
        binding.tvPermission.text = getPermissionDescription(item.sharePermission)

        // 移除用户按钮点击事件
        binding.btnRemove.setOnClickListener {
            // The position passed here is the one captured when the row was bound.
            actionListener?.onRemoveUser(item, position)
        }

        // 设置权限标签颜色
        setPermissionTagColor(binding, item.sharePermission, context)
    }

    /**
     * 格式化分享时间
     */
    private fun formatShareTime(timeString: String): String {
        // Turns a "yyyy-MM-ddTHH:mm:ss" string into "yyyy-MM-dd HH:mm", dropping the T and the
        // seconds. Both formats use the default time zone, so no zone conversion takes place.
        return try {
            // 解析 ISO 8601 格式时间
            val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            // DateFormat.parse may stop before the end of the text. Trailing fractional seconds or
            // a zone suffix are then ignored, not rejected. Text that doesn't match throws
            // ParseException, which leads to the catch below.
            val date = isoFormat.parse(timeString)
            date?.let { outputFormat.format(it) } ?: timeString
        } catch (e: Exception) {
            // 如果解析失败，直接返回原字符串
            timeString
        }
    }

    /**
     * 获取权限描述
     */
    private fun getPermissionDescription(permission: Int): String {
        // Codes other than 1 and 2, zero and negatives included, fall to the unknown label.
        return when (permission) {
            1 -> "仅查看"
            2 -> "查看+控制"
            else -> "未知权限"
        }
    }

    /**
     * 设置权限标签颜色
     */
    private fun setPermissionTagColor(binding: ItemShareUserBinding, permission: Int, context: Context) {
        // Every branch uses the same background; only the text color changes with the code.
        when (permission) {
            1 -> { // 仅查看
                binding.tvPermission.setTextColor(context.getColor(R.color.accent_blue))
                binding.tvPermission.setBackgroundResource(R.drawable.flat_tag_background)
            }
            2 -> { // 查看+控制
                binding.tvPermission.setTextColor(context.getColor(R.color.success_green))
                binding.tvPermission.setBackgroundResource(R.drawable.flat_tag_background)
            }
            else -> { // 未知权限
                binding.tvPermission.setTextColor(context.getColor(R.color.text_hint))
                binding.tvPermission.setBackgroundResource(R.drawable.flat_tag_background)
            }
        }
    }
}
