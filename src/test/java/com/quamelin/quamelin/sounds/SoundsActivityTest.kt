package com.quamelin.quamelin.sounds

import android.app.Activity
import android.media.MediaPlayer
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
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
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SoundsActivityTest {
    private lateinit var controller: ActivityController<SoundsActivity>
    private val activity get() = controller.get()
    private val played = mutableListOf<String>()

    @Before
    fun setUp() {
        StubBackend.start()
        StubBackend.reset()
        // Every file "plays" for 100 ms; the provider also records what was opened.
        ShadowMediaPlayer.setMediaInfoProvider { ds: DataSource ->
            played += ds.toString()
            ShadowMediaPlayer.MediaInfo(100, 0)
        }
    }

    private fun open() {
        controller = Robolectric.buildActivity(SoundsActivity::class.java).setup()
        StubBackend.waitFor { rows().adapter!!.itemCount == 5 } // no sound + 3 sounds + footer
    }

    private fun rows() = activity.findViewById<RecyclerView>(R.id.sounds_recycler_view)

    private fun row(pos: Int) = rows().also { it.measure(0, 0); it.layout(0, 0, 1080, 3000) }
        .findViewHolderForAdapterPosition(pos)!!.itemView

    private fun button(pos: Int) = row(pos).findViewById<Button>(R.id.download_button)

    private fun download(pos: Int, id: String) {
        button(pos).performClick()
        StubBackend.waitFor { !button(pos).text.contentEquals(activity.getString(R.string.sounds_downloading)) }
        assertTrue(SoundStorageManager.isSoundDownloaded(activity, id))
    }

    @Test
    fun listShowsStatesAndDropsAChosenSoundTheServerNoLongerHas() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()
        File(SoundStorageManager.getSoundRootDir(app, "gone"), "gentle").mkdirs()
        PreferencesManager.recentSoundId = "gone"
        listOf("gentle", "normal", "strong").forEach { File(SoundStorageManager.getSoundRootDir(app, "bells"), it).mkdirs() }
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
        assertEquals(activity.getString(R.string.sounds_downloading), button(1).text)
        download(1, "rain")
        assertEquals(activity.getString(R.string.sounds_downloaded), button(1).text)
        assertFalse(button(1).isEnabled)
        assertEquals(1, PreferencesManager.getLocalSoundVersion("rain"))
    }

    @Test
    fun badArchiveIsRefusedAndKeepsTheOldSound() {
        open()
        download(1, "rain")
        StubBackend.setSoundVersion("rain", 2)
        StubBackend.putFile("/files/sounds/rain-v2.zip", "not a zip".toByteArray())
        open()
        assertEquals(activity.getString(R.string.sounds_update), button(1).text)
        download(1, "rain")
        assertEquals(activity.getString(R.string.sounds_fileError), ShadowToast.getTextOfLatestToast())
        assertEquals(1, PreferencesManager.getLocalSoundVersion("rain"))
    }

    @Test
    fun demoPlaysStopsOnTapAndIsFetchedOncePerVersion() {
        open()
        val icon = { shadowOf((row(2).findViewById<ImageView>(R.id.play_image_view)).drawable).createdFromResId }
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        StubBackend.waitFor { icon() == R.mipmap.icon_pause }
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        assertEquals(R.mipmap.icon_play, icon())
        row(2).findViewById<ImageView>(R.id.play_image_view).performClick()
        StubBackend.waitFor { icon() == R.mipmap.icon_pause }
        assertEquals(1, StubBackend.requestCount("/files/sounds/whisper-demo.wav"))
    }

    @Test
    fun onlyADownloadedSoundCanBeChosenAndBackReturnsOk() {
        open()
        row(1).findViewById<android.view.View>(R.id.main_layout).performClick()
        assertEquals(activity.getString(R.string.sounds_downloadFirst), ShadowToast.getTextOfLatestToast())
        assertEquals("", PreferencesManager.recentSoundId)
        download(1, "rain")
        row(1).findViewById<android.view.View>(R.id.main_layout).performClick()
        assertEquals("rain", PreferencesManager.recentSoundId)
        row(0).findViewById<android.view.View>(R.id.main_layout).performClick()
        assertEquals("", PreferencesManager.recentSoundId)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("soundsActivitySavedChosenSounds", shadowOf(activity).resultIntent.getStringExtra("action"))
    }

    @Test
    fun soundManagerPlaysTheChosenFolderOnceAndStopsWhenTheScreenPauses() {
        open()
        download(1, "rain")
        row(1).findViewById<android.view.View>(R.id.main_layout).performClick()
        played.clear()
        SoundManager.playStrength(MotionStrengthLevel.HIGH)
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        val strong = File(SoundStorageManager.getSoundRootDir(activity, "rain"), "strong").list()!!
        assertEquals(strong.size, played.size)
        assertTrue(played.all { it.contains("/rain/strong/") })
        played.clear()
        SoundManager.playStrength(MotionStrengthLevel.LOW)
        controller.pause()
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(1, played.size)
    }
}
