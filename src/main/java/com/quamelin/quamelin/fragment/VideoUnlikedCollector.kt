/*
 * Applies unlike events to the loaded videos. A pending ID is consumed and its event skipped;
 * otherwise the matching video is marked not liked, its count lowered, and the adapter updated.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoUnlikedCollector(
    private val fragment: VideosFragment
) : FlowCollector<AppEvent.VideoUnliked> {

    override suspend fun emit(value: AppEvent.VideoUnliked) {
        // Each pending entry suppresses one matching event and is then removed.
        if (fragment.pendingUnlikedVideoIds.contains(value.videoId)) {
            fragment.pendingUnlikedVideoIds.remove(value.videoId)
            return
        }
        val idx = fragment._videos.indexOfFirst { it.id == value.videoId }
        // IDs not in the loaded list are ignored.
        if (idx >= 0) {
            val current = fragment._videos[idx]
            // A null count is read as 1, giving 0, and the floor keeps 0 from becoming -1; for
            // example, 3 becomes 2.
            fragment._videos[idx] = current.copy(
                isLike = 0,
                likeCount = maxOf((current.likeCount ?: 1) - 1, 0)
            )
            fragment.videosAdapter.updateVideoAt(idx, fragment._videos[idx])
        }
    }
}
