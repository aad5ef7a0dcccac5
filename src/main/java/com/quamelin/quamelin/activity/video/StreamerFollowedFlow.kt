package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only StreamerFollowed events from the source flow and drops the rest; it ends when the
 * source ends.
 */
private class StreamerFollowedFlow(private val flow: Flow<Any>) : Flow<AppEvent.StreamerFollowed> {

    override suspend fun collect(collector: FlowCollector<AppEvent.StreamerFollowed>) {
        flow.collect { event ->
            if (event is AppEvent.StreamerFollowed) {
                collector.emit(event)
            }
        }
    }
}
