/*
 * Describes one sound entry decoded from JSON; the generated adapter rejects a missing or null
 * value for every field except demoUrl.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SoundModel(
    val id: String,
    @Json(name = "displayName")
    val displayName: String,
    val version: Int,
    @Json(name = "sourceUrl")
    val sourceUrl: String,
    @Json(name = "demoUrl")
    val demoUrl: String?
)
