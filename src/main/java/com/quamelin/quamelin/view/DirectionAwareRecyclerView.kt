/*
 * A RecyclerView that refuses to take over a gesture from its children once the gesture turns
 * mostly horizontal. The DOWN event stores the start point that each MOVE is measured against.
 * Every other case falls through to the normal RecyclerView interception.
 */
package com.quamelin.quamelin.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class DirectionAwareRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var startX = 0f
    private var startY = 0f
    /**
     * The distances come straight from MotionEvent, so this threshold is 10 pixels, not 10 dp.
     */
    private val minSwipeDistance = 10 // 可根据需要调整

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = e.x
                startY = e.y
                // 不拦截DOWN事件，让RecyclerView有机会处理
                return super.onInterceptTouchEvent(e)
            }

            MotionEvent.ACTION_MOVE -> {
                // Distances run from the DOWN point, not from the previous MOVE. For example, a
                // drift of 15 px right and 4 px down returns false below.
                val deltaX = Math.abs(e.x - startX)
                val deltaY = Math.abs(e.y - startY)

                // 如果水平移动距离大于垂直移动距离，则认为是水平滑动，不拦截
                if (deltaX > deltaY && deltaX > minSwipeDistance) {
                    // 不拦截水平滑动，让上层容器处理
                    return false
                }
            }
        }

        // 处理其他事件
        return super.onInterceptTouchEvent(e)
    }
}
