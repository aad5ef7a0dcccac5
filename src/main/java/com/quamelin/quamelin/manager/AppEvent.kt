/*
 * Declares the event types posted to EventManager. The interface is sealed, so the set of event
 * classes is closed. Each one is a data class, so two events with equal fields compare equal.
 */
package com.quamelin.quamelin.manager

import com.quamelin.quamelin.bluetooth.MotionStrengthLevel

/**
 * App-wide events. Posted to [EventManager] and consumed by whichever components observe them.
 */
sealed interface AppEvent {
    data class StreamerFollowed(val streamerId: String) : AppEvent
    data class StreamerUnfollowed(val streamerId: String) : AppEvent
    data class VideoLiked(val videoId: String) : AppEvent
    data class VideoUnliked(val videoId: String) : AppEvent
    data class UserDeviceDisconnected(val default: Boolean = true) : AppEvent
    data class SetUserDeviceSuction(val deviceSuction: String) : AppEvent
    data class SetUserDeviceWetnessOn(val wetnessOn: Boolean) : AppEvent
    data class MotionStrengthLevelChanged(val level: MotionStrengthLevel) : AppEvent
    /**
     * Constructed without arguments, this event carries index 0.
     */
    data class MainTabBarSelectionChanged(val index: Int = 0) : AppEvent
}
