/*
 * Filters an untyped flow: only AppEvent.StreamerFollowed values are forwarded to the wrapped
 * collector, and any other value or null is dropped.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerFollowedFlowCollector (private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AppEvent.StreamerFollowed) {
            collector.emit(value)
        }
    }
}
