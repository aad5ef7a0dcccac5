/*
 * Robolectric tests of the video feed tab against the stub backend. Each test boots the tab bar
 * through launchFeed, then drives the feed's RecyclerView with the taps and settle scrolls from
 * VideosTestSupport. It checks the row views, the feed fragment's _videos list and the stub's
 * recorded state and request counts together. Because VideosEnv resets the stub, signs the viewer
 * in and starts collecting AppEvents, it has to run before launchFeed.
 */
package com.quamelin.quamelin.videos

import android.view.View
import android.widget.SeekBar
import androidx.media3.common.Player
import com.quamelin.quamelin.R
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VideosFeedTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets its own event list,
     * while the one shared StubBackend object is reset by start().
     */
    private val env = VideosEnv()

    @Before fun setUp() { env.start() }
    @After fun tearDown() = env.stop()

    @Test fun feedPlaysOnFirstTabChoiceTogglesOnTapAndPagesUntilAShortPage() {
        val (tabs, list) = launchFeed()
        tabs.chooseTab(1)
        // The first row's player is expected to reach READY once tab 1 is chosen, and the seek bar
        // is then expected to move past 0.
        await { list.playerAt(0)?.playbackState == Player.STATE_READY }
        val bar = list.row(0).findViewById<SeekBar>(R.id.seek_bar)
        await { bar.progress > 0 }
        assertEquals(20_000, bar.max)
        list.tap(0, R.id.player_view)
        // A tap on the player view pauses it, so playWhenReady drops to false and the centre play
        // icon shows.
        assertFalse(list.playerAt(0)!!.playWhenReady)
        assertEquals(View.VISIBLE, list.row(0).findViewById<View>(R.id.center_play_icon).visibility)

        // Row 19 is the last row of the first page of 20, so settling there should fetch page two
        // and give 40 rows. Row 39 should then fetch page three, which holds only 5 (40 + 5 = 45).
        list.settleAt(19)
        await { list.adapter!!.itemCount == 40 }
        // The next player takes row 20's clip when its page comes, and keeps the screen on.
        list.settleAt(20)
        assertEquals(tabs.feed._videos[20].videoUrl, list.playerAt(20)!!.currentMediaItem!!.localConfiguration!!.uri.toString())
        await { list.playerAt(20)!!.isPlaying }
        assertTrue(tabs.feed.requireView().keepScreenOn)
        list.settleAt(39)
        await { list.adapter!!.itemCount == 45 }
        list.settleAt(44)
        // Settling on row 44, the end of the short page, and waiting 500 ms must fetch nothing
        // more, so the request count stays at three pages.
        idle(500)
        assertEquals(3, StubBackend.requestCount("/api/video/getHomeVideoPage"))
    }

    @Test fun likeShowsAtOncePostsTheEventAndRollsBackWhenRefused() {
        val (host, list) = launchFeed()
        list.tap(0, R.id.like_icon)
        // The count changes at once, before the stub answers, and the stub's like and the event
        // are awaited afterwards.
        assertEquals("841", list.text(0, R.id.like_count_text))
        await { StubBackend.isLiked(EMAIL, "v01") && AppEvent.VideoLiked("v01") in env.events }

        list.settleAt(1)
        StubBackend.refuseNext("/api/user/like")
        list.tap(1, R.id.like_icon)
        // Two like requests are made in all, row 0's and this refused one. The wait ends when the
        // refusal has set the video's isLike back to 0, and the text is read only after a further
        // idle.
        await { StubBackend.requestCount("/api/user/like") == 2 && host.feed._videos[1].isLike == 0 }
        idle(50)
        assertEquals("219", list.text(1, R.id.like_count_text))
        assertFalse(AppEvent.VideoLiked("v02") in env.events)
    }

    @Test fun aRowMovedByANewListActsOnItsOwnVideo() {
        val (host, list) = launchFeed()
        list.settleAt(1)
        // A reload whose list gains a video above the row on screen (v02), which moves to row 2.
        host.feed._videos = (listOf(host.feed._videos[19]) + host.feed._videos.take(19)).toMutableList()
        host.feed.videosAdapter.submitList(host.feed._videos.toList())
        idle()
        // A handler that kept the row's old position, 1, would now reach v01, so the stub must
        // show v02 liked and v01 not.
        list.tap(2, R.id.like_icon)
        await { StubBackend.isLiked(EMAIL, "v02") }
        assertFalse(StubBackend.isLiked(EMAIL, "v01"))
    }

    @Test fun followMarksEveryVideoOfThatStreamer() {
        val (host, list) = launchFeed()
        list.tap(0, R.id.follow_btn_wrapper)
        // The follow shows on every loaded video of streamer s1 right after the tap, before the
        // stub's answer is awaited.
        assertTrue(host.feed._videos.filter { it.streamerId == "s1" }.all { it.isFollow == 1 })
        assertTrue(host.feed._videos.filter { it.streamerId != "s1" }.all { it.isFollow == 0 })
        await { StubBackend.isFollowing(EMAIL, "s1") && AppEvent.StreamerFollowed("s1") in env.events }
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.follow_btn_wrapper).visibility)
    }
}
