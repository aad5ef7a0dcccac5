package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerUnfollowedCollector(private val fragment: VideosFragment) : FlowCollector<AppEvent.StreamerUnfollowed> {
    override suspend fun emit(value: AppEvent.StreamerUnfollowed) {
        // A pending id marks one event to skip; the id is removed and _videos is left unchanged.
        if (fragment.pendingUnfollowedStreamerIds.contains(value.streamerId)) {
            fragment.pendingUnfollowedStreamerIds.remove(value.streamerId)
        } else {
            // Every row from this streamer gets isFollow = 0, and each changed index is passed
            // to the adapter after the list is written.
            for (index in fragment._videos.indices) {
                if (fragment._videos[index].streamerId == value.streamerId) {
                    fragment._videos[index] = fragment._videos[index].copy(isFollow = 0)
                    fragment.videosAdapter.updateVideoAt(index, fragment._videos[index])
                }
            }
        }
    }
}
