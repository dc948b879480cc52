/*
 * Pairs a Bluetooth device with its name, address and RSSI, made Parcelable through the Parcelize
 * plugin.
 */
package com.jalmedor.camera.device.model

import android.bluetooth.BluetoothDevice
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class BluetoothDeviceInfo(
    val name: String,
    val address: String,
    val rssi: Int,
    val device: BluetoothDevice
) : Parcelable
