package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only StreamerUnfollowed events from the source flow and drops the rest; it ends when
 * the source ends.
 */
private class StreamerUnfollowedFlow(private val flow: Flow<Any>) : Flow<AppEvent.StreamerUnfollowed> {

    override suspend fun collect(collector: FlowCollector<AppEvent.StreamerUnfollowed>) {
        flow.collect { event ->
            if (event is AppEvent.StreamerUnfollowed) {
                collector.emit(event)
            }
        }
    }
}
