package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerFollowedCollector(private val activity: StreamerVideosActivity) : FlowCollector<AppEvent.StreamerFollowed> {
    override suspend fun emit(followed: AppEvent.StreamerFollowed) {
        // A pending id is consumed here instead of being applied to the list again
        if (followed.streamerId in activity.pendingFollowedStreamerIds) { activity.pendingFollowedStreamerIds.remove(followed.streamerId); return }
        // Every video by this streamer is marked followed, not only the first; with no matching
        // videos nothing changes.
        activity._videos.indices.filter { activity._videos[it].streamerId == followed.streamerId }.forEach { idx ->
            activity._videos[idx] = activity._videos[idx].copy(isFollowed = 1)
            activity.videosAdapter.updateVideoAt(idx, activity._videos[idx])
        }
    }
}
