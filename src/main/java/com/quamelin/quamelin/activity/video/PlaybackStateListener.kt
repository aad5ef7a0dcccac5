/*
 * Player listener whose playing and playback-state callbacks both do nothing when invoked.
 */
package com.quamelin.quamelin.activity.video

import androidx.media3.common.Player

class PlaybackStateListener : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {}
    override fun onPlaybackStateChanged(playbackState: Int) {}
}
