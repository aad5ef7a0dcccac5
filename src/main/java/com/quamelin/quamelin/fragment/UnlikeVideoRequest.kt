/*
 * Builds a request body from the video's id under the key streamerVideoId and returns the API's
 * unlike response.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

suspend fun unlikeVideoRequest(video: VideoModel): BaseModel<Any> {
    val body = mapOf("streamerVideoId" to video.id)
    return RetrofitClient.apiService.unlikeVideo(body)
}
