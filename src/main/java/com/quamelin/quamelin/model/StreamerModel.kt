/*
 * Holds one streamer profile decoded from JSON, with id as its only required field.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

/**
 * A missing id makes decoding fail, while absent nullable keys decode as null.
 */
@JsonClass(generateAdapter = true)
data class StreamerModel(
    val id: String,
    val name: String?,
    val age: Int?,
    val avatar: String?,
    val detail: String?,
    val fanCount: Int?,
    val likeCount: Int?,
    val connectionCount: Int?,
    val isFollow: Boolean?,
    val score: Double?,
    val unitCoin: Double?,
    val evaluationCount: Int?,
    val webUrl: String?
)
