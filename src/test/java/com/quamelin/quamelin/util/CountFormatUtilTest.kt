/*
 * Checks formatCount with the default locale set to US and restored afterwards: counts below ten
 * thousand print plain, negatives included, and from ten thousand up they show thousands to one
 * decimal, cut rather than rounded, so 12,399 gives 12.3K.
 */
package com.quamelin.quamelin.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class CountFormatUtilTest {

    @Test
    fun countsBelowTenThousandStayPlainAndLargerOnesTruncateToTenthsOfThousands() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            assertEquals("9999", CountFormatUtil.formatCount(9_999))
            assertEquals("-20000", CountFormatUtil.formatCount(-20_000))
            assertEquals("10.0K", CountFormatUtil.formatCount(10_000))
            assertEquals("12.3K", CountFormatUtil.formatCount(12_399))
            assertEquals("3000000.0K", CountFormatUtil.formatCount(3_000_000_000L))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
