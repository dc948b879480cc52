/*
 * Lists Wi-Fi networks in a RecyclerView, with one row per entry showing its SSID, and passes the
 * tapped entry to the supplied callback. The list is read for counting and binding, and the
 * adapter never notifies changes itself.
 */
package com.jalmedor.camera.wifi.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalmedor.camera.databinding.ItemWifiNetworkBinding
import com.jalmedor.camera.wifi.model.WifiNetworkInfo

class WifiNetworkAdapter(
    private val networks: List<WifiNetworkInfo>,
    private val onNetworkClick: (WifiNetworkInfo) -> Unit
) : RecyclerView.Adapter<WifiNetworkAdapter.NetworkViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NetworkViewHolder {
        val binding = ItemWifiNetworkBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return NetworkViewHolder(binding)
    }

    override fun onBindViewHolder(holder: NetworkViewHolder, position: Int) {
        holder.bind(networks[position])
    }

    override fun getItemCount(): Int = networks.size

    inner class NetworkViewHolder(private val binding: ItemWifiNetworkBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(network: WifiNetworkInfo) {
            binding.tvSsid.text = network.ssid

            // The listener is replaced on every bind, so a recycled row reports the network it
            // currently shows.
            binding.root.setOnClickListener {
                onNetworkClick(network)
            }
        }
    }
}
