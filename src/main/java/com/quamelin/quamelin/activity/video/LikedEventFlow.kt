/*
 * Views a mixed-value flow as one yielding only AppEvent.VideoLiked items, filtering again on each
 * collect.
 */
package com.quamelin.quamelin.activity.video

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LikedEventFlow(private val flow: Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(LikedEventFilterCollector(collector))
    }
}
