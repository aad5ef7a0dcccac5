/*
 * Shows a list of work items in a RecyclerView, each with a cover image, a formatted like count
 * and a liked or unliked icon. setItems replaces the whole backing list and redraws every row.
 * onBindViewHolder passes each item to its ViewHolder for drawing and attaches a click that
 * reports the holder's current position and the item bound at that time to onItemClickListener.
 */
package com.quamelin.quamelin.adapter.videos.streamer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.quamelin.quamelin.R
import com.quamelin.quamelin.databinding.ItemStreamerVideoBinding
import com.quamelin.quamelin.util.CountFormatUtil

class StreamerWorksAdapter : RecyclerView.Adapter<StreamerWorksAdapter.ViewHolder>() {

    /**
     * Nullable, so clicks do nothing until a listener is set.
     */
    var onItemClickListener: ((index: Int, item: WorkItem) -> Unit)? = null

    data class WorkItem(
        val coverUrl: String?,
        val likeCount: Int,
        val isLiked: Boolean = false
    )

    private val items = mutableListOf<WorkItem>()

    fun setItems(list: List<WorkItem>?) {
        items.clear()
        /**
         * A null list leaves the adapter empty rather than failing.
         */
        list?.let { items.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemStreamerVideoBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, so it follows moves after binding; the
            // item is the one captured at bind time.
            onItemClickListener?.invoke(holder.bindingAdapterPosition, item)
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(private val binding: ItemStreamerVideoBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: WorkItem) {
            // An empty URL is passed to Glide as null, so it is handled the same way as a missing
            // one.
            Glide.with(binding.root.context)
                .load(item.coverUrl?.takeIf { it.isNotEmpty() })
                .apply(RequestOptions().transform(CenterCrop()))
                .into(binding.itemStreamerVideoCover)

            binding.itemStreamerVideoLikes.text = CountFormatUtil.formatCount(item.likeCount)
            binding.itemStreamerVideoLikeIcon.setImageResource(
                if (item.isLiked) R.mipmap.icon_like_selected else R.mipmap.icon_like_normal
            )
        }
    }
}
