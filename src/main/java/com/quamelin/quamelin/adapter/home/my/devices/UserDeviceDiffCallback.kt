/*
 * Tells DiffUtil how two lists of user devices differ: rows match by id, and a matched row counts
 * as changed only when the models are not equal.
 */
package com.quamelin.quamelin.adapter.home.my.devices

import androidx.recyclerview.widget.DiffUtil
import com.quamelin.quamelin.model.UserDeviceModel

class UserDeviceDiffCallback(
    private val oldList: List<UserDeviceModel>,
    private val newList: List<UserDeviceModel>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
