/*
 * Reacts to streamer-followed events: an id the fragment marked pending is consumed, otherwise
 * every row of that streamer is set to followed.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerFollowedCollector(private val fragment: VideosFragment) : FlowCollector<AppEvent.StreamerFollowed> {
    override suspend fun emit(value: AppEvent.StreamerFollowed) {
        // Because the id is removed here, a second event for the same pending id falls through and
        // updates the rows.
        if (fragment.pendingFollowedStreamerIds.contains(value.streamerId)) {
            fragment.pendingFollowedStreamerIds.remove(value.streamerId)
        } else {
            for (index in fragment._videos.indices) {
                if (fragment._videos[index].streamerId == value.streamerId) {
                    fragment._videos[index] = fragment._videos[index].copy(isFollow = 1)
                    fragment.videosAdapter.updateVideoAt(index, fragment._videos[index])
                }
            }
        }
    }
}
