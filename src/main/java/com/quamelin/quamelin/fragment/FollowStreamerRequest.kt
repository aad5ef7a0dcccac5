/*
 * Sends a follow request for the video's streamer and returns the server's wrapped reply.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

suspend fun followStreamerRequest(video: VideoModel): BaseModel<Any> {
    // streamerId must be non-null, because the !! throws before any request is made.
    return RetrofitClient.apiService
        .followStreamer(mapOf("streamerId" to video.streamerId!!))
}
