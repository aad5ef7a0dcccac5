package com.quamelin.quamelin.manager

/**
 * File-private; only code in this file can create or read it.
 */
private data class PendingPlay(
    val sounds: List<SoundTask>,
    val isRandom: Boolean,
    val isLooping: Boolean,
    val startTag: Any?,
)
