/*
 * Handles unfollow events for StreamerVideosActivity, either consuming a matching pending id or
 * marking that streamer's loaded videos as not followed.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerUnfollowedCollector (private val activity: StreamerVideosActivity) : FlowCollector<AppEvent.StreamerUnfollowed> {
    override suspend fun emit(unfollowed: AppEvent.StreamerUnfollowed) {
        // A matching pending id is removed and the list is left unchanged, so each pending entry
        // suppresses one event.
        if (activity.pendingUnfollowedStreamerIds.contains(unfollowed.streamerId)) {
            activity.pendingUnfollowedStreamerIds.remove(unfollowed.streamerId)
        } else {
            // Indices are collected first; e.g. if positions 0 and 3 belong to the streamer, both
            // get a copy with isFollow = 0 passed to updateVideoAt.
            val targetIdx = activity._videos.indices.filter {
                activity._videos[it].streamerId == unfollowed.streamerId
            }
            for (idx in targetIdx) {
                activity._videos[idx] = activity._videos[idx].copy(isFollow = 0)
                activity.videosAdapter.updateVideoAt(idx, activity._videos[idx])
            }
        }
    }
}
