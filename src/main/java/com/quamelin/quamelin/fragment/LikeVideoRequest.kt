/*
 * Likes one video through the shared API service, sending only its id, and returns the response
 * unchanged.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

suspend fun likeVideoRequest(video: VideoModel): BaseModel<Any> {
    val body = mapOf("streamerVideoId" to video.id)
    return RetrofitClient.apiService.likeVideo(body)
}
