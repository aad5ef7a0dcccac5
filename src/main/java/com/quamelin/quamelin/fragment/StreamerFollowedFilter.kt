/*
 * Wraps another collector and passes on only streamer-followed events, dropping every other value
 * without emitting anything.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class StreamerFollowedFilter(private val downstream: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is AppEvent.StreamerFollowed) {
            downstream.emit(value)
        }
    }
}
