package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only StreamerUnfollowed events from the source flow and drops the rest; it ends when
 * the source ends.
 */
class StreamerUnfollowedFlow(private val upstream: Flow<Any?>) : Flow<AppEvent.StreamerUnfollowed> {

    override suspend fun collect(collector: FlowCollector<AppEvent.StreamerUnfollowed>) {
        // The filter wraps each subscriber's collector, so the upstream flow is collected once per
        // collect call. It hands on only StreamerUnfollowed values, so the cast holds.
        @Suppress("UNCHECKED_CAST")
        upstream.collect(
            StreamerUnfollowedFlowCollector(
                collector as FlowCollector<Any?>
            )
        )
    }
}
