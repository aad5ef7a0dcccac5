/*
 * Sends a like for one video to the API, keyed by its id under streamerVideoId, and returns the
 * server's response.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

suspend fun likeVideoRequest(video: VideoModel): BaseModel<Any> {
    return RetrofitClient.apiService.likeVideo(
        mapOf("streamerVideoId" to video.id)
    )
}
