/*
 * Lists the user's saved devices between a fixed spacer row at position 0 and an add-device row at
 * the last position, so every device sits at its list index plus one. submitList diffs the old
 * list against the new one with UserDeviceDiffCallback and sends the changes on shifted by one, so
 * the spacer and footer are never treated as inserted or removed. Tapping a device row or its
 * delete icon passes that device to the matching callback, and tapping the footer calls
 * onAddNewDeviceClick.
 */
package com.quamelin.quamelin.adapter.home.my.devices

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.databinding.ItemFooterMyDevicesBinding
import com.quamelin.quamelin.databinding.ItemMyDevicesBinding
import com.quamelin.quamelin.databinding.ItemSpace10Binding
import com.quamelin.quamelin.model.UserDeviceModel

class MyDevicesAdapter(
    initUserDevices: List<UserDeviceModel> = emptyList(),
    private val onMyDeviceItemClick: (UserDeviceModel) -> Unit = {},
    private val onDeleteClick: (UserDeviceModel) -> Unit = {},
    private val onAddNewDeviceClick: () -> Unit = {}
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MY_DEVICE = 1
        const val TYPE_FOOTER = 2
    }

    // Device index i is shown at adapter position i + 1; the item count is always this size plus
    // 2.
    private var userDevices: List<UserDeviceModel> = initUserDevices

    fun submitList(userDevices: List<UserDeviceModel>) {
        // The diff compares the list the adapter currently holds with the incoming one, so it must
        // be built before the field is replaced.
        val diffCallback = UserDeviceDiffCallback(this.userDevices, userDevices)
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The field is replaced before dispatching, so getItemCount and onBindViewHolder already
        // see the new list when the notifications arrive.
        this.userDevices = userDevices
        // Positions are shifted by one to account for the header item
        diffResult.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                // For example, a device inserted at list index 0 is announced at adapter position
                // 1, just below the spacer.
                notifyItemRangeInserted(position + 1, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position + 1, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition + 1, toPosition + 1)
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(position + 1, count, payload)
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return TYPE_HEADER
        }
        // With 3 devices, the spacer is at 0, the devices are at 1 to 3, and the footer is at 4;
        // with an empty list, the count is 2 and the footer sits at 1.
        if (position == userDevices.size + 1) {
            return TYPE_FOOTER
        }
        return TYPE_MY_DEVICE
    }

    override fun getItemCount(): Int {
        return userDevices.size + 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder.from(parent)
            TYPE_MY_DEVICE -> MyDeviceViewHolder.from(parent)
            TYPE_FOOTER -> FooterViewHolder.from(parent)
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            holder.bind()
        }
        if (holder is MyDeviceViewHolder) {
            // This branch is reached only for positions 1 to size, so subtracting 1 yields a valid
            // list index.
            val userDevice = userDevices[position - 1]
            holder.bind(
                userDevice,
                { onMyDeviceItemClick.invoke(userDevice) },
                { onDeleteClick.invoke(userDevice) }
            )
        }
        if (holder is FooterViewHolder) {
            holder.bind(
                { onAddNewDeviceClick.invoke() }
            )
        }
    }

    class HeaderViewHolder private constructor(private val binding: ItemSpace10Binding): RecyclerView.ViewHolder(binding.root) {
        /**
         * The spacer row has no data to bind.
         */
        fun bind() {
        }

        companion object {
            fun from(parent: ViewGroup): HeaderViewHolder {
                val binding = ItemSpace10Binding.inflate(LayoutInflater.from(parent.context), parent, false)
                return HeaderViewHolder(binding)
            }
        }
    }

    class MyDeviceViewHolder private constructor(private val binding: ItemMyDevicesBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(userDevice: UserDeviceModel, onMyDeviceItemClick: () -> Unit, onDeleteClick: () -> Unit) {
            binding.aliasTextView.text = userDevice.alias
            binding.btNameTextView.text = userDevice.btName
            // Both listeners are replaced on every bind, so a recycled row reports the device it
            // now shows.
            binding.deleteImageView.setOnClickListener { onDeleteClick.invoke() }
            binding.mainLayout.setOnClickListener { onMyDeviceItemClick.invoke() }
        }

        companion object {
            fun from(parent: ViewGroup): MyDeviceViewHolder {
                val binding = ItemMyDevicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return MyDeviceViewHolder(binding)
            }
        }
    }

    class FooterViewHolder private constructor(private val binding: ItemFooterMyDevicesBinding): RecyclerView.ViewHolder(binding.root) {
        fun bind(onAddNewDeviceClick: () -> Unit) {
            // The footer carries no device data, only the add-device action.
            binding.addNewDeviceLayout.setOnClickListener { onAddNewDeviceClick.invoke() }
        }

        companion object {
            fun from(parent: ViewGroup): FooterViewHolder {
                val binding = ItemFooterMyDevicesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                return FooterViewHolder(binding)
            }
        }
    }

}
