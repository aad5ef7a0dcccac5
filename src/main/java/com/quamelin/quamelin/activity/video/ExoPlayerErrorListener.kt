/*
 * Pauses playback on any player error and logs the exception under the FilteredVideos tag.
 */
package com.quamelin.quamelin.activity.video

import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class ExoPlayerErrorListener(private val player: ExoPlayer) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        // Cleared so a later prepare does not restart playback on its own.
        player.playWhenReady = false
        Log.e("FilteredVideos", "Playback error", error)
    }
}
