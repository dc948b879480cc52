/*
 * Binds a list of BluetoothDeviceInfo to item_bluetooth_device rows, showing each device's name
 * and forwarding row taps to a single optional listener set through setOnDeviceActionListener.
 */
package com.jalmedor.camera.device.adapter

import com.jalmedor.camera.R
import com.jalmedor.camera.databinding.ItemBluetoothDeviceBinding
import com.jalmedor.camera.device.model.BluetoothDeviceInfo
import com.solrebex.toolslibrary.base.RecyclerAdapter
import com.solrebex.toolslibrary.base.RecyclerViewHolder

/**
 * 蓝牙设备列表适配器
 */
class BluetoothDeviceAdapter(
    devices: MutableList<BluetoothDeviceInfo>
) : RecyclerAdapter<BluetoothDeviceInfo>(devices) {

    interface OnDeviceActionListener {
        fun onDeviceClick(device: BluetoothDeviceInfo, position: Int)
    }

    private var actionListener: OnDeviceActionListener? = null

    override fun getLayoutIdByType(viewType: Int): Int = R.layout.item_bluetooth_device

    /**
     * Setting a listener replaces any earlier one.
     */
    fun setOnDeviceActionListener(listener: OnDeviceActionListener) {
        this.actionListener = listener
    }

    override fun bindData(holder: RecyclerViewHolder, item: BluetoothDeviceInfo, position: Int) = with(holder) {
        // The cast is valid because getLayoutIdByType returns the same item layout for every view
        // type.
        val itemBinding = binding as ItemBluetoothDeviceBinding

        // 设置设备名称
        itemBinding.tvDeviceName.text = item.name

        // 设置点击事件
        itemBinding.addLl.setOnClickListener {
            // The item and position reported are the ones captured when this row was last bound;
            // with no listener set, taps are ignored.
            actionListener?.onDeviceClick(item, position)
        }
    }
}
