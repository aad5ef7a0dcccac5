/*
 * Describes one video in the feed, along with its streamer and its like, follow and comment
 * figures. Moshi generates its adapter, and every field except id may be null.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoModel(
    val id: String,
    val title: String?,
    val detail: String?,
    val label: String?,
    val videoUrl: String?,
    val coverUrl: String?,
    val streamerId: String?,
    val streamerName: String?,
    val streamerAvatar: String?,
    val isFollow: Int?,
    val isLike: Int?,
    val likeCount: Int?,
    val commentCount: Int?,
    val command: String?,
)
