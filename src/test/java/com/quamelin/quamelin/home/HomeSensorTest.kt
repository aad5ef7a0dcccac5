/*
 * Runs the home screen against a connected V3 toy and feeds it accelerometer packets. It checks
 * everything motion drives: which strength level is posted, how the auto gear switches programs,
 * which sound folder plays, the six-pose calibration dialog, and the lubricant programs. Each test
 * starts from homeSetUp and a toy connected through connectedHome. The assertions read the toy's
 * writes and the posted events. Writes are compared as hex strings taken from the V3 command
 * table, so the expectations follow that table's values.
 */
package com.quamelin.quamelin.home

import android.widget.CompoundButton
import com.quamelin.quamelin.R
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV3
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel
import com.quamelin.quamelin.bluetooth.SensorReading
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.manager.SoundStorageManager
import com.quamelin.quamelin.manager.playingTag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Motion level, auto gear, voice, calibration and lubricant, with sensor packets the test makes. */
@RunWith(RobolectricTestRunner::class)
// Instrumented so that MotionAnalyzer's wall clock is Robolectric's, which the toy's packets advance.
@Config(instrumentedPackages = ["com.quamelin.quamelin.bluetooth"])
class HomeSensorTest {
    /**
     * V3's command table by name, used to spell the expected writes.
     */
    private val v3 = BluetoothProtocolV3.commands
    /**
     * The stop sequence in the order the toy receives it. The same four writes end the auto gear
     * when motion stops.
     */
    private val off = listOf(v3["pump2Off"], v3["valve2Off"], v3["pump1Off"], v3["valve1Off"])

    @Before
    fun setUp() = homeSetUp()

    @Test
    fun sensorPacketsGiveTheLevelByTheServersThresholds() {
        val (_, toy) = connectedHome("V3-DRIPANA-60-A")
        // Connecting sends only the sensorOn command, before any motion.
        assertEquals(listOf(v3["sensorOn"]), toy.written)
        // The list is read after the shake, so it collects the events the shake posts.
        val events = postedEvents()
        // 3.07 peaks a second: HIGH by the protocol's ranges, below the server's highMin of 3.1.
        toy.shake(3.05f, 4000)
        assertTrue(events.contains(AppEvent.MotionStrengthLevelChanged(MotionStrengthLevel.MEDIUM)))
        assertFalse(events.contains(AppEvent.MotionStrengthLevelChanged(MotionStrengthLevel.HIGH)))
    }

    @Test
    fun theAutoGearFollowsTheLevelThatHoldsAtStartAndItsChanges() {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        // The level is already MEDIUM when Start is clicked, so the auto gear must pick the level
        // that holds at start rather than wait for a change.
        toy.shake(2f, 4000) // MEDIUM, reported once before Start
        val medium = toy.writesDuring(2000) { home.click(R.id.launch_button) }
        // The medium program's writes include turning on pump 1 and valve 1.
        assertTrue(medium.containsAll(listOf(v3["pump1On"], v3["valve1On"])))
        // Resting drops the level, and the auto gear answers with the full stop sequence as its
        // last four writes.
        val rest = toy.writesDuring(3000) { toy.shake(0f, 4000) }
        assertEquals(off, rest.takeLast(4))
    }

