/*
 * Forwards only MainTabBarSelectionChanged values from an untyped stream to a typed collector and
 * drops every other value, null included.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class MainTabBarSelectionFilter(
    private val collector: FlowCollector<AppEvent.MainTabBarSelectionChanged>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is AppEvent.MainTabBarSelectionChanged) {
            collector.emit(value)
        }
    }
}
