package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

internal class StreamerFollowedCollector(
    private val activity: FilteredVideosActivity
) : FlowCollector<AppEvent.StreamerFollowed> {
    override suspend fun emit(value: AppEvent.StreamerFollowed) {
        // A streamer id here marks a follow already applied on this screen; consume it once and
        // skip.
        if (activity.pendingFollowedStreamerIds.contains(value.streamerId)) {
            activity.pendingFollowedStreamerIds.remove(value.streamerId)
            return
        }
        // Every video by this streamer is updated, not only the first match.
        val indices = activity._videos.indices.filter { i ->
            activity._videos[i].streamerId == value.streamerId
        }
        for (index in indices) {
            activity._videos[index] = activity._videos[index].copy(isFollowedStreamer = 1)
            activity.videosAdapter.updateVideoAt(index, activity._videos[index])
        }
    }
}
