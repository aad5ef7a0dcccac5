/*
 * Tests FilteredVideosActivity, the tag screen opened from the feed, against StubBackend, with
 * VideosEnv collecting posted app events. openDance builds the screen from the intent the feed
 * fired and waits for its first rows. The tests check three things: the tag screen pages, likes
 * and follows as the feed does; like and follow changes made on the feed, the tag screen or the
 * streamer profile show on the others without counting twice; and a clip that fails to load stays
 * paused.
 */
package com.quamelin.quamelin.videos

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.main.MainTabBarActivity
import com.quamelin.quamelin.activity.video.FilteredVideosActivity
import com.quamelin.quamelin.activity.video.StreamerActivity
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.stubs.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilteredVideosTest {
    private val env = VideosEnv()

    @Before fun setUp() { env.start() }
    @After fun tearDown() = env.stop()

    private fun openDance(feed: MainTabBarActivity): Pair<FilteredVideosActivity, RecyclerView> {
        // nextStartedActivity takes the intent the feed fired on the tag tap, so the tap must come
        // right before this call.
        val screen = Robolectric.buildActivity(FilteredVideosActivity::class.java, shadowOf(feed).nextStartedActivity).setup().get()
        val rows = screen.findViewById<RecyclerView>(R.id.videos_recycler_view)
        // The tests expect 14 rows for the dance tag.
        await { rows.adapter!!.itemCount == 14 }
        return screen to rows
    }

    @Test fun aTagOpensItsVideosWhichPlayPageLikeAndFollowAsTheFeedDoes() {
        val (feed, list) = launchFeed()
        list.tapTag(0, "dance")
        val (screen, rows) = openDance(feed.get())
        // Every video's comma-separated label has to include the tag.
        assertTrue(screen._videos.all { "dance" in it.label!!.split(",") })
        await { rows.playerAt(0)?.playWhenReady == true }
        rows.settleAt(13)
        // Settling on the last row and idling makes the screen ask for one more page, hence two
        // page requests.
        idle(500)
        assertEquals(2, StubBackend.requestCount("/api/video/getHomeVideoPage"))

        rows.tap(13, R.id.like_icon)
        val video = screen._videos[13]
        await { StubBackend.isLiked(EMAIL, video.id) && AppEvent.VideoLiked(video.id) in env.events }
        rows.tap(13, R.id.follow_btn_wrapper)
        // Checked before any wait: following one video's streamer marks all of that streamer's
        // videos on the screen at once, and the server's record follows.
        assertTrue(screen._videos.filter { it.streamerId == video.streamerId }.all { it.isFollow == 1 })
        await { StubBackend.isFollowing(EMAIL, video.streamerId!!) }
    }

    @Test fun aLikeFollowOrUnfollowOnOneScreenShowsOnTheOthersAndCountsOnce() {
        val (feed, list) = launchFeed()
        list.tapTag(0, "dance")
        val (screen, rows) = openDance(feed.get())
        rows.tap(0, R.id.like_icon)
        await { list.text(0, R.id.like_count_text) == "841" }
        assertEquals(1, feed.feed._videos[0].isLike)
        // 841 both on the feed row and on the screen shows the like counted once, not once per
        // screen.
        assertEquals(841, screen._videos[0].likeCount)

        list.tap(0, R.id.follow_btn_wrapper)
        await { screen._videos.filter { it.streamerId == "s1" }.all { it.isFollow == 1 } }
        assertTrue(feed.feed._videos.filter { it.streamerId == "s1" }.all { it.isFollow == 1 })

        await { StubBackend.isFollowing(EMAIL, "s1") }
        list.tap(0, R.id.avatar_image)
        val profile = Robolectric.buildActivity(StreamerActivity::class.java, shadowOf(feed.get()).nextStartedActivity).setup().get()
        // The profile opened from the feed shows the follow made there, with the follower count
        // already raised to 1281.
        await { profile.isFollowed && profile.displayedFollowerCount == 1281 }
        profile.findViewById<View>(R.id.streamer_btn_follow).performClick()
        // An unfollow from the profile reaches the tag screen's s1 videos, and the like count
        // stays at 841.
        await { screen._videos.filter { it.streamerId == "s1" }.all { it.isFollow == 0 } }
        assertEquals(841, screen._videos[0].likeCount)
    }

    @Test fun aClipThatFailsToPlayStaysPausedInsteadOfRetrying() {
        // The clip is replaced with bytes that cannot play, so the music screen's first player
        // ends with an error.
        StubBackend.putFile("files/video/v04.wav", "not a clip".toByteArray())
        val intent = FilteredVideosActivity.intent(ApplicationProvider.getApplicationContext(), "music")
        val rows = Robolectric.buildActivity(FilteredVideosActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(R.id.videos_recycler_view)
        await { rows.adapter!!.itemCount > 0 && rows.playerAt(0)?.playerError != null }
        // After the error the player is not set to play again.
        assertFalse(rows.playerAt(0)!!.playWhenReady)
    }
}
