/*
 * Holds one sound file as its folder path, base name and extension.
 */
package com.quamelin.quamelin.manager

data class SoundTask(val charName: String, val name: String, val ext: String)
