/*
 * Applies a like event to the activity's video list. It finds the matching video, marks it liked,
 * raises its count and redraws that one row through the adapter.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoLikedCollector(private val activity: StreamerVideosActivity) : FlowCollector<AppEvent.VideoLiked> {
    override suspend fun emit(liked: AppEvent.VideoLiked) {
        // A pending id is consumed here instead of being applied to the list again
        if (liked.videoId in activity.pendingLikedVideoIds) { activity.pendingLikedVideoIds.remove(liked.videoId); return }
        // indexOfFirst gives -1 when the video is not in the loaded list, so the event is ignored.
        val idx = activity._videos.indexOfFirst { it.id == liked.videoId }
        if (idx >= 0) {
            val v = activity._videos[idx]
            // A null likeCount counts as 0 and becomes 1; a count of 5 becomes 6.
            activity._videos[idx] = v.copy(isLike = 1, likeCount = (v.likeCount ?: 0) + 1)
            activity.videosAdapter.updateVideoAt(idx, activity._videos[idx])
        }
    }
}
