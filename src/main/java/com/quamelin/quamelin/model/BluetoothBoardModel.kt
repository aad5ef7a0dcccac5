/*
 * Holds board tuning values decoded from JSON; every field is nullable and defaults to null, so
 * absent keys decode as null.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

/**
 * The low and medium bands each have a minimum and a maximum, while none has only a maximum and
 * high has only a minimum.
 */
@JsonClass(generateAdapter = true)
data class BluetoothBoardModel(
    val version: String? = null,
    val deadZone: Double? = null,
    val minPeakIntervalMs: Double? = null,
    val calcIntervalMs: Double? = null,
    val idleResetMs: Double? = null,
    val noneMax: Double? = null,
    val lowMin: Double? = null,
    val lowMax: Double? = null,
    val mediumMin: Double? = null,
    val mediumMax: Double? = null,
    val highMin: Double? = null
)
