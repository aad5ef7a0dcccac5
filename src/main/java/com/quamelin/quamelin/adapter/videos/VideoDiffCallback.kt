/*
 * Answers DiffUtil's size and comparison queries for an old and a new video list, by position in
 * each; DiffUtil turns the answers into inserts, removals, moves and changes.
 */
package com.quamelin.quamelin.adapter.videos

import androidx.recyclerview.widget.DiffUtil
import com.quamelin.quamelin.model.VideoModel

/**
 * Rows are the same video when their ids match; their contents are the same when the models are
 * equal.
 */
class VideoDiffCallback(
    private val oldList: List<VideoModel>,
    private val newList: List<VideoModel>
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id
    /**
     * Uses VideoModel equality, so any field change, such as isLike, counts as a content change.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}
