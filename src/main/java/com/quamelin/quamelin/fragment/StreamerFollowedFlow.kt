/*
 * Wraps a flow so each collector receives only its streamer-followed events, filtered through
 * StreamerFollowedFilter.
 */
package com.quamelin.quamelin.fragment

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class StreamerFollowedFlow(private val flow: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        flow.collect(StreamerFollowedFilter(collector))
    }
}
