/*
 * Fetches one page of a streamer's videos from the API service.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.StreamerVideoModel
import com.quamelin.quamelin.network.RetrofitClient

/**
 * Only pageIndex comes from the caller; the activity supplies the page size and streamer id.
 */
suspend fun requestStreamerVideos(pageIndex: Int, activity: StreamerVideosActivity): BaseModel<List<StreamerVideoModel>> =
    RetrofitClient.apiService.getStreamerVideos(pageIndex, activity._pageSize, activity.streamerId)
