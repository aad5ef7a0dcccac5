/*
 * Narrows an untyped event flow to tab-selection events. Each collect subscribes upstream with a
 * fresh filter wrapping that caller's collector.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MainTabBarSelectionFlow(
    private val upstream: Flow<Any?>
) : Flow<AppEvent.MainTabBarSelectionChanged> {

    override suspend fun collect(collector: FlowCollector<AppEvent.MainTabBarSelectionChanged>) {
        upstream.collect(MainTabBarSelectionFilter(collector))
    }
}
