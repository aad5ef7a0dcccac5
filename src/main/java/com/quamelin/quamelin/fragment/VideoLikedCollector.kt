/*
 * Applies like events to the fragment's loaded videos. A pending ID is consumed and its event
 * skipped; otherwise the matching video is marked liked, its count raised, and the adapter
 * updated.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoLikedCollector(
    private val fragment: VideosFragment
) : FlowCollector<AppEvent.VideoLiked> {

    override suspend fun emit(value: AppEvent.VideoLiked) {
        // Each pending entry suppresses one matching event and is then removed.
        if (fragment.pendingLikedVideoIds.contains(value.videoId)) {
            fragment.pendingLikedVideoIds.remove(value.videoId)
            return
        }
        val idx = fragment._videos.indexOfFirst { it.id == value.videoId }
        // IDs not in the loaded list are ignored.
        if (idx >= 0) {
            val current = fragment._videos[idx]
            // A null count is read as 0, so null becomes 1 and 5 becomes 6, even when the video
            // was already liked.
            fragment._videos[idx] = current.copy(
                isLike = 1,
                likeCount = (current.likeCount ?: 0) + 1
            )
            fragment.videosAdapter.updateVideoAt(idx, fragment._videos[idx])
        }
    }
}
