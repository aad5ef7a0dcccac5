package com.quamelin.quamelin.activity.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamerUnfollowedFlow (private val unsafeTransform: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        // The filter wraps each subscriber's collector, so the upstream flow is collected once per
        // collect call.
        unsafeTransform.collect(
            StreamerUnfollowedFlowCollector(
                collector
            )
        )
    }
}
