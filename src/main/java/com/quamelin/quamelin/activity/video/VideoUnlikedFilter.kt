/*
 * Narrows an untyped event stream to unlike events: each VideoUnliked reaches the wrapped
 * collector, and other values, including null, are dropped.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class VideoUnlikedFilter(private val collector: FlowCollector<AppEvent.VideoUnliked>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AppEvent.VideoUnliked) collector.emit(value)
    }
}
