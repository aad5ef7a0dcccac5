/*
 * Wraps a collector so that only AppEvent.VideoUnliked values reach it; every other emitted value
 * is silently dropped.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

internal class UnlikedEventFilterCollector<T>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is AppEvent.VideoUnliked) {
            collector.emit(value)
        }
    }
}
