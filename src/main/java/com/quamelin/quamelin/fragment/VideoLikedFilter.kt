/*
 * Forwards only VideoLiked values to the wrapped typed collector and silently drops all other
 * values.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoLikedFilter(
    private val collector: FlowCollector<AppEvent.VideoLiked>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AppEvent.VideoLiked) {
            collector.emit(value)
        }
    }
}
