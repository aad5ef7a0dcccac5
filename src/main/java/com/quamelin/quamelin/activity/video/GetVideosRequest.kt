/*
 * Fetches one page of videos, optionally filtered by label, using the activity's _pageSize.
 */
package com.quamelin.quamelin.activity.video

import com.quamelin.quamelin.network.RetrofitClient

internal suspend fun FilteredVideosActivity.getVideosRequest(
    pageIndex: Int,
    label: String?
) = RetrofitClient.apiService.getVideos(
    pageIndex,
    _pageSize,
    label
)