    @Test
    fun peaksPlayTheChosenSoundsFolderUntilTheToyStops() {
        // The sound is chosen by id. Its folder under the sound root holds one subfolder per
        // level.
        PreferencesManager.recentSoundId = "rain"
        val root = SoundStorageManager.getSoundRootDir(app, "rain")
        listOf("gentle", "normal", "strong").forEach {
            // Each level folder gets one file, registered with ShadowMediaPlayer as media info for
            // that path: 60000 ms long with no preparation delay, so it can be prepared and
            // played.
            val file = File(root, "$it/a.wav").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(64)) }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))
        }
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        (home.view(R.id.sound_switch) as CompoundButton).isChecked = true
        home.click(R.id.launch_button)
        toy.shake(2f, 3000)
        // Shaking at two peaks a second plays from the medium folder, which playingTag reports.
        assertEquals(MotionStrengthLevel.MEDIUM, playingTag)
        home.click(R.id.launch_button)
        // Stopping the toy also stops the sound and clears the tag.
        assertNull(playingTag)
    }

    private val poses = listOf(
        SensorReading(1.1f, 0.02f, 0f), SensorReading(-0.9f, 0.02f, 0f), SensorReading(0.1f, 1.05f, 0f),
        SensorReading(0.1f, -0.95f, 0f), SensorReading(0.1f, 0.02f, 0.97f), SensorReading(0.1f, 0.02f, -1.03f)
    )

    /** Places the toy in each pose: a tap, the pose's packets, a tap. */
    private fun calibrate(poses: List<SensorReading>) {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        home.click(R.id.calibrate_sensor_view)
        // The dialog's Next button, found by its text. The same button starts and finishes each
        // pose.
        val button = ShadowDialog.getLatestDialog().window!!.decorView.withText(app.getString(R.string.home_sensorCalibrationNext))!!
        for ((i, pose) in poses.withIndex()) {
            button.performClick()
            // The first pose gets only three packets, so its finishing tap is refused for too few
            // samples. Ten packets per pose are accepted.
            repeat(if (i == 0) 3 else 10) { toy.send(packet(pose.x, pose.y, pose.z)) }
            button.performClick()
            if (i == 0) {
                assertEquals(app.getString(R.string.home_calibrationNeedMoreSamples), ShadowToast.getTextOfLatestToast())
                // Seven more bring the first pose to ten, and the repeated tap then finishes it.
                repeat(7) { toy.send(packet(pose.x, pose.y, pose.z)) }
                button.performClick()
            }
            // Lets the dialog move on before the next pose's first tap.
            idle()
        }
        // A final second of looper time for the calibration to be computed and its result stored
        // or reported before the assertions.
        idle(1000)
    }

    @Test
    fun sixPosesCalibrateTheToysSensor() {
        calibrate(poses)
        // Both values are stored under the toy's device id.
        val id = PreferencesManager.recentUserDevice!!.id
        assertNotNull(PreferencesManager.getSensorAccelCalibration(id))
        assertNotNull(PreferencesManager.getSensorMotionMagnitudeBaseline(id))
    }

    @Test
    fun inconsistentPosesFailTheCalibration() {
        // Six copies of the z-up pose give no spread across the axes, so nothing can be fit.
        calibrate(List(6) { poses[4] })
        assertEquals(app.getString(R.string.home_calibrationComputationFailed), ShadowToast.getTextOfLatestToast())
        // A failed calibration leaves nothing stored for the toy.
        assertNull(PreferencesManager.getSensorAccelCalibration(PreferencesManager.recentUserDevice!!.id))
    }

    @Test
    fun lubricantNeedsTheToyStoppedThenRunsOnAndOff() {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        // Adding lubricant while the toy runs is refused with a toast.
        home.click(R.id.launch_button)
        home.click(R.id.add_lubricant_view)
        assertEquals(app.getString(R.string.home_addLubricantNeedStopDevice), ShadowToast.getTextOfLatestToast())
        // Stops first, with 5 s for the stop sequence to finish so its writes stay out of the next
        // window.
        toy.writesDuring(5000) { home.click(R.id.launch_button) }
        val on = toy.writesDuring(1000) { home.click(R.id.add_lubricant_view) }
        // The lubricant program turns pump 1 and both valves off before turning pump 2 on.
        assertEquals(listOf(v3["pump1Off"], v3["valve1Off"], v3["valve2Off"], v3["pump2On"]), on)
        val button = ShadowDialog.getLatestDialog().window!!.decorView.withText(app.getString(R.string.home_addLubricantStopAdding))!!
        // Stop adding repeats the same shutdown but turns pump 2 off instead of on, all within 12
        // s of the tap.
        assertEquals(listOf(v3["pump1Off"], v3["valve1Off"], v3["valve2Off"], v3["pump2Off"]), toy.writesDuring(12_000) { button.performClick() })
    }

    @Test
    fun aProtocolWithoutLubricantProgramsSendsNothing() {
        // ANS-1 falls back to V1, which has no lubricant program, so the tap writes nothing in 12
        // s.
        val (home, toy) = connectedHome("ANS-1")
        assertEquals(emptyList<String>(), toy.writesDuring(12_000) { home.click(R.id.add_lubricant_view) })
    }
}
