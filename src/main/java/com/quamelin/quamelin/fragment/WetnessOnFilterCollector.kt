/*
 * Forwards only SetUserDeviceWetnessOn events to the wrapped collector; every other value is
 * silently dropped.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class WetnessOnFilterCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {
    override suspend fun emit(value: Any) {
        if (value is AppEvent.SetUserDeviceWetnessOn) {
            collector.emit(value)
        }
    }
}
