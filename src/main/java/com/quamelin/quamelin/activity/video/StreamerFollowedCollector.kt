/*
 * Marks every video by a newly followed streamer as followed in whichever list screen it serves,
 * refreshing each changed adapter row. Pending ids record follows that the screen started itself.
 * A matching event removes that id and changes nothing, so a second identical event would be
 * applied.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Serves either list screen: FilteredVideosActivity, or StreamerVideosActivity through the second
 * constructor.
 */
internal class StreamerFollowedCollector(
    private val activity: FilteredVideosActivity?,
    private val streamerVideosActivity: StreamerVideosActivity? = null
) : FlowCollector<AppEvent.StreamerFollowed> {
    /**
     * Builds a collector for StreamerVideosActivity and leaves the FilteredVideosActivity slot
     * null.
     */
    constructor(activity: StreamerVideosActivity) : this(null, activity)

    override suspend fun emit(value: AppEvent.StreamerFollowed) {
        // With no FilteredVideosActivity set, handling goes to the private overload for
        // StreamerVideosActivity.
        val activity = activity ?: return emit(streamerVideosActivity!!, value)
        if (activity.pendingFollowedStreamerIds.contains(value.streamerId)) {
            activity.pendingFollowedStreamerIds.remove(value.streamerId)
            return
        }
        // All matching positions are gathered first because one streamer can have many videos in
        // the list.
        val indices = activity._videos.indices.filter { i ->
            activity._videos[i].streamerId == value.streamerId
        }
        for (index in indices) {
            activity._videos[index] = activity._videos[index].copy(isFollow = 1)
            activity.videosAdapter.updateVideoAt(index, activity._videos[index])
        }
    }

    private fun emit(activity: StreamerVideosActivity, followed: AppEvent.StreamerFollowed) {
        // A pending id is consumed here instead of being applied to the list again
        if (followed.streamerId in activity.pendingFollowedStreamerIds) { activity.pendingFollowedStreamerIds.remove(followed.streamerId); return }
        activity._videos.indices.filter { activity._videos[it].streamerId == followed.streamerId }.forEach { idx ->
            activity._videos[idx] = activity._videos[idx].copy(isFollow = 1)
            activity.videosAdapter.updateVideoAt(idx, activity._videos[idx])
        }
    }
}
