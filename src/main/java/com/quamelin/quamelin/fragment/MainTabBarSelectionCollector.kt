/*
 * Handles tab-selection events. The first time tab index 1 is chosen, it marks the fragment as
 * shown and starts the first video once the view runs its queued work.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class MainTabBarSelectionCollector(
    private val fragment: VideosFragment
) : FlowCollector<AppEvent.MainTabBarSelectionChanged> {
    override suspend fun emit(value: AppEvent.MainTabBarSelectionChanged) {
            if (value.index == 1) {
                // 用户选择了视频Tab
                if (!fragment.isFragmentFirstVisible) {
                    // Set before posting, so later selections of the same tab never restart
                    // playback.
                    fragment.isFragmentFirstVisible = true
                    // 首次显示视频页，开始播放第一个视频
                    fragment.view?.post {
                        // Guards an empty list, for example before any page has loaded.
                        if (fragment._videos.isNotEmpty()) {
                            fragment.playVideoAt(0)
                        }
                    }
                }
            }
    }
}
