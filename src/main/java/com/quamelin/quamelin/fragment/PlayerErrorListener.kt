/*
 * On a playback error, clears the given player's play-when-ready flag so it stays paused, then
 * logs the error under the VideosFragment tag.
 */
package com.quamelin.quamelin.fragment

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlayerErrorListener(private val player: ExoPlayer) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        player.playWhenReady = false
        Log.e("VideosFragment", "Playback error", error)
    }
}
