/*
 * Exposes an untyped flow as a flow of unlike events by collecting the source through
 * VideoUnlikedFilter.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class VideoUnlikedFlow(private val flow: Flow<Any?>) :Flow<AppEvent.VideoUnliked>{
    override suspend fun collect(collector: FlowCollector<AppEvent.VideoUnliked>) {
        // Each collect call starts a new collection of the source flow.
        flow.collect(VideoUnlikedFilter(collector))
    }
}
