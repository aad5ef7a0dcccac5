/*
 * Maps a motion strength level to one sub-folder of the chosen sound and hands those files to the
 * shared play queue, or stops playback. It keeps only the application context, which init stores;
 * until init has run, playStrength does nothing.
 */
package com.quamelin.quamelin.manager

import android.content.Context
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel

/**
 * Plays the chosen sound (PreferencesManager.recentSoundId) through the queue in PendingPlay.kt.
 * init must run first, which ZtoyApplication does.
 */
object SoundManager {
    private var appContext: Context? = null

    fun init(context: Context) {
        // Storing the application context instead of the passed one keeps a short-lived Activity
        // from being held by this object.
        appContext = context.applicationContext
    }

    /**
     * Plays the chosen sound's gentle (LOW), normal (MEDIUM) or strong (HIGH) files in random
     * order, once. A call for the level that is still playing changes nothing; NONE, no chosen
     * sound or an empty folder stops playback.
     */
    fun playStrength(level: MotionStrengthLevel) {
        val context = appContext ?: return
        // NONE maps to null, which is handled below as a stop.
        val folder = when (level) {
            MotionStrengthLevel.LOW -> "gentle"
            MotionStrengthLevel.MEDIUM -> "normal"
            MotionStrengthLevel.HIGH -> "strong"
            MotionStrengthLevel.NONE -> null
        }
        val soundId = PreferencesManager.recentSoundId
        // This check comes before the playingTag check, so NONE or a missing sound always stops
        // playback, even when nothing is playing.
        if (folder == null || soundId.isEmpty()) return stop()
        if (playingTag == level) return
        // For soundId "abc" and HIGH, only entries whose first part is exactly "abc/strong" are
        // kept. If none match, an empty list is passed on.
        val tasks = SoundStorageManager.listLocalSoundTasks(context, soundId)
            .filter { it.first == "$soundId/$folder" }
            .map { (charName, name, ext) -> SoundTask(charName, name, ext) }
        playSoundTasks(context, tasks, isRandom = true, isLooping = false, startTag = level)
    }

    fun stop() {
        // The shared queue owns playback state, so stopping goes through it.
        stopSoundTasks()
    }
}
