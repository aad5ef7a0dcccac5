/*
 * Applies an unlike event to the activity's video list. It marks the matching video unliked,
 * lowers its count without going below zero and redraws that one row.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoUnlikedCollector(private val activity: StreamerVideosActivity) : FlowCollector<AppEvent.VideoUnliked> {
    override suspend fun emit(unliked: AppEvent.VideoUnliked) {
        // A pending id is consumed here instead of being applied to the list again
        if (unliked.videoId in activity.pendingUnlikedVideoIds) { activity.pendingUnlikedVideoIds.remove(unliked.videoId); return }
        // A -1 index means the video is not in the loaded list, so nothing changes.
        val idx = activity._videos.indexOfFirst { it.id == unliked.videoId }
        if (idx >= 0) {
            val v = activity._videos[idx]
            // A null count is treated as 1 and gives 0; a count of 0 stays at 0 through
            // coerceAtLeast; a count of 3 becomes 2.
            activity._videos[idx] = v.copy(isLike = 0, likeCount = ((v.likeCount ?: 1) - 1).coerceAtLeast(0))
            activity.videosAdapter.updateVideoAt(idx, activity._videos[idx])
        }
    }
}
