/*
 * Checks the motion pipeline below the screen. It covers how MotionAnalyzer turns accelerometer
 * packets into peaks and strength levels, and when it takes thresholds from a server board model.
 * It also covers AccelCalibration's fit from pose readings, and how PreferencesManager stores and
 * validates sensor values. levelAfter drives an analyzer with synthetic packets at a chosen peak
 * rate while advancing Robolectric's clock, and returns the last level its listener saw. The
 * calibration tests compare corrected magnitudes against 1 g. The preference test also writes raw
 * stored text to check parsing.
 */
package com.quamelin.quamelin.home

import android.content.Context
import com.quamelin.quamelin.bluetooth.AccelCalibration
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV1
import com.quamelin.quamelin.bluetooth.MotionAnalyzer
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel.HIGH
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel.LOW
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel.MEDIUM
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel.NONE
import com.quamelin.quamelin.bluetooth.SensorReading
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.model.BluetoothBoardModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.abs

/** MotionAnalyzer's level mapping and thresholds, AccelCalibration's fit, PreferencesManager's sensor values. */
@RunWith(RobolectricTestRunner::class)
// Instrumented so that the analyzer's wall clock is Robolectric's, which idle() advances.
@Config(instrumentedPackages = ["com.quamelin.quamelin.bluetooth"])
class MotionRulesTest {
    /** The level reported after shaking at each (peaks a second, for ms) in turn; a rate of 0 rests. */
    private fun MotionAnalyzer.levelAfter(vararg waves: Pair<Float, Long>): MotionStrengthLevel {
        // Stays NONE if the listener never fires.
        var reported = NONE
        setOnStrengthLevelChangeListener(object : MotionAnalyzer.OnStrengthLevelChangeListener {
            override fun onStrengthLevelChanged(level: MotionStrengthLevel) {
                reported = level
            }
        })
        for ((perSecond, ms) in waves) {
            // A peak comes every other packet, so packets are 500 / rate ms apart: 2 a second
            // gives 250 ms, and 1.43 gives 349 ms after truncation. Rest uses 100 ms steps.
            val half = if (perSecond == 0f) 100L else (500f / perSecond).toLong()
            for (i in 0 until (ms / half).toInt()) {
                // Odd packets read 1.5 g on z and even ones 1 g, so each odd packet is a peak. At
                // rest every packet reads 1 g.
                processHexString(packet(0f, 0f, if (perSecond > 0f && i % 2 == 1) 1.5f else 1f))
                // The clock moves between packets, so the analyzer measures the rate in time, not
                // in packet count.
                idle(half)
            }
        }
        return reported
    }

    @Test
    fun peakRatesMapToLevelsAndTheGapsKeepTheLevelReported() {
        // v1 ranges: NONE up to 0.3, LOW 0.3-1.3, gap, MEDIUM 1.6-2.7, gap, HIGH from 3.0 a second.
        assertEquals(LOW, MotionAnalyzer().levelAfter(0.8f to 4000))
        assertEquals(MEDIUM, MotionAnalyzer().levelAfter(2f to 3000))
        assertEquals(HIGH, MotionAnalyzer().levelAfter(4f to 3000))
        // Rates in a gap change nothing, so whichever level came before holds: 1.43 lies between
        // LOW and MEDIUM, 2.85 between MEDIUM and HIGH.
        assertEquals(MEDIUM, MotionAnalyzer().levelAfter(2f to 3000, 1.43f to 4000))
        assertEquals(LOW, MotionAnalyzer().levelAfter(0.8f to 4000, 1.43f to 4000))
        assertEquals(HIGH, MotionAnalyzer().levelAfter(4f to 3000, 2.85f to 4000))
        // Without peaks for longer than the idle reset the level falls back to NONE.
        assertEquals(NONE, MotionAnalyzer().levelAfter(2f to 3000, 0f to 3000))
    }

    @Test
    fun serverThresholdsApplyOnlyWhenCompleteInRangeAndAscending() {
        // V1's ranges are the fallback whenever the server's detail is rejected.
        val defaults = BluetoothProtocolV1.sensorStrengthRanges
        // A complete, ascending set in which 1.43 lies in MEDIUM (1.0 to 2.0).
        val server = BluetoothBoardModel(noneMax = 0.2, lowMin = 0.2, lowMax = 1.0, mediumMin = 1.0, mediumMax = 2.0, highMin = 2.0)
        // Each rejected variant keeps the defaults: highMin missing, highMin of 150 far beyond the
        // range, and lowMax of 1.5 above mediumMin of 1.0, which breaks the order.
        val cases = listOf(
            server to MEDIUM,
            null to LOW,
            server.copy(highMin = null) to LOW,
            server.copy(highMin = 150.0) to LOW,
            server.copy(lowMax = 1.5) to LOW
        )
        for ((detail, expected) in cases) {
            val analyzer = MotionAnalyzer()
            analyzer.applyBluetoothBoardDetailFromServer(detail, defaults)
            // 1.43 a second: MEDIUM with the server's ranges, the LOW side of the defaults' gap.
            assertEquals("$detail", expected, analyzer.levelAfter(1.43f to 4000))
        }
    }

