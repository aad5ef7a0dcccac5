/*
 * Wraps another collector and passes on only streamer-unfollowed events, dropping every other
 * value without emitting anything.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerUnfollowedFilter(private val downstream: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is AppEvent.StreamerUnfollowed) {
            downstream.emit(value)
        }
    }
}
