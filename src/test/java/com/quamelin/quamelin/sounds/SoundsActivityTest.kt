/*
 * Drives SoundsActivity against StubBackend: row states, download progress, refused archives, demo
 * playback, choosing a sound and the screen's result, plus SoundManager playing the chosen folder.
 * setUp resets StubBackend and the preferences that outlive each test, gives every media file a
 * one-minute length, and collects every MediaPlayer the app creates. open waits for five rows,
 * where positions 1 to 3 are rain, whisper and bells as the tests use them. until steps the main
 * looper 16 ms per check, so posted replies and layout passes run while it waits.
 */
package com.quamelin.quamelin.sounds

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.home.SoundsActivity
import com.quamelin.quamelin.bluetooth.MotionStrengthLevel
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.manager.SoundManager
import com.quamelin.quamelin.manager.SoundStorageManager
import com.quamelin.stubs.StubBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SoundsActivityTest {
    private lateinit var controller: ActivityController<SoundsActivity>
    private val activity get() = controller.get()
    /**
     * Shadows of every MediaPlayer created since setUp, in creation order; tests clear it before
     * counting players.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
        // PreferencesManager keeps the first test's preferences for the whole run.
        PreferencesManager.recentSoundId = ""
        // Removes the local record of each sound the tests download, so no test inherits another's
        // download.
        listOf("rain", "whisper", "bells").forEach(PreferencesManager::removeLocalSound)
        // Every file "plays" for a minute of the looper's clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
    }

    private fun open() {
        controller = Robolectric.buildActivity(SoundsActivity::class.java).setup()
        // The !! requires the adapter to be attached by the time the condition is first checked.
        until { rows().adapter!!.itemCount == 5 } // no sound + 3 sounds + footer
    }

    // Moves the looper's clock too, so that layout passes run; 60 s for a busy machine.
    private fun until(condition: () -> Boolean) =
        StubBackend.waitFor(60_000) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS); condition() }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.sounds_recycler_view)

    // Idling runs the looper's layout pass; without it only a layout by hand rebinds the rows.
    private fun row(pos: Int, idle: Boolean = true) = rows().also {
        // measure(0, 0) passes UNSPECIFIED specs, and the 1080 by 3000 layout box is large enough
        // to bind the first rows without running the looper.
        if (idle) shadowOf(Looper.getMainLooper()).idle() else { it.measure(0, 0); it.layout(0, 0, 1080, 3000) }
    }.findViewHolderForAdapterPosition(pos)!!.itemView

    private fun button(pos: Int) = row(pos).findViewById<Button>(R.id.download_button)

    private fun download(pos: Int, id: String) {
        button(pos).performClick()
        // The wait ends on any label other than the downloading one, success or failure, so the
        // bad-archive test uses it too; the check after it holds there only because the old sound
        // stays on disk.
        until { !button(pos).text.contentEquals(activity.getString(R.string.sounds_downloading)) }
        assertTrue(SoundStorageManager.isSoundDownloaded(activity, id))
    }

    @Test
    fun listShowsStatesAndDropsAChosenSoundTheServerNoLongerHas() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The sound "gone" is on disk and chosen, but the server's list lacks it, so opening must
        // clear the choice and delete its folder.
        File(SoundStorageManager.getSoundRootDir(app, "gone"), "gentle").mkdirs()
        PreferencesManager.recentSoundId = "gone"
        listOf("gentle", "normal", "strong").forEach { File(SoundStorageManager.getSoundRootDir(app, "bells"), it).mkdirs() }
        // Bells has all three folders and local version 1, while the server is a version ahead.
        PreferencesManager.setLocalSoundVersion("bells", 1)
        open()
        assertEquals("", PreferencesManager.recentSoundId)
        assertFalse(SoundStorageManager.getSoundRootDir(app, "gone").exists())
        assertEquals(activity.getString(R.string.sounds_download), button(1).text)
        assertEquals(activity.getString(R.string.sounds_update), button(3).text) // bells: 1 < 2
    }

    @Test
    fun downloadShowsProgressThenStoresTheVersion() {
        open()
        button(1).performClick()
        // The reply waits on the looper, so a layout by hand shows the row as it starts.
        val starting = row(1, idle = false)
        assertEquals(activity.getString(R.string.sounds_downloading), starting.findViewById<Button>(R.id.download_button).text)
        assertEquals(View.VISIBLE, starting.findViewById<View>(R.id.download_progress_bar).visibility)
        download(1, "rain")
        assertEquals(activity.getString(R.string.sounds_downloaded), button(1).text)
        assertFalse(button(1).isEnabled)
        // Version 1 is what StubBackend serves for rain until setSoundVersion raises it.
        assertEquals(1, PreferencesManager.getLocalSoundVersion("rain"))
    }

    @Test
    fun badArchiveIsRefusedAndKeepsTheOldSound() {
        open()
        download(1, "rain")
        // Raising the server to version 2 makes the reopened list offer an update and the download
        // fetch rain-v2.zip.
        StubBackend.setSoundVersion("rain", 2)
        // A real zip whose top folder lacks strong/, then bytes that are no zip at all.
        val noStrong = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip -> listOf("gentle", "normal").forEach { zip.putNextEntry(ZipEntry("rain/$it/a.wav")); zip.write(1) } }
        }.toByteArray()
        // Opened again so the list reloads and picks up version 2.
        open()
        assertEquals(activity.getString(R.string.sounds_update), button(1).text)
        for (bad in listOf(noStrong, "not a zip".toByteArray())) {
            StubBackend.putFile("/files/sounds/rain-v2.zip", bad)
            // Cleared so that the latest toast checked below comes from this attempt only.
            ShadowToast.reset()
            download(1, "rain")
            assertEquals(activity.getString(R.string.sounds_fileError), ShadowToast.getTextOfLatestToast())
            assertEquals(1, PreferencesManager.getLocalSoundVersion("rain"))
            // strong1.wav comes from the version 1 archive, so its presence shows the refused
            // download kept the old files.
            assertTrue(File(SoundStorageManager.getSoundRootDir(activity, "rain"), "strong/strong1.wav").exists())
        }
    }

    @Test
    fun demoPlaysStopsOnTapAndIsFetchedOncePerVersion() {
        open()
        // Reads the resource id the icon's drawable was created from, which tells play from pause.
        val icon = { shadowOf((row(2).findViewById<ImageView>(R.id.play_image_view)).drawable).createdFromResId }
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        until { icon() == R.mipmap.icon_pause }
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        // The second tap switches back to the play icon at once, without looper time.
        assertEquals(R.mipmap.icon_play, icon())
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        until { icon() == R.mipmap.icon_pause }
        // A single request after two plays shows the demo file is fetched once and then reused.
        assertEquals(1, StubBackend.requestCount("/files/sounds/whisper-demo.wav"))
    }

    @Test
    fun onlyADownloadedSoundCanBeChosenAndBackReturnsOk() {
        open()
        row(1).findViewById<View>(R.id.main_layout).performClick()
        // Before a download, tapping the row only shows a toast and leaves the choice empty.
        assertEquals(activity.getString(R.string.sounds_downloadFirst), ShadowToast.getTextOfLatestToast())
        assertEquals("", PreferencesManager.recentSoundId)
        download(1, "rain")
        row(1).findViewById<View>(R.id.main_layout).performClick()
        assertEquals("rain", PreferencesManager.recentSoundId)
        assertEquals(activity.getColor(R.color.primary), row(1).findViewById<TextView>(R.id.title_text_view).currentTextColor)
        // Position 0 is the no-sound row, and choosing it clears the choice again.
        row(0).findViewById<View>(R.id.main_layout).performClick()
        assertEquals("", PreferencesManager.recentSoundId)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("soundsActivitySavedChosenSounds", shadowOf(activity).resultIntent.getStringExtra("action"))
    }

    @Test
    fun soundManagerPlaysTheChosenFolderOnceAndStopsWhenTheScreenPauses() {
        open()
        download(1, "rain")
        row(1).findViewById<View>(R.id.main_layout).performClick()
        val dir = SoundStorageManager.getSoundRootDir(activity, "rain")
        // Copying strong1 to strong2 and gentle1 to gentle2 gives each of those folders two files.
        for (f in listOf("strong", "gentle")) File(dir, "$f/${f}1.wav").copyTo(File(dir, "$f/${f}2.wav"))
        players.clear()
        SoundManager.playStrength(MotionStrengthLevel.HIGH)
        // Five minutes of looper time cover both 60-second files; exactly two players, matching
        // strong's files as a set, show each file plays once with no repeat.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES)
        assertEquals(File(dir, "strong").listFiles()!!.map { DataSource.toDataSource(it.absolutePath) }.toSet(),
            players.map { it.dataSource }.toSet())
        assertEquals(2, players.size)
        players.clear()
        SoundManager.playStrength(MotionStrengthLevel.LOW)
        // The LOW player is created, then the pause ends it, so one player is found in state END.
        controller.pause()
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES)
        assertEquals(1, players.size)
        assertEquals(ShadowMediaPlayer.State.END, players[0].state)
    }
}
