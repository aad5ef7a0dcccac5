/*
 * Applies a like event raised elsewhere to the activity's video list, marking the video liked,
 * raising its count and refreshing that adapter row.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

internal class LikedVideoCollector(
    private val activity: FilteredVideosActivity
) : FlowCollector<AppEvent.VideoLiked> {
    override suspend fun emit(value: AppEvent.VideoLiked) {
        // A pending id means this screen made the change itself, so the id is consumed once and
        // the event is ignored.
        if (activity.pendingLikedVideoIds.contains(value.videoId)) {
            activity.pendingLikedVideoIds.remove(value.videoId)
            return
        }
        val index = activity._videos.indexOfFirst { it.id == value.videoId }
        if (index >= 0) {
            val current = activity._videos[index]
            // A null likeCount counts as 0 and so becomes 1.
            activity._videos[index] = current.copy(
                isLike = 1,
                likeCount = (current.likeCount ?: 0) + 1
            )
            activity.videosAdapter.updateVideoAt(index, activity._videos[index])
        }
    }
}
