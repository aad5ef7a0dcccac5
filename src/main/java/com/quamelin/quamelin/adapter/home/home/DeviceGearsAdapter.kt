/*
 * Shows a flat list of gear entries as clickable rows, each entry being a string-keyed map that
 * supplies an icon, a title and an on/off flag. submitList swaps in a whole new list and redraws
 * every row, since no diffing is done. Each row's click passes that row's map back to the
 * constructor callback.
 */
package com.quamelin.quamelin.adapter.home.home

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.databinding.ItemDeviceGearBinding

class DeviceGearsAdapter(
    initDeviceGears: List<Map<String, Any>> = emptyList(),
    private val onDeviceGearItemClick: (Map<String, Any>) -> Unit = {}
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_GEAR = 0
    }

    // Holds the list passed to the constructor or to submitList; assigning it does not copy it.
    private var deviceGears: List<Map<String, Any>> = initDeviceGears

    fun submitList(deviceGears: List<Map<String, Any>>) {
        this.deviceGears = deviceGears
        // With no diff, every visible row is rebound, even rows whose map did not change.
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // All positions share one view type, so onCreateViewHolder never needs to look at
        // viewType.
        return TYPE_GEAR
    }

    override fun getItemCount(): Int {
        return deviceGears.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return GearViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The click lambda captures this position's map, so a recycled holder reports the entry it
        // currently shows.
        val deviceGear = deviceGears[position]
        (holder as GearViewHolder).bind(
            deviceGear,
            onDeviceGearItemClick = { onDeviceGearItemClick.invoke(deviceGear) }
        )
    }

    class GearViewHolder private constructor(private val binding: ItemDeviceGearBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(
            deviceGear: Map<String, Any>,
            onDeviceGearItemClick: () -> Unit
        ) {
            // The "icon" and "title" keys must hold Int resource ids; a missing key or another
            // type makes these casts throw, while a missing or non-true "isOn" only dims the row.
            binding.iconImageView.setImageResource(deviceGear["icon"] as Int)
            binding.titleTextView.setText(deviceGear["title"] as Int)
            // Gears that are switched off are shown dimmed
            binding.root.alpha = if (deviceGear["isOn"] == true) 1.0f else 0.5f
            // Setting the listener on every bind replaces the one left by the holder's previous
            // row.
            binding.root.setOnClickListener {
                onDeviceGearItemClick.invoke()
            }
        }

        companion object {
            fun from(parent: ViewGroup): GearViewHolder {
                val binding = ItemDeviceGearBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return GearViewHolder(binding)
            }
        }

    }
}
