/*
 * Stops playback when the player reports an error and logs the failure under the StreamerVideos
 * tag.
 */
package com.quamelin.quamelin.activity.video

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerErrorListener (private val player: ExoPlayer) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Clearing playWhenReady means the player will not start playing again by itself until it
        // is set back to true.
        player.playWhenReady = false
        Log.e("StreamerVideos", "Playback error", error)
    }
}
