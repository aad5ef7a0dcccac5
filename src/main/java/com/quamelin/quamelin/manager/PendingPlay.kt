package com.quamelin.quamelin.manager

import android.content.Context
import android.media.MediaPlayer
import java.io.File

/**
 * File-private; only code in this file can create or read it.
 */
private data class PendingPlay(
    val sounds: List<SoundTask>,
    val isRandom: Boolean,
    val isLooping: Boolean,
    val startTag: Any?,
)

private var current: PendingPlay? = null
private var order: List<SoundTask> = emptyList()
private var position = 0
private var player: MediaPlayer? = null

/** The tag of the queue that is playing, or null when nothing plays. */
internal val playingTag: Any? get() = current?.startTag

/**
 * Replaces whatever plays with [sounds], each a file under SoundStorageManager.getSoundsDir as
 * "charName/name.ext". A random queue is shuffled on every pass; a looping one starts over at its
 * end, the other stops there.
 */
internal fun playSoundTasks(context: Context, sounds: List<SoundTask>, isRandom: Boolean, isLooping: Boolean, startTag: Any?) {
    stopSoundTasks()
    if (sounds.isEmpty()) return
    val pending = PendingPlay(sounds, isRandom, isLooping, startTag)
    current = pending
    order = if (isRandom) sounds.shuffled() else sounds
    position = 0
    playNext(context.applicationContext, pending)
}

internal fun stopSoundTasks() {
    current = null
    player?.release()
    player = null
}

private fun playNext(context: Context, pending: PendingPlay) {
    // A queue that was stopped or replaced meanwhile plays no further.
    if (current !== pending) return
    player?.release()
    player = null
    if (position >= order.size) {
        if (!pending.isLooping) {
            current = null
            return
        }
        order = if (pending.isRandom) pending.sounds.shuffled() else pending.sounds
        position = 0
    }
    val task = order[position++]
    val file = File(SoundStorageManager.getSoundsDir(context), "${task.charName}/${task.name}.${task.ext}")
    val mp = MediaPlayer()
    player = mp
    mp.setOnPreparedListener { it.start() }
    mp.setOnCompletionListener { playNext(context, pending) }
    mp.setOnErrorListener { _, _, _ -> playNext(context, pending); true }
    try {
        mp.setDataSource(file.absolutePath)
        mp.prepareAsync()
    } catch (e: Exception) {
        // A file that can't be opened ends the queue, so a looping one can't spin on it.
        e.printStackTrace()
        stopSoundTasks()
    }
}
