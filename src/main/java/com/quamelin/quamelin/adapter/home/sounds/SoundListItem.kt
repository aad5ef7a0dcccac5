/*
 * Defines the two row kinds a sound list can hold: a selectable "no sound" entry, and a sound
 * entry carrying its selection, download, version, progress and demo-playback state.
 */
package com.quamelin.quamelin.adapter.home.sounds

import com.quamelin.quamelin.model.SoundModel

sealed class SoundListItem {
    data class NoSound(val isSelected: Boolean = false) : SoundListItem()
    data class Item(
        val sound: SoundModel,
        val isDownloaded: Boolean,
        val localVersion: Int,
        val isSelected: Boolean,
        val isDownloading: Boolean,
        val progress: Int,
        val isDemoPlaying: Boolean = false
    ) : SoundListItem()
}
