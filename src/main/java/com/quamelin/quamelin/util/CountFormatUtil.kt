/*
 * Formats counts for display. Values under 10,000 are shown as-is, and larger ones in thousands,
 * for example 12,345 gives 12345/100 = 123.45, floored to 123, then 12.3, so "12.3K".
 */
package com.quamelin.quamelin.util

import kotlin.math.floor

object CountFormatUtil {

    @JvmStatic
    fun formatCount(count: Int): String = formatCount(count.toLong())

    @JvmStatic
    fun formatCount(count: Long): String {
        if (count < 10_000L) {
            return count.toString()
        }

        // Thousands, truncated (not rounded) to one decimal place
        val value = floor(count / 100.0) / 10.0
        return String.format("%.1fK", value)
    }
}
