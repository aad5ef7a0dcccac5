@file:JvmName("VideosAdapterKt")

package com.quamelin.quamelin.adapter.videos

import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * 关注按钮放大淡出动画：结束后复位按钮并调 [onEnd]
 */
internal fun playFollowBurst(followBtn: View, onEnd: () -> Unit) {
    followBtn.animate()
        .scaleX(1.3f)
        .scaleY(1.3f)
        .alpha(0f)
        .setDuration(250)
        .setInterpolator(DecelerateInterpolator())
        .withEndAction {
            // Reset scale and alpha so the button shows at normal size if it is made visible
            // again; onEnd runs only after this reset.
            followBtn.scaleX = 1f
            followBtn.scaleY = 1f
            followBtn.alpha = 1f
            onEnd()
        }
        .start()
}

// ============================================================================
// 点赞爆发动画
// ============================================================================

/**
 * 播放点赞爆发效果
 */
internal fun playLikeBurst(burstView: View) {
    // bringToFront plus an 8dp elevation (converted to px) keep the burst drawn above sibling
    // views; the hardware layer keeps the scale and alpha animation smooth.
    burstView.bringToFront()
    burstView.elevation = 8f * burstView.resources.displayMetrics.density
    burstView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    burstView.visibility = View.VISIBLE
    burstView.scaleX = 0.3f
    burstView.scaleY = 0.3f
    burstView.alpha = 1.0f
    burstView.animate()
        .scaleX(2.0f)
        .scaleY(2.0f)
        .alpha(0f)
        .setDuration(500)
        .setInterpolator(DecelerateInterpolator())
        .withEndAction {
            // Undo every change made before the animation, leaving the view hidden and in its
            // starting state for the next burst.
            burstView.visibility = View.GONE
            burstView.scaleX = 1.0f
            burstView.scaleY = 1.0f
            burstView.alpha = 1.0f
            burstView.elevation = 0f
            burstView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        .start()
}
