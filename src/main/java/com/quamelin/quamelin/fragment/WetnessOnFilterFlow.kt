/*
 * A flow that, on collection, wraps the downstream collector in WetnessOnFilterCollector, so only
 * wetness events pass through.
 */
package com.quamelin.quamelin.fragment

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WetnessOnFilterFlow(private val upstream: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(WetnessOnFilterCollector(collector))
    }
}