    @Test
    fun restAfterShakingReportsNoFurtherPeaks() {
        val analyzer = MotionAnalyzer()
        // The last shake's peak shows once the next, resting packet is in.
        analyzer.levelAfter(2f to 3000, 0f to 500)
        // Peaks are counted only from here, after the shaking and a short rest.
        var peaks = 0
        analyzer.setOnValidPeakListener(object : MotionAnalyzer.OnValidPeakListener {
            override fun onValidPeak(level: MotionStrengthLevel) {
                peaks++
            }
        })
        // Past the idle reset, while the shaking's peaks are still inside the 6 s window.
        analyzer.levelAfter(0f to 4000)
        assertEquals(0, peaks)
    }

    /**
     * Six axis-down readings with offsets. x reads 1.1 and -0.9, a bias of 0.1 on unit scale; y
     * reads 1.05 and -0.95, a bias of 0.05; z reads 0.97 and -1.03, a bias of -0.03.
     */
    private val poses = listOf(
        SensorReading(1.1f, 0.02f, 0f), SensorReading(-0.9f, 0.02f, 0f), SensorReading(0.1f, 1.05f, 0f),
        SensorReading(0.1f, -0.95f, 0f), SensorReading(0.1f, 0.02f, 0.97f), SensorReading(0.1f, 0.02f, -1.03f)
    )

    @Test
    fun aCalibrationNeedsSixConsistentPoses() {
        val calibration = AccelCalibration.fromDispersedPoseMedians(poses)!!
        // After the fit, every pose reads within 0.05 of 1 g.
        poses.forEach { assertTrue(abs(calibration.applyToReading(it).magnitude() - 1f) < 0.05f) }
        // Five poses are too few, and six identical ones give no spread, so both return null.
        assertNull(AccelCalibration.fromDispersedPoseMedians(poses.take(5)))
        assertNull(AccelCalibration.fromDispersedPoseMedians(List(6) { SensorReading(0f, 0f, 1f) }))
    }

    @Test
    fun aCrossCoupledSensorSeenInTenPosesIsFitAroundItsBias() {
        // 0.577 is close to 1/sqrt(3), so the four diagonal directions are near-unit, like the six
        // axes.
        val s = 0.577f
        val gravity = listOf(
            Triple(1f, 0f, 0f), Triple(-1f, 0f, 0f), Triple(0f, 1f, 0f), Triple(0f, -1f, 0f), Triple(0f, 0f, 1f),
            Triple(0f, 0f, -1f), Triple(s, s, s), Triple(-s, -s, s), Triple(s, -s, -s), Triple(-s, s, -s)
        )
        // Each reading is A g + (0.1, -0.06, 0) for a symmetric A with cross terms, which only the
        // ellipsoid fit matches.
        val readings = gravity.map { (x, y, z) ->
            SensorReading(1.1f * x + 0.19f * y + 0.1f, 0.19f * x + 0.9f * y + 0.1f * z - 0.06f, 0.1f * y + 1.05f * z)
        }
        // For gravity along x the reading is (1.2, 0.13, 0): 1.1 + 0.1, then 0.19 - 0.06. The fit
        // must undo both the cross term and the offset.
        val calibration = AccelCalibration.fromDispersedPoseMedians(readings)!!
        // The bias is recovered to within 0.001. z's bias is zero here, so only bx and by are
        // checked.
        assertEquals(0.1f, calibration.bx, 0.001f)
        assertEquals(-0.06f, calibration.by, 0.001f)
        readings.forEach { assertEquals(1f, calibration.applyToReading(it).magnitude(), 0.01f) }
    }

    @Test
    fun preferencesKeepACalibrationAndRejectBadValues() {
        // The manager is initialised with a context before any reads or writes.
        PreferencesManager.init(androidx.test.core.app.ApplicationProvider.getApplicationContext<Context>())
        val calibration = AccelCalibration(0.5f, -0.25f, 0f, 1.5f, 0f, 0f, 0f, 1.25f, 0f, 0f, 0f, 0.75f)
        // A round trip of a full 12-value calibration under one device id.
        PreferencesManager.setSensorAccelCalibration("cal1", calibration)
        assertEquals(calibration, PreferencesManager.getSensorAccelCalibration("cal1"))
        PreferencesManager.setSensorMotionMagnitudeBaseline("cal1", 1.2f)
        assertEquals(1.2f, PreferencesManager.getSensorMotionMagnitudeBaseline("cal1"))
        // Each of these values reads back as null, and the earlier 1.2 no longer reads back
        // either.
        for (bad in listOf(0.6f, 1.6f, Float.NaN)) {
            PreferencesManager.setSensorMotionMagnitudeBaseline("cal1", bad)
            assertNull("$bad", PreferencesManager.getSensorMotionMagnitudeBaseline("cal1"))
        }
        // The stored text as PreferencesManager keeps it, written by hand.
        val prefs = PreferencesManager::class.java.getDeclaredField("prefs").apply { isAccessible = true }
            .get(PreferencesManager) as android.content.SharedPreferences
        // Raw stored text under the manager's private prefs field: a non-number and a five-value
        // list both read back as null.
        for (packed in listOf("1,2,x,4,5,6", "1,2,3,4,5")) {
            prefs.edit().putString("SensorAccelCalib_cal2", packed).commit()
            assertNull(packed, PreferencesManager.getSensorAccelCalibration("cal2"))
        }
        // Six numbers are read as the diagonal form, equal to fromDiagonal of the same six numbers
        // in order.
        prefs.edit().putString("SensorAccelCalib_cal2", "0.1,0.2,0.3,2,2,2").commit()
        assertEquals(AccelCalibration.fromDiagonal(0.1f, 0.2f, 0.3f, 2f, 2f, 2f), PreferencesManager.getSensorAccelCalibration("cal2"))
    }
}
