package com.quamelin.quamelin.manager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterIsInstance

/**
 * App-wide event bus. Events are posted here and observers consume them filtered by type.
 */
object EventManager {
    /**
     * No replay, so an observer never receives events posted before it subscribed.
     */
    val events = MutableSharedFlow<Any>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    fun post(event: Any) {
        // DROP_OLDEST means tryEmit never fails; beyond 64 buffered events, the oldest is
        // discarded.
        events.tryEmit(event)
    }

    /**
     * Emits only the posted events of type [T].
     */
    inline fun <reified T : Any> observe(): Flow<T> = events.filterIsInstance<T>()
}
