/*
 * Shows one streamer's videos as a vertically snapping, full-screen list that plays the row the
 * user settles on. Three ExoPlayers rotate among the current row and its two neighbours, so that
 * stepping one row reuses a player that has already been prepared. Any other jump reloads all
 * three players. The video list comes either from the launching intent or from page 1 of the API.
 * Later pages are appended when the user scrolls near the end, or fetched in a chain until the
 * requested start index exists. While a video plays, a fast progress loop drives the seek bar and
 * posts wetness and suction device events parsed from the video's command JSON. Like and follow
 * taps update rows optimistically and roll back on failure, and pending-id sets stop the app-wide
 * events from this screen's own requests being applied a second time.
 */
package com.quamelin.quamelin.activity.video

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Types
import com.quamelin.quamelin.R
import com.quamelin.quamelin.ZtoyApplication
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.adapter.videos.VideosAdapter
import com.quamelin.quamelin.databinding.ActivityStreamerVideosBinding
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.model.StreamerVideoModel
import com.quamelin.quamelin.model.VideoCommandModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.Json
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Full-screen vertical video list for a single streamer: RecyclerView with PagerSnapHelper snap-to-item,
 * rotating current/prev/next players for autoplay, tap to play/pause, progress bar and control click.
 */
class StreamerVideosActivity : BaseActivity() {

    private lateinit var binding: ActivityStreamerVideosBinding

    /**
     * Empty means getStreamerVideosRequest returns at once, so nothing is fetched.
     */
    internal var streamerId: String = ""
    private var streamerName: String = ""
    /**
     * A 1-based index into the list; onCreate forces it to at least 1, and the target row index is
     * always this value minus one.
     */
    private var initialPlayIndex: Int = 1

    internal lateinit var videosAdapter: VideosAdapter
    private var exoPlayer: ExoPlayer? = null
    private var prevExoPlayer: ExoPlayer? = null
    private var nextExoPlayer: ExoPlayer? = null
    /**
     * Index of the row whose video is in exoPlayer, or -1 before anything plays; the adapter
     * callbacks pick a player by offset from this value.
     */
    private var currentPlayingPosition = -1

    /**
     * Both views belong to the current row's view holder and are re-fetched by
     * tryBindControlsAndSetup each time playback moves.
     */
    private var seekBar: SeekBar? = null
    private var timeTextView: TextView? = null
    /**
     * Holds at most one self-reposting loop; setupControls removes the old loop before it starts a
     * new one.
     */
    private var progressUpdateRunnable: Runnable? = null
    /**
     * Together with userDeviceSuction, this is the last device state posted; setUserDevice posts
     * an event only when a value changes, and "off" is the idle suction value.
     */
    private var userDeviceWetnessOn: Boolean = false
    private var userDeviceSuction: String = "off"
    /**
     * Parsed commands keyed by video id; failed parses are stored as empty lists, so each command
     * string is parsed at most once.
     */
    private val videoCommandCache = mutableMapOf<String, List<VideoCommandModel>>()

    /**
     * A page shorter than this is treated as the last page.
     */
    internal val _pageSize = 20
    internal val _videos = mutableListOf<VideoModel>()
    /**
     * Number of the last page merged into _videos; the next load-more request asks for this value
     * plus one.
     */
    private var _pageIndex = 0
    private var hasMorePages = true
    private var isLoadingMore = false
    /** When non-null, we are loading more to reach this 1-based index and then start playing. */
    private var loadingToReachIndex: Int? = null
    /**
     * Load more starts when the last visible row is within this many rows of the end; for example,
     * with 40 rows it starts once row 35 is visible.
     */
    private val loadMoreThreshold = 5
    /** Ids of videos liked from this screen, so the matching VideoLiked event is not applied twice. */
    internal val pendingLikedVideoIds = mutableSetOf<String>()
    /** Ids of videos unliked from this screen, so the matching VideoUnliked event is not applied twice. */
    internal val pendingUnlikedVideoIds = mutableSetOf<String>()
    /** Ids of streamers followed from this screen, so the matching StreamerFollowed event is not applied twice. */
    internal val pendingFollowedStreamerIds = mutableSetOf<String>()
    /** Ids of streamers unfollowed from this screen, so the matching StreamerUnfollowed event is not applied twice. */
    internal val pendingUnfollowedStreamerIds = mutableSetOf<String>()
    /**
     * Delay between progress ticks, in milliseconds.
     */
    private val progressUpdateIntervalMs = 8L

