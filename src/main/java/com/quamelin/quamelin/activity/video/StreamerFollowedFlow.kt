package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes on only StreamerFollowed events from the source flow and drops the rest; it ends when the
 * source ends.
 */
class StreamerFollowedFlow(private val upstream: Flow<Any?>) : Flow<AppEvent.StreamerFollowed> {

    override suspend fun collect(collector: FlowCollector<AppEvent.StreamerFollowed>) {
        // The filter wraps each subscriber's collector, so the upstream flow is collected once per
        // collect call. It hands on only StreamerFollowed values, so the cast holds.
        @Suppress("UNCHECKED_CAST")
        upstream.collect(
            StreamerFollowedFlowCollector(
                collector as FlowCollector<Any?>
            )
        )
    }
}
