/*
 * Listens to player state and playing changes but reacts to neither.
 */
package com.quamelin.quamelin.fragment

import androidx.media3.common.Player

class PlaybackStateListener : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {}

    override fun onIsPlayingChanged(isPlaying: Boolean) {}
}
