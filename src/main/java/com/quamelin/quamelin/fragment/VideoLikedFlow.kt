/*
 * Yields only VideoLiked events from an untyped flow by collecting upstream through a new
 * VideoLikedFilter for each collector.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoLikedFlow(
    private val upstream: Flow<Any?>
) : Flow<AppEvent.VideoLiked> {

    override suspend fun collect(collector: FlowCollector<AppEvent.VideoLiked>) {
        upstream.collect(VideoLikedFilter(collector))
    }
}
