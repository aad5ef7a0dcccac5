/*
 * Spaces out grid items by giving each item offsets based only on its adapter position. It assumes
 * each item takes one span, so position % spanCount is the item's column. Each column gets a share
 * of the spacing, so every column loses the same width. includeEdge decides whether the outer
 * edges also get spacing.
 */
package com.quamelin.quamelin.view

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val context: Context,
    private val spanCount: Int,
    private val spacingDp: Int,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val spacingPx: Int by lazy {
        dpToPx(spacingDp)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view) // item position
        val column = position % spanCount // item column

        if (includeEdge) {
            // Example with spanCount 3 and 30 px spacing: left/right offsets are 30/10, 20/20 and
            // 10/30. Every column loses 40 px, and each inner gap is 10 + 20 = 30 px.
            outRect.left = spacingPx - column * spacingPx / spanCount // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacingPx / spanCount // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) { // top edge
                outRect.top = spacingPx
            }
            outRect.bottom = spacingPx // item bottom
        } else {
            // Example with the same numbers and no edge: offsets are 0/20, 10/10 and 20/0. Each
            // column loses 20 px, and inner gaps are still 30 px.
            outRect.left = column * spacingPx / spanCount // column * ((1f / spanCount) * spacing)
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount // spacing - (column + 1) * ((1f / spanCount) * spacing)
            // Only rows after the first get a top gap, and no bottom offset is set, so the first
            // and last rows sit flush.
            if (position >= spanCount) {
                outRect.top = spacingPx // item top
            }
        }
    }

    /**
     * Truncates instead of rounding. For example, 5 dp at density 2.75 is 13.75 and becomes 13 px.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }
}