    companion object {
        private const val EXTRA_STREAMER_ID = "streamer_id"
        private const val EXTRA_STREAMER_NAME = "streamer_name"
        private const val EXTRA_INITIAL_PLAY_INDEX = "initial_play_index"
        private const val EXTRA_INITIAL_VIDEOS = "initial_videos"
        private const val EXTRA_LAST_LOADED_PAGE = "last_loaded_page"
        private const val EXTRA_HAS_MORE_PAGES = "has_more_pages"

        /**
         * With no seed list, onCreate starts by fetching page 1.
         */
        fun intent(context: Context, streamerId: String, streamerName: String, initialPlayIndex1Based: Int): Intent =
            Intent(context, StreamerVideosActivity::class.java).apply {
                putExtra(EXTRA_STREAMER_ID, streamerId)
                putExtra(EXTRA_STREAMER_NAME, streamerName)
                putExtra(EXTRA_INITIAL_PLAY_INDEX, initialPlayIndex1Based)
            }

        /** Seeds the list with already-loaded streamer videos. */
        fun intent(
            context: Context,
            streamerId: String,
            streamerName: String,
            initialPlayIndex1Based: Int,
            initialVideos: ArrayList<StreamerVideoModel>,
            lastLoadedPage: Int,
            hasMorePages: Boolean
        ): Intent =
            Intent(context, StreamerVideosActivity::class.java).apply {
                putExtra(EXTRA_STREAMER_ID, streamerId)
                putExtra(EXTRA_STREAMER_NAME, streamerName)
                putExtra(EXTRA_INITIAL_PLAY_INDEX, initialPlayIndex1Based)
                // The seeded videos are converted with toVideo; lastLoadedPage becomes _pageIndex,
                // so the next fetch asks for lastLoadedPage + 1.
                putParcelableArrayListExtra(EXTRA_INITIAL_VIDEOS, initialVideos)
                putExtra(EXTRA_LAST_LOADED_PAGE, lastLoadedPage)
                putExtra(EXTRA_HAS_MORE_PAGES, hasMorePages)
            }
    }

    /**
     * Players and the adapter are built before any list is submitted, because playVideoAt and the
     * adapter callbacks read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityStreamerVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)

        streamerId = intent.getStringExtra(EXTRA_STREAMER_ID) ?: ""
        streamerName = intent.getStringExtra(EXTRA_STREAMER_NAME) ?: ""
        // A missing, zero or negative extra becomes 1, which selects the first row.
        initialPlayIndex = intent.getIntExtra(EXTRA_INITIAL_PLAY_INDEX, 1).coerceAtLeast(1)

        binding.toolbarTitleTextView.text = streamerName
        applyTopInsets(binding.appBarLayout)
        setupToolbar(binding.toolbar)

        initExoPlayer()
        initView()

        val initialVideos = intent.getParcelableArrayListExtra(EXTRA_INITIAL_VIDEOS, StreamerVideoModel::class.java)
        if (!initialVideos.isNullOrEmpty()) {
            // Defaults to page 1 when the caller gave no page, so the next fetch is page 2.
            _pageIndex = intent.getIntExtra(EXTRA_LAST_LOADED_PAGE, 1)
            hasMorePages = intent.getBooleanExtra(EXTRA_HAS_MORE_PAGES, true)
            _videos.addAll(initialVideos.map { it.toVideo() })
            videosAdapter.submitList(_videos.toList())
            // Example: start index 7 gives row 6; with 10 seeded rows the list scrolls to row 6
            // and plays it after layout, because the work is posted.
            val targetIndex = (initialPlayIndex - 1).coerceAtLeast(0)
            if (_videos.size > targetIndex) {
                binding.videosRecyclerView.post {
                    (binding.videosRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPosition(targetIndex)
                    playVideoAt(targetIndex)
                }
            } else if (_videos.size < initialPlayIndex && hasMorePages) {
                loadingToReachIndex = initialPlayIndex
                getStreamerVideosRequest(_pageIndex + 1)
            } else if (_videos.isNotEmpty()) {
                binding.videosRecyclerView.post { playVideoAt(0) }
            }
        } else {
            getStreamerVideosRequest(1)
        }

        initListener()
        initEventObserve()
    }

    /**
     * Resumes only when a row was chosen before; posting waits for the view to settle.
     */
    override fun onResume() {
        super.onResume()
        if (currentPlayingPosition != -1) {
            binding.videosRecyclerView.post {
                exoPlayer?.playWhenReady = true
            }
        }
    }

