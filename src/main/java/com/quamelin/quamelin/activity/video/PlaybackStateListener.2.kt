package com.quamelin.quamelin.activity.video

import androidx.media3.common.Player

/**
 * Both callbacks are empty, so registering this listener changes nothing.
 */
class PlaybackStateListener : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {}
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
}
