/*
 * Sends a follow request for the video's streamer; streamerId must be non-null or the call throws
 * before anything is sent.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

internal suspend fun followStreamerRequest(video: VideoModel): BaseModel<Any> =
    RetrofitClient.apiService.followStreamer(mapOf("streamerId" to video.streamerId!!))