    /**
     * Pauses the current video and resets the device to off, so device output stops while the
     * screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        exoPlayer?.playWhenReady = false
        postDeviceStop()
    }

    /**
     * The progress loop reposts itself forever, so it must be removed before all three players are
     * released.
     */
    override fun onDestroy() {
        super.onDestroy()
        postDeviceStop()
        progressUpdateRunnable?.let { binding.videosRecyclerView.removeCallbacks(it) }
        exoPlayer?.release()
        prevExoPlayer?.release()
        nextExoPlayer?.release()
        exoPlayer = null
        prevExoPlayer = null
        nextExoPlayer = null
    }

    /**
     * A null or false isLike maps to 0 and a true value maps to 1, the integer form that the rest
     * of the screen compares against.
     */
    private fun StreamerVideoModel.toVideo(): VideoModel = VideoModel(
        id = id,
        title = title,
        detail = detail,
        label = label,
        videoUrl = videoUrl,
        coverUrl = coverUrl,
        streamerId = streamerId,
        streamerName = streamerName,
        streamerAvatar = streamerAvatar,
        isFollow = isFollow,
        isLike = if (isLike == true) 1 else 0,
        likeCount = likeCount,
        commentCount = commentCount,
        command = command
    )

    /**
     * All three players read through one cache-backed data source, so media that a neighbour
     * player preloads is shared through the cache; on a cache error the data is read from upstream
     * instead.
     */
    private fun initExoPlayer() {
        val cache = ZtoyApplication.getExoPlayerCache(this)
        val upstreamDataSourceFactory = DefaultDataSource.Factory(this)
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamDataSourceFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        // Whichever player becomes ready, setupControls rebinds to the player that is current at
        // that moment.
        val playbackStateListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    binding.videosRecyclerView.post { setupControls() }
                }
            }
        }

        // On all three, as each becomes current in turn; the screen follows the current one.
        val keepScreenOnListener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                binding.videosRecyclerView.keepScreenOn = exoPlayer?.isPlaying == true
            }
        }

        // Every player loops its single item, so a video repeats until the user moves to another
        // row.
        exoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_ONE
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }

        prevExoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_ONE
                playWhenReady = false
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }

        nextExoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
            .apply {
                repeatMode = Player.REPEAT_MODE_ONE
                playWhenReady = false
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }
    }

    /**
     * The adapter shares _videos and asks this activity, through callbacks, which player and which
     * seek-bar state belong to each row.
     */
    private fun initView() {
        binding.videosRecyclerView.layoutManager = LinearLayoutManager(this)
        videosAdapter = VideosAdapter(_videos).apply {
            // Example: with current row 5, row 5 gets exoPlayer, row 4 gets prevExoPlayer, row 6
            // gets nextExoPlayer, and every other row gets null.
            playerForPosition = { position ->
                when (position) {
                    currentPlayingPosition -> exoPlayer
                    currentPlayingPosition - 1 -> prevExoPlayer
                    currentPlayingPosition + 1 -> nextExoPlayer
                    else -> null
                }
            }
            // Taps toggle playback only on the current row; the centre icon is updated after a
            // post so that it reads the new playWhenReady.
            onVideoAreaClick = { position ->
                if (position == currentPlayingPosition) {
                    exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
                    binding.videosRecyclerView.post {
                        val vh = binding.videosRecyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)
                        vh?.itemView?.findViewById<View>(R.id.center_play_icon)?.visibility =
                            if (exoPlayer?.playWhenReady == true) View.GONE else View.VISIBLE
                    }
                }
            }
            showCenterPlayIconForPosition = { position ->
                position == currentPlayingPosition && exoPlayer?.playWhenReady != true
            }
            // Returns (position, duration) in milliseconds only for a ready player; the duration
            // is forced to at least 1 so a zero or negative value never becomes a zero maximum.
            seekBarStateForPosition = { position ->
                val player = when (position) {
                    currentPlayingPosition -> exoPlayer
                    currentPlayingPosition - 1 -> prevExoPlayer
                    currentPlayingPosition + 1 -> nextExoPlayer
                    else -> null
                }
                if (player != null && player.playbackState == Player.STATE_READY) {
                    val duration = player.duration.coerceAtLeast(1L)
                    player.currentPosition to duration
                } else null
            }
            // Tapping the avatar closes this screen.
            onAvatarClick = { finish() }
            onFollowClick = { position -> followStreamer(position) }
            onTagClick = { _, tag -> onVideoTagClick(tag) }
            onLikeClick = { position -> onVideoLikeClick(position) }
        }
        binding.videosRecyclerView.adapter = videosAdapter

        // Snaps to one full-screen row per fling, so the first completely visible row after a
        // scroll is the one to play.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(binding.videosRecyclerView)
    }

    private fun initListener() {
        binding.videosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Work happens only when scrolling stops, so passing rows mid-fling never start
                // playback.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    val completelyVisible = lm.findFirstCompletelyVisibleItemPosition()
                    if (completelyVisible != RecyclerView.NO_POSITION && completelyVisible != currentPlayingPosition) {
                        playVideoAt(completelyVisible)
                    }
                    tryLoadMore(lm, recyclerView)
                }
            }
        })
    }

    /**
     * Each collector skips an event once when its id is in the matching pending set, because this
     * screen already applied that change optimistically; other events update the matching rows.
     */
    private fun initEventObserve() {
        lifecycleScope.launch {
            EventManager.events.filterIsInstance<AppEvent.VideoLiked>().collect { event ->
                if (!pendingLikedVideoIds.remove(event.videoId)) {
                    val position = _videos.indexOfFirst { it.id == event.videoId }
                    // The isLike check stops a second increment when the row already shows the
                    // like.
                    if (position in _videos.indices && _videos[position].isLike != 1) {
                        val video = _videos[position]
                        val current = video.likeCount ?: 0
                        _videos[position] = video.copy(isLike = 1, likeCount = current + 1)
                        videosAdapter.updateVideoAt(position, _videos[position])
                    }
                }
            }
        }
        lifecycleScope.launch {
            EventManager.events.filterIsInstance<AppEvent.VideoUnliked>().collect { event ->
                if (!pendingUnlikedVideoIds.remove(event.videoId)) {
                    val position = _videos.indexOfFirst { it.id == event.videoId }
                    if (position in _videos.indices && _videos[position].isLike == 1) {
                        val video = _videos[position]
                        val current = video.likeCount ?: 0
                        // The count never drops below zero, even when likeCount is null.
                        _videos[position] = video.copy(isLike = 0, likeCount = (current - 1).coerceAtLeast(0))
                        videosAdapter.updateVideoAt(position, _videos[position])
                    }
                }
            }
        }
        lifecycleScope.launch {
            EventManager.events.filterIsInstance<AppEvent.StreamerFollowed>().collect { event ->
                if (!pendingFollowedStreamerIds.remove(event.streamerId)) {
                    // Follow state is per streamer, so every row by that streamer is updated.
                    _videos.indices.forEach { i ->
                        if (_videos[i].streamerId == event.streamerId) {
                            _videos[i] = _videos[i].copy(isFollow = 1)
                            videosAdapter.updateVideoAt(i, _videos[i])
                        }
                    }
                }
            }
        }
        lifecycleScope.launch {
            EventManager.events.filterIsInstance<AppEvent.StreamerUnfollowed>().collect { event ->
                if (!pendingUnfollowedStreamerIds.remove(event.streamerId)) {
                    _videos.indices.forEach { i ->
                        if (_videos[i].streamerId == event.streamerId) {
                            _videos[i] = _videos[i].copy(isFollow = 0)
                            videosAdapter.updateVideoAt(i, _videos[i])
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the video list filtered by the tapped tag.
     */
    private fun onVideoTagClick(tag: String) {
        startActivity(FilteredVideosActivity.intent(this, tag))
    }

    /** Optimistically marks all videos of the streamer as followed; restores them if the request fails. */
    private fun followStreamer(position: Int) {
        if (position < 0 || position >= _videos.size) return
        val video = _videos[position]
        val streamerId = video.streamerId ?: return
        // Example: rows 0, 3 and 4 by the same streamer give positions [0, 3, 4], and all three
        // are marked as followed.
        val positions = _videos.indices.filter { _videos[it].streamerId == streamerId }
        // Keeps the original models by index, so a failure restores exactly what was shown before.
        val snapshot = positions.map { it to _videos[it] }
        positions.forEach { i ->
            _videos[i] = _videos[i].copy(isFollow = 1)
            videosAdapter.updateVideoAt(i, _videos[i])
        }
        followStreamerRequest(video) {
            snapshot.forEach { (i, v) ->
                _videos[i] = v
                videosAdapter.updateVideoAt(i, _videos[i])
            }
        }
    }

    /** Optimistically toggles like for the video at position; rolls back if the request fails. */
    private fun onVideoLikeClick(position: Int) {
        if (position < 0 || position >= _videos.size) return
        val video = _videos[position]
        // A null isLike counts as not liked.
        val wasLiked = (video.isLike ?: 0) == 1
        if (wasLiked) {
            // When the row is liked but the count is null, the count is taken as 1, so the new
            // count is 0; a count of 5 becomes 4.
            val newCount = (video.likeCount ?: 1) - 1
            _videos[position] = video.copy(isLike = 0, likeCount = newCount.coerceAtLeast(0))
            videosAdapter.updateVideoAt(position, _videos[position])
            // The rollback restores the unmodified model captured before the toggle.
            unlikeVideoRequest(video) { rollback(position, video) }
        } else {
            _videos[position] = video.copy(isLike = 1, likeCount = (video.likeCount ?: 0) + 1)
            videosAdapter.updateVideoAt(position, _videos[position])
            likeVideoRequest(video) { rollback(position, video) }
        }
    }

    /**
     * The bounds check covers a list that shrank while the request was running.
     */
    private fun rollback(position: Int, previous: VideoModel) {
        if (position < 0 || position >= _videos.size) return
        _videos[position] = previous
        videosAdapter.updateVideoAt(position, _videos[position])
    }

    /**
     * Does nothing while a page is loading, after the last page, on an empty list, or while a
     * chain load is in progress.
     */
    private fun tryLoadMore(lm: LinearLayoutManager, recyclerView: RecyclerView) {
        if (isLoadingMore || !hasMorePages || _videos.isEmpty() || loadingToReachIndex != null) return
        val totalItemCount = recyclerView.adapter?.itemCount ?: 0
        if (totalItemCount == 0) return
        val lastVisible = lm.findLastVisibleItemPosition()
        // Example: 30 items give a threshold of 25; a list of 3 items gives 0, so any visible row
        // triggers the load.
        val threshold = (totalItemCount - loadMoreThreshold).coerceAtLeast(0)
        if (lastVisible >= threshold) {
            getStreamerVideosRequest(_pageIndex + 1)
        }
    }

    /**
     * A full refresh rebinds current-1 to current+1, clamped to the list; for example, current 0
     * in 10 rows gives start 0 and count 2, and current 9 gives start 8 and count 2. Otherwise
     * only the neighbours are rebound.
     */
    private fun refreshPlayerBindings(refreshAll: Boolean) {
        if (refreshAll) {
            val start = (currentPlayingPosition - 1).coerceAtLeast(0)
            val end = (currentPlayingPosition + 1).coerceAtMost(_videos.size - 1)
            val count = end - start + 1
            if (count > 0) videosAdapter.notifyPlayerBindingsChanged(start, count)
        } else {
            videosAdapter.notifyPrevNextPlayerBindingsOnly(currentPlayingPosition)
        }
    }

    /**
     * Rows without a URL are never played.
     */
    private fun playVideoAt(position: Int) {
        if (position !in _videos.indices || _videos[position].videoUrl == null) return

        val previousPosition = currentPlayingPosition
        // Device output is reset when leaving a video, so its commands do not carry into the next
        // one.
        if (previousPosition >= 0 && previousPosition != position) {
            postDeviceStop()
        }
        // A one-row step rotates the players; any other move, including the first play, loads all
        // three players for the new position.
        val refreshAll = when {
            previousPosition >= 0 && position == previousPosition + 1 -> {
                promoteNextToCurrent()
                false
            }
            previousPosition >= 0 && position == previousPosition - 1 -> {
                promotePrevToCurrent()
                false
            }
            else -> {
                loadPlayersForPosition(position)
                true
            }
        }

        // Must be set before the post, because the neighbour loading and the adapter callbacks
        // both work from this index.
        currentPlayingPosition = position
        // The player promoted or loaded for this row was paused while it was a neighbour or while
        // it loaded, and it starts here.
        exoPlayer?.playWhenReady = true

        val isAdjacentIndex = previousPosition >= 0 && (position == previousPosition + 1 || position == previousPosition - 1)

        binding.videosRecyclerView.post {
            // After a rotation, the old current player is now a neighbour on the same URL, so it
            // is only paused; the other neighbour is reloaded with its new row.
            if (isAdjacentIndex) {
                loadMediaForPrevAndNext()
            }
            refreshPlayerBindings(refreshAll)
            tryBindControlsAndSetup()
        }
    }

    /**
     * The view holder may not be attached right after a scroll, so the lookup is retried up to
     * three more times, 50 ms apart.
     */
    private fun tryBindControlsAndSetup(retryCount: Int = 0, maxRetries: Int = 3) {
        val vh = binding.videosRecyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)
        if (vh?.itemView?.windowToken != null) {
            seekBar = vh.itemView.findViewById(R.id.seek_bar)
            timeTextView = vh.itemView.findViewById(R.id.time_text_view)
            setupControls()
            return
        }
        if (retryCount < maxRetries) {
            binding.videosRecyclerView.postDelayed({
                tryBindControlsAndSetup(retryCount + 1, maxRetries)
            }, 50L)
        }
    }

    /**
     * The URI string is compared so a player already holding that video is not prepared again; at
     * either end of the list getOrNull yields null and that player is left as it is.
     */
    private fun loadMediaForPrevAndNext() {
        _videos.getOrNull(currentPlayingPosition - 1)?.videoUrl?.let { url ->
            prevExoPlayer?.let { player ->
                if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                }
                player.playWhenReady = false
            }
        }
        _videos.getOrNull(currentPlayingPosition + 1)?.videoUrl?.let { url ->
            nextExoPlayer?.let { player ->
                if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                }
                player.playWhenReady = false
            }
        }
    }

    /**
     * Stepping down one row: next becomes current, current becomes prev, and the old prev is
     * reused as next. The !! relies on initExoPlayer having run and onDestroy not yet having run.
     */
    private fun promoteNextToCurrent() {
        val next = nextExoPlayer!!
        val cur = exoPlayer
        val prev = prevExoPlayer!!
        exoPlayer = next
        prevExoPlayer = cur
        nextExoPlayer = prev
    }

    /**
     * Stepping up one row: prev becomes current, current becomes next, and the old next is reused
     * as prev.
     */
    private fun promotePrevToCurrent() {
        val prev = prevExoPlayer!!
        val next = nextExoPlayer!!
        val cur = exoPlayer
        exoPlayer = prev
        prevExoPlayer = next
        nextExoPlayer = cur
    }

    /**
     * All three players are left paused; playVideoAt starts the current one afterwards.
     */
    private fun loadPlayersForPosition(position: Int) {
        _videos.getOrNull(position)?.videoUrl?.let { url ->
            exoPlayer?.let { player ->
                if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                }
                player.playWhenReady = false
            }
        }
        _videos.getOrNull(position - 1)?.videoUrl?.let { url ->
            prevExoPlayer?.let { player ->
                if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                }
                player.playWhenReady = false
            }
        }
        _videos.getOrNull(position + 1)?.videoUrl?.let { url ->
            nextExoPlayer?.let { player ->
                if (player.currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                    player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                    player.prepare()
                }
                player.playWhenReady = false
            }
        }
    }

    /**
     * Keeps a single progress loop. The loop captures whichever player is current now, and
     * playVideoAt reaches setupControls again after every move, so the loop follows the current
     * player.
     */
    private fun setupControls() {
        progressUpdateRunnable?.let {
            binding.videosRecyclerView.removeCallbacks(it)
        }
        progressUpdateRunnable = null

        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The seek bar's maximum is the duration in milliseconds, so progress is used
                    // as a seek position directly.
                    exoPlayer?.seekTo(progress.toLong())
                    val duration = exoPlayer?.duration?.coerceAtLeast(1L) ?: 1L
                    timeTextView?.text = "${formatTime(progress.toLong())} / ${formatTime(duration)}"
                }
                // Runs for both drags and programmatic updates, so device output follows the shown
                // position either way.
                setUserDevice(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                timeTextView?.visibility = View.VISIBLE
                val duration = exoPlayer?.duration?.coerceAtLeast(1L) ?: 1L
                timeTextView?.text = "${formatTime(seekBar?.progress?.toLong() ?: 0L)} / ${formatTime(duration)}"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                timeTextView?.visibility = View.GONE
            }
        })

        // Without a current player, the listener is set but no progress loop starts.
        val player = exoPlayer ?: return
        if (player.playbackState == Player.STATE_READY) {
            seekBar?.max = player.duration.coerceAtLeast(1L).toInt()
            seekBar?.progress = player.currentPosition.toInt()
        }

        progressUpdateRunnable = object : Runnable {
            override fun run() {
                val pos = currentPlayingPosition
                // While the index is invalid, the loop keeps rescheduling without touching the UI.
                if (pos < 0 || pos >= _videos.size) {
                    binding.videosRecyclerView.postDelayed(this, progressUpdateIntervalMs)
                    return
                }
                // Ticks only while the player is ready and meant to play, so a paused video
                // freezes the bar and the device state.
                if (player.playbackState == Player.STATE_READY && player.playWhenReady) {
                    val duration = player.duration.coerceAtLeast(1L)
                    seekBar?.max = duration.toInt()
                    seekBar?.progress = player.currentPosition.toInt()
                    setUserDevice(player.currentPosition.toInt())
                }
                binding.videosRecyclerView.postDelayed(this, progressUpdateIntervalMs)
            }
        }.apply { run() }
    }

    /**
     * Example: 125000 ms is 125 s, giving "02:05"; minutes are not capped, so 3661000 ms gives
     * "61:01".
     */
    private fun formatTime(milliseconds: Long): String {
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds).toInt()
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * Example: 12999 ms is second 12; wetness is on if any wetness command's contains(12) holds,
     * and suction takes the first matching suction command's funVal, or "off" when none match.
     */
    private fun setUserDevice(progressMs: Int) {
        if (currentPlayingPosition < 0 || currentPlayingPosition >= _videos.size) return
        val video = _videos[currentPlayingPosition]
        val commands = parseVideoCommand(video) ?: return
        val t = progressMs / 1000
        val wetnessOn = commands.any { cmd -> cmd.funName == "wetness" && cmd.contains(t) }
        val suctionVal = commands.firstOrNull { cmd -> cmd.funName == "suction" && cmd.contains(t) }?.funVal ?: "off"
        if (userDeviceWetnessOn != wetnessOn) {
            userDeviceWetnessOn = wetnessOn
            EventManager.post(AppEvent.SetUserDeviceWetnessOn(wetnessOn))
        }
        if (userDeviceSuction != suctionVal) {
            userDeviceSuction = suctionVal
            EventManager.post(AppEvent.SetUserDeviceSuction(suctionVal))
        }
    }

    /**
     * Posts only when something is not already off, so repeated calls send no duplicate events.
     */
    private fun postDeviceStop() {
        if (userDeviceWetnessOn || userDeviceSuction != "off") {
            userDeviceWetnessOn = false
            userDeviceSuction = "off"
            EventManager.post(AppEvent.SetUserDeviceWetnessOn(false))
            EventManager.post(AppEvent.SetUserDeviceSuction("off"))
        }
    }

    /**
     * A video without a command returns null and caches nothing; parse failures and null results
     * are cached as empty lists and then returned as null.
     */
    private fun parseVideoCommand(video: VideoModel): List<VideoCommandModel>? {
        val json = video.command ?: return null
        val list = videoCommandCache.getOrPut(video.id) {
            try {
                val type = Types.newParameterizedType(List::class.java, VideoCommandModel::class.java)
                Json.moshi.adapter<List<VideoCommandModel>>(type).fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
        return list.takeIf { it.isNotEmpty() }
    }

    /**
     * Page 1 is always allowed for a non-empty id. Later pages wait for any running load, need
     * hasMorePages unless a chain load is in progress, and set isLoadingMore, which completion
     * clears.
     */
    private fun getStreamerVideosRequest(pageIndex: Int) {
        if (streamerId.isEmpty()) return
        if (pageIndex > 1 && isLoadingMore) return
        if (pageIndex > 1 && !hasMorePages && loadingToReachIndex == null) return
        if (pageIndex > 1) isLoadingMore = true
        lifecycleScope.launch {
            ApiClient.get(
                { requestStreamerVideos(pageIndex, this@StreamerVideosActivity) },
                this@StreamerVideosActivity,
                false,
                { list ->
                    val pageVideos = (list ?: emptyList()).map { it.toVideo() }
                    // A chain load appends pages without showing them until the target exists.
                    // Example: target 45 with pages of 20 means page 2 brings 40 rows and chains
                    // page 3, and 60 rows then scroll to row 44.
                    if (loadingToReachIndex != null) {
                        _videos.addAll(pageVideos)
                        val target = loadingToReachIndex!!
                        if (_videos.size >= target) {
                            loadingToReachIndex = null
                            _pageIndex = pageIndex
                            hasMorePages = pageVideos.size >= _pageSize
                            videosAdapter.submitList(_videos.toList())
                            // Clamping keeps the scroll inside the list.
                            val scrollPosition = (target - 1).coerceIn(0, _videos.size - 1)
                            binding.videosRecyclerView.post {
                                (binding.videosRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPosition(scrollPosition)
                                playVideoAt(scrollPosition)
                            }
                        } else if (pageVideos.size >= _pageSize) {
                            // This page's completion has not run yet, so its flag is cleared
                            // here for the next page to pass.
                            isLoadingMore = false
                            getStreamerVideosRequest(pageIndex + 1)
                        } else {
                            loadingToReachIndex = null
                            _pageIndex = pageIndex
                            hasMorePages = false
                            videosAdapter.submitList(_videos.toList())
                            if (_videos.isNotEmpty()) {
                                binding.videosRecyclerView.post { playVideoAt(0) }
                            }
                        }
                    } else {
                        // Page 1 replaces the list and clears the current index, so the next
                        // playVideoAt loads all three players from scratch.
                        _pageIndex = pageIndex
                        if (pageIndex == 1) {
                            _videos.clear()
                            currentPlayingPosition = -1
                        }
                        _videos.addAll(pageVideos)
                        videosAdapter.submitList(_videos.toList())
                        // A short page marks the end of the list.
                        if (pageVideos.size < _pageSize) hasMorePages = false
                        // The row after the last one had no video when the players were last
                        // loaded.
                        if (pageIndex > 1) loadMediaForPrevAndNext()
                        if (pageIndex == 1) {
                            // Picks the starting row with the same rules as the seeded path in
                            // onCreate.
                            val targetIndex = (initialPlayIndex - 1).coerceAtLeast(0)
                            if (_videos.size > targetIndex) {
                                binding.videosRecyclerView.post {
                                    (binding.videosRecyclerView.layoutManager as? LinearLayoutManager)?.scrollToPosition(targetIndex)
                                    playVideoAt(targetIndex)
                                }
                            } else if (_videos.size < initialPlayIndex && pageVideos.size >= _pageSize) {
                                loadingToReachIndex = initialPlayIndex
                                getStreamerVideosRequest(2)
                            } else if (_videos.isNotEmpty()) {
                                binding.videosRecyclerView.post { playVideoAt(0) }
                            }
                        }
                    }
                },
                completion = { isLoadingMore = false }
            )
        }
    }

    /**
     * The fully qualified call reaches the package-level request function, not this member. On
     * success the id is added to the pending set before the event is posted, so this screen's own
     * collector skips that event.
     */
    private fun likeVideoRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                { com.quamelin.quamelin.activity.video.likeVideoRequest(video) },
                this@StreamerVideosActivity,
                false,
                {
                    pendingLikedVideoIds.add(video.id)
                    EventManager.post(AppEvent.VideoLiked(video.id))
                },
                { _ -> onFailure() }
            )
        }
    }

    /**
     * Works like likeVideoRequest, with the unlike request and the unliked pending set.
     */
    private fun unlikeVideoRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                { com.quamelin.quamelin.activity.video.unlikeVideoRequest(video) },
                this@StreamerVideosActivity,
                false,
                {
                    pendingUnlikedVideoIds.add(video.id)
                    EventManager.post(AppEvent.VideoUnliked(video.id))
                },
                { _ -> onFailure() }
            )
        }
    }

    private fun followStreamerRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                { requestFollowStreamer(video) },
                this@StreamerVideosActivity,
                false,
                {
                    // followStreamer returns early when the streamer id is null, so the id is
                    // present here.
                    pendingFollowedStreamerIds.add(video.streamerId!!)
                    EventManager.post(AppEvent.StreamerFollowed(video.streamerId))
                },
                { _ -> onFailure() }
            )
        }
    }

}
