/*
 * Tests StreamerActivity, reached from the feed's first avatar, and StreamerVideosActivity, opened
 * from one of its works. Following moves the follower count at once, and the count rolls back when
 * StubBackend refuses an unfollow. Scrolling while the first works page loads asks for it only
 * once. A work opens the video list at its position, where likes, the hand-over to the next
 * player, seek-bar commands and the stop on pause behave as in the feed.
 */
package com.quamelin.quamelin.videos

import android.widget.SeekBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.media3.common.Player
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.video.StreamerActivity
import com.quamelin.quamelin.activity.video.StreamerVideosActivity
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StreamerScreensTest {
    private val env = VideosEnv()

    @Before fun setUp() { env.start() }
    @After fun tearDown() = env.stop()

    private fun openProfileOfFirstVideo(): StreamerActivity {
        val (feed, list) = launchFeed()
        list.tap(0, R.id.avatar_image)
        val intent = shadowOf(feed.get()).nextStartedActivity
        return Robolectric.buildActivity(StreamerActivity::class.java, intent).setup().get()
    }

    @Test fun theAvatarOpensTheProfileWhoseFollowMovesTheCountAndRollsBackWhenRefused() {
        val profile = openProfileOfFirstVideo()
        val fans = profile.findViewById<TextView>(R.id.streamer_follower_count)
        await { fans.text.toString() == "1280" }
        assertEquals("5310", profile.findViewById<TextView>(R.id.streamer_likes_received).text.toString())
        val follow = profile.findViewById<TextView>(R.id.streamer_btn_follow)
        follow.performClick()
        // The count rises from 1280 to 1281 at the tap, before the server answers.
        assertEquals("1281", fans.text.toString())
        await { StubBackend.isFollowing(EMAIL, "s1") && AppEvent.StreamerFollowed("s1") in env.events }

        // Only the next unfollow is refused, so the count drops to 1280 at the tap and returns to
        // 1281 when the refusal comes back.
        StubBackend.refuseNext("/api/user/unfollow")
        follow.performClick()
        assertEquals("1280", fans.text.toString())
        await { fans.text.toString() == "1281" }
    }

    @Test fun scrollingWhileTheFirstWorksPageLoadsAsksForItOnce() {
        val profile = openProfileOfFirstVideo()
        val scroll = profile.findViewById<NestedScrollView>(R.id.streamer_scroll)
        // Down, up and down again before the first page arrives; a single request shows that
        // repeated scrolls do not ask again.
        scroll.scrollTo(0, 100_000)
        scroll.scrollTo(0, 0)
        scroll.scrollTo(0, 100_000)
        await { profile.findViewById<RecyclerView>(R.id.streamer_works_grid).adapter!!.itemCount == 12 }
        // The extra idle gives any late second request time to show in the count.
        idle(100)
        assertEquals(1, StubBackend.requestCount("/api/video/getVideosByStreamer"))
    }

    @Test fun aWorkOpensTheStreamerVideosPlayingFromItWithLikesAndCommandsThatAPauseStops() {
        val profile = openProfileOfFirstVideo()
        val grid = profile.findViewById<RecyclerView>(R.id.streamer_works_grid)
        await { grid.adapter!!.itemCount == 12 && grid.findViewHolderForAdapterPosition(4) != null }
        // Scrolling to the bottom after the page has loaded still asks for no further page here.
        profile.findViewById<NestedScrollView>(R.id.streamer_scroll).scrollTo(0, 100_000)
        idle(100)
        assertEquals(1, StubBackend.requestCount("/api/video/getVideosByStreamer"))
        // Work 4 opens the video list at position 4, which then starts playing.
        grid.findViewHolderForAdapterPosition(4)!!.itemView.performClick()

        val intent = shadowOf(profile).nextStartedActivity
        val controller = Robolectric.buildActivity(StreamerVideosActivity::class.java, intent).setup()
        val screen = controller.get()
        val rows = screen.findViewById<RecyclerView>(R.id.videos_recycler_view)
        await { rows.playerAt(4)?.playWhenReady == true }
        rows.tap(4, R.id.like_icon)
        val video = screen._videos[4]
        assertEquals("s1", video.streamerId)
        await { StubBackend.isLiked(EMAIL, video.id) }
        rows.settleAt(5) // the next player becomes current and keeps the screen on
        await { rows.playerAt(5)?.isPlaying == true }
        assertTrue(rows.keepScreenOn)
        rows.settleAt(4)

        val bar = rows.row(4).findViewById<SeekBar>(R.id.seek_bar) // v17: suction gentle at seconds 3..5
        bar.max = 30_000
        bar.progress = 0
        val before = env.events.size
        bar.progress = 3_000
        // Moving the bar from 0 into v17's suction span posts only the gentle suction event.
        assertEquals(listOf(AppEvent.SetUserDeviceSuction("gentle")), env.events.drop(before))
        val beforePause = env.events.size
        controller.pause()
        val player = rows.playerAt(4)!!
        player.seekTo(3_000) // the paused clip stands at a suction second that the progress loop reads
        await { player.playbackState == Player.STATE_READY }
        idle(300)
        val stop = listOf(AppEvent.SetUserDeviceWetnessOn(false), AppEvent.SetUserDeviceSuction("off"))
        // Even though the paused clip stands in a suction second, only the stop events come,
        // wetness off before suction off.
        assertEquals(stop, env.events.drop(beforePause))
    }
}
