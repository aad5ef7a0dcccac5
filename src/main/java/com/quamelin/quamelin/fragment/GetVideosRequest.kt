/*
 * Fetches one page of videos, with the fragment's page size as the page length.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.RetrofitClient

/**
 * Declared on VideosFragment only to read its _pageSize; pageIndex is passed through unchanged.
 */
suspend fun VideosFragment.getVideosRequest(pageIndex: Int): BaseModel<List<VideoModel>> {
    return RetrofitClient.apiService.getVideos(pageIndex, _pageSize)
}
