/*
 * Exposes an untyped flow as a flow of like events by wrapping the downstream collector in
 * VideoLikedFilter.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoLikedFlow(private val flow: Flow<Any?>) :Flow<AppEvent.VideoLiked>{
    override suspend fun collect(collector: FlowCollector<AppEvent.VideoLiked>) {
        // Each collect call starts a new collection of the source flow.
        flow.collect(VideoLikedFilter(collector))
    }
}
