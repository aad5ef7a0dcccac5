/*
 * Shared helpers for the video tests, built on Robolectric's paused main looper. VideosEnv
 * prepares the stub and a signed-in viewer and records posted events, so it must start before
 * launchFeed boots the tab bar. Replies come from other threads, so await and idle have to move
 * the looper's clock forward for that work to run. The row helpers address adapter positions that
 * must already be laid out, and their !! calls throw when a position is off screen.
 */
package com.quamelin.quamelin.videos

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.main.MainTabBarActivity
import com.google.android.material.tabs.TabLayout
import com.quamelin.quamelin.fragment.VideosFragment
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.stubs.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The feed is tab 1 of the tab bar. */
val ActivityController<MainTabBarActivity>.feed get() = get().fragments[1] as VideosFragment

/** Starts the tab bar and waits for the feed's first page. */
fun launchFeed(): Pair<ActivityController<MainTabBarActivity>, RecyclerView> {
    // setup() takes the activity through create, start and resume, so the fragments exist once it
    // returns.
    val tabs = Robolectric.buildActivity(MainTabBarActivity::class.java).setup()
    // A count of 20 means the first page has been bound.
    await { tabs.feed.view != null && tabs.feed.videosAdapter.itemCount == 20 }
    return tabs to tabs.feed.requireView().findViewById(R.id.videos_recycler_view)
}

/** Chooses tab [index] as a tap on it does. */
fun ActivityController<MainTabBarActivity>.chooseTab(index: Int) {
    get().findViewById<TabLayout>(R.id.tab_Layout).getTabAt(index)!!.customView!!.performClick()
    // This runs the work the click posted on the main looper.
    idle()
}

/** Taps the #[tag] in a row's detail line. */
fun RecyclerView.tapTag(position: Int, tag: String) {
    val view = row(position).findViewById<TextView>(R.id.detail_and_tags_text)
    val text = view.text as Spanned
    // first throws when no span in the text reads exactly "#tag".
    text.getSpans(0, text.length, ClickableSpan::class.java)
        .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "#$tag" }.onClick(view)
}

const val EMAIL = "viewer@test.io"

/** Stub reset, a signed-in viewer, and every event the app posts from here on. */
class VideosEnv {
    /**
     * Items are appended from whatever thread emits them.
     */
    val events = mutableListOf<Any>()
    private var job: Job? = null

    fun start(): VideosEnv {
        StubBackend.start()
        // The stub is started first so that the base URL property is set, and then reset clears
        // users, likes and counts left by earlier tests.
        StubBackend.reset()
        SessionManager.login(StubBackend.signIn(EMAIL))
        // Unconfined runs the collector in the emitting thread, so events land here without the
        // main looper being idled.
        job = CoroutineScope(Dispatchers.Unconfined).launch { EventManager.events.collect { events += it } }
        return this
    }

    /**
     * The job is null if start never ran.
     */
    fun stop() { job?.cancel() }
}

/**
 * Advances the looper's clock by ms and runs every task due by then; with 0 it runs only what is
 * due now.
 */
fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Lets the main looper and its clock run in 10 ms steps until [condition] holds (replies come from other threads). */
fun await(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 8000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in 8 s")
        // Each round moves the fake clock by 10 ms, so a task delayed 300 ms needs about 30
        // rounds, while the sleep gives other threads real time to deliver replies.
        idle(10)
        Thread.sleep(10)
    }
}

/**
 * This throws when the position has no view holder, for example when the row is scrolled away.
 */
fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

fun RecyclerView.text(position: Int, id: Int): String = row(position).findViewById<TextView>(id).text.toString()

fun RecyclerView.tap(position: Int, id: Int) {
    row(position).findViewById<View>(id).performClick()
    idle(300) // the like and follow bursts run before their callbacks
}

/**
 * This is null when the row isn't laid out or no player is attached yet.
 */
fun RecyclerView.playerAt(position: Int) =
    findViewHolderForAdapterPosition(position)?.itemView?.findViewById<PlayerView>(R.id.player_view)?.player

/** Shows [position] and lets a short settle scroll end, as a swipe that snaps there does. */
fun RecyclerView.settleAt(position: Int) {
    // scrollToPosition jumps to the row without any scroll state change.
    scrollToPosition(position)
    idle()
    // The one-pixel smooth scroll starts and ends a real scroll, and idle(1000) lets it and any
    // settle that follows finish.
    smoothScrollBy(0, 1)
    idle(1000)
}
