/*
 * Checks the commands of the first video on tab 1 of the feed. Moving the seek bar posts one event
 * for each change of state, and none while a state holds. Pausing posts wetness off and suction
 * off even when the clip stands in a suction span, and resuming restores that span's suction.
 */
package com.quamelin.quamelin.videos

import android.widget.SeekBar
import androidx.media3.common.Player
import com.quamelin.quamelin.R
import com.quamelin.quamelin.manager.AppEvent.SetUserDeviceSuction
import com.quamelin.quamelin.manager.AppEvent.SetUserDeviceWetnessOn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The feed drives the toy from the playing video's command. The player does reach READY here, but
 * its position moves with the wall clock, so the seconds are set through the row's seek bar, whose
 * listener runs the same rule the 8 ms progress loop runs.
 */
@RunWith(RobolectricTestRunner::class)
class VideoCommandsTest {
    private val env = VideosEnv()

    @Before fun setUp() { env.start() }
    @After fun tearDown() = env.stop()

    @Test fun commandSecondsPostDeviceEventsOncePerChangeAndPausingStopsTheToyUntilResumed() {
        // v01: suction normal at seconds 2..5, wetness on at 15..17, suction gentle at 18..19
        val (tabs, list) = launchFeed()
        tabs.chooseTab(1)
        await { list.playerAt(0)?.playWhenReady == true }
        val bar = list.row(0).findViewById<SeekBar>(R.id.seek_bar)
        bar.max = 20_000
        bar.progress = 0
        // Returns only the events that one move of the bar posted.
        fun at(ms: Int): List<Any> {
            val before = env.events.size
            bar.progress = ms
            return env.events.drop(before)
        }
        assertEquals(emptyList<Any>(), at(1999))
        assertEquals(listOf(SetUserDeviceSuction("normal")), at(2000))
        // 5999 ms still falls in second 5, so suction stays normal; at 6000 ms it turns off.
        assertEquals(emptyList<Any>(), at(5999))
        assertEquals(listOf(SetUserDeviceSuction("off")), at(6000))
        assertEquals(listOf(SetUserDeviceWetnessOn(true)), at(17999))
        // At 18,000 ms wetness ends and gentle suction starts in one step, and wetness off comes
        // first.
        assertEquals(listOf(SetUserDeviceWetnessOn(false), SetUserDeviceSuction("gentle")), at(18000))

        val before = env.events.size
        tabs.pause()
        val player = list.playerAt(0)!!
        player.seekTo(2_000) // the paused clip stands at a suction second that the progress loop reads
        await { player.playbackState == Player.STATE_READY }
        idle(300)
        assertEquals(listOf(SetUserDeviceWetnessOn(false), SetUserDeviceSuction("off")), env.events.drop(before))
        tabs.resume()
        // The player was seeked to 2000 ms, inside the normal span, so resuming posts normal
        // suction again.
        await { env.events.last() == SetUserDeviceSuction("normal") }
    }
}
