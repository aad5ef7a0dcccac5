package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent

import kotlinx.coroutines.flow.FlowCollector

internal class UnfollowedCollector(
    private val activity: FilteredVideosActivity
) : FlowCollector<AppEvent.StreamerUnfollowed> {

    override suspend fun emit(unfollowed: AppEvent.StreamerUnfollowed) {
        // A pending marker for this streamer consumes the event
        if (activity.pendingUnfollowedStreamerIds.contains(unfollowed.streamerId)) {
            // Each marker swallows one event only, and the video list stays as it is.
            activity.pendingUnfollowedStreamerIds.remove(unfollowed.streamerId)
            return
        }

        // Every video by this streamer is marked not followed and its adapter row refreshed.
        val indices = activity._videos.indices.filter {
            activity._videos[it].streamerId == unfollowed.streamerId
        }

        indices.forEach { i ->
            activity._videos[i] = activity._videos[i].copy(isFollow = 0)
            activity.videosAdapter.updateVideoAt(i, activity._videos[i])
        }
    }
}
