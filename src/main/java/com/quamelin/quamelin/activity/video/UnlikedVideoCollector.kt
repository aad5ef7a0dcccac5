/*
 * Applies an unlike event raised elsewhere to the activity's video list, clearing the like flag,
 * lowering the count and refreshing that adapter row.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

internal class UnlikedVideoCollector(
    private val activity: FilteredVideosActivity
) : FlowCollector<AppEvent.VideoUnliked> {
    override suspend fun emit(value: AppEvent.VideoUnliked) {
        // A pending id means this screen made the change itself, so the id is consumed once and
        // the event is ignored.
        if (activity.pendingUnlikedVideoIds.contains(value.videoId)) {
            activity.pendingUnlikedVideoIds.remove(value.videoId)
            return
        }
        val index = activity._videos.indexOfFirst { it.id == value.videoId }
        if (index >= 0) {
            val current = activity._videos[index]
            // A null likeCount counts as 1 and so gives 0; coerceAtLeast keeps a count of 0 at 0
            // instead of -1.
            activity._videos[index] = current.copy(
                isLike = 0,
                likeCount = ((current.likeCount ?: 1) - 1).coerceAtLeast(0)
            )
            activity.videosAdapter.updateVideoAt(index, activity._videos[index])
        }
    }
}
