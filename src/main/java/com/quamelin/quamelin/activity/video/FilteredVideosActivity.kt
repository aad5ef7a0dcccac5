/*
 * Plays the videos for one tag in a snap-scrolling list with a single ExoPlayer. requestVideos
 * fills _videos page by page and submits copies to the adapter. When scrolling stops on a new row,
 * playVideoAt moves the player there, and setupControls hooks that row's seek bar to a repeating
 * loop. Each tick of the loop feeds setUserDevice, which posts device events from the video's
 * command list. Likes and follows update rows before the request and roll back on failure; on
 * success the ids go into the pending sets before the event is posted.
 */
package com.quamelin.quamelin.activity.video

import android.content.Context
import android.content.Intent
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
import com.quamelin.quamelin.databinding.ActivityFilteredVideosBinding
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.VideoCommandModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.Json
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * Full-screen vertical list of the videos under one tag. It pages through getVideos with the tag as
 * label and plays, likes and follows as the feed does, with one player for the visible row.
 */
class FilteredVideosActivity : BaseActivity() {

    private lateinit var binding: ActivityFilteredVideosBinding
    /**
     * Empty when the extra is missing; the title then shows "#" alone and requests go out with an
     * empty tag.
     */
    private var tag: String = ""

    internal lateinit var videosAdapter: VideosAdapter
    private var exoPlayer: ExoPlayer? = null
    /**
     * Adapter position that owns the player; it stays -1 until the first video plays.
     */
    private var currentPlayingPosition = -1
    private var seekBar: SeekBar? = null
    private var timeTextView: TextView? = null
    /**
     * Kept so the loop can be removed before a new one starts and when the activity is destroyed.
     */
    private var progressUpdateRunnable: Runnable? = null
    /**
     * Last device state posted; setUserDevice compares against it so only changes are sent.
     */
    private var userDeviceWetnessOn = false
    private var userDeviceSuction = "off"
    /**
     * Parsed command lists per video id, kept for the life of the screen.
     */
    private val videoCommandCache = mutableMapOf<String, List<VideoCommandModel>>()

    internal val _pageSize = 20
    internal val _videos = mutableListOf<VideoModel>()
    private var _pageIndex = 0
    private var hasMorePages = true
    private var isLoadingMore = false
    /**
     * For example, with 20 rows loaded the next page is requested once row 15 or later is visible.
     */
    private val loadMoreThreshold = 5
    /** Ids liked, unliked, followed or unfollowed from this screen, so the matching event is skipped once. */
    internal val pendingLikedVideoIds = mutableSetOf<String>()
    internal val pendingUnlikedVideoIds = mutableSetOf<String>()
    internal val pendingFollowedStreamerIds = mutableSetOf<String>()
    internal val pendingUnfollowedStreamerIds = mutableSetOf<String>()
    private val progressUpdateIntervalMs = 8L

    companion object {
        private const val EXTRA_TAG = "tag"

        fun intent(context: Context, tag: String): Intent =
            Intent(context, FilteredVideosActivity::class.java).putExtra(EXTRA_TAG, tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilteredVideosBinding.inflate(layoutInflater)
        setContentView(binding.root)
        tag = intent.getStringExtra(EXTRA_TAG) ?: ""
        binding.toolbarTitleTextView.text = "#$tag"
        applyTopInsets(binding.appBarLayout)
        setupToolbar(binding.toolbar)

        // Video bytes go through the cache from getExoPlayerCache, with a default data source
        // behind it; FLAG_IGNORE_CACHE_ON_ERROR sends reads to the upstream source after a cache
        // error.
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(ZtoyApplication.getExoPlayerCache(this))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(this))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        exoPlayer = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build().apply {
                repeatMode = Player.REPEAT_MODE_ONE
                addListener(ExoPlayerErrorListener(this))
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // The duration is only known once the player is ready, so the seek bar
                        // loop is rebuilt then; post moves that work out of the player callback.
                        if (playbackState == Player.STATE_READY) binding.videosRecyclerView.post { setupControls() }
                    }
                })
            }
        initView()
        initEventObserve()
        requestVideos(1)
    }

    override fun onResume() {
        super.onResume()
        // Before any row is chosen, page 1's own playVideoAt starts playback instead.
        if (currentPlayingPosition != -1) binding.videosRecyclerView.post { exoPlayer?.playWhenReady = true }
    }

    override fun onPause() {
        super.onPause()
        exoPlayer?.playWhenReady = false
        postDeviceStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        postDeviceStop()
        // The loop reposts itself, so it must be removed here or it keeps running after the screen
        // is gone.
        progressUpdateRunnable?.let { binding.videosRecyclerView.removeCallbacks(it) }
        exoPlayer?.release()
        exoPlayer = null
    }

    private fun initView() {
        binding.videosRecyclerView.layoutManager = LinearLayoutManager(this)
        videosAdapter = VideosAdapter().apply {
            // Only the playing row binds the player; every other row gets null, so one player
            // serves the whole list.
            playerForPosition = { position -> if (position == currentPlayingPosition) exoPlayer else null }
            onVideoAreaClick = { position ->
                if (position == currentPlayingPosition) {
                    exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
                    notifyPlayerBindingsChanged(position, 1)
                }
            }
            showCenterPlayIconForPosition = { position ->
                position == currentPlayingPosition && exoPlayer?.playWhenReady != true
            }
            // Gives the position and duration in ms for the playing row once it is ready; the
            // duration is raised to at least 1, so an unknown length never yields a zero or
            // negative duration.
            seekBarStateForPosition = { position ->
                exoPlayer?.takeIf { position == currentPlayingPosition && it.playbackState == Player.STATE_READY }
                    ?.let { it.currentPosition to it.duration.coerceAtLeast(1L) }
            }
            onAvatarClick = { position ->
                _videos.getOrNull(position)?.let { video ->
                    val streamerId = video.streamerId ?: return@let
                    startActivity(StreamerActivity.intent(this@FilteredVideosActivity, streamerId,
                        video.streamerName, video.streamerAvatar, video.isFollow ?: 0))
                }
            }
            onFollowClick = { position -> followStreamer(position) }
            onTagClick = { _, label -> startActivity(FilteredVideosActivity.intent(this@FilteredVideosActivity, label)) }
            onLikeClick = { position -> onVideoLikeClick(position) }
        }
        binding.videosRecyclerView.adapter = videosAdapter
        PagerSnapHelper().attachToRecyclerView(binding.videosRecyclerView)
        binding.videosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val lm = recyclerView.layoutManager as LinearLayoutManager
                val visible = lm.findFirstCompletelyVisibleItemPosition()
                // If no row is fully visible, the current video keeps playing.
                if (visible != RecyclerView.NO_POSITION && visible != currentPlayingPosition) playVideoAt(visible)
                // The flags stop a second request while one is in flight, and any request after
                // the last page.
                if (!isLoadingMore && hasMorePages && lm.findLastVisibleItemPosition() >= _videos.size - loadMoreThreshold) {
                    requestVideos(_pageIndex + 1)
                }
            }
        })
    }

    private fun initEventObserve() {
        lifecycleScope.launch {
            val collector = LikedVideoCollector(this@FilteredVideosActivity)
            LikedEventFlow(EventManager.events).collect { collector.emit(it as AppEvent.VideoLiked) }
        }
        lifecycleScope.launch {
            val collector = UnlikedVideoCollector(this@FilteredVideosActivity)
            UnlikedEventFlow(EventManager.events).collect { collector.emit(it as AppEvent.VideoUnliked) }
        }
        lifecycleScope.launch {
            StreamerFollowedFlow(EventManager.events).collect(StreamerFollowedCollector(this@FilteredVideosActivity))
        }
        lifecycleScope.launch {
            StreamerUnfollowedFlow(EventManager.events).collect(UnfollowedCollector(this@FilteredVideosActivity))
        }
    }

    /** Page 1 replaces the list and starts the first video; a page shorter than _pageSize ends paging. */
    private fun requestVideos(pageIndex: Int) {
        // Page 1 skips these checks; later pages are dropped while one is loading or once no more
        // exist.
        if (pageIndex > 1 && (isLoadingMore || !hasMorePages)) return
        if (pageIndex > 1) isLoadingMore = true
        lifecycleScope.launch {
            // A copy of _videos is submitted, so the adapter never holds the list this screen
            // keeps changing; page 1's first video starts in a post after the submit.
            ApiClient.get(
                request = { getVideosRequest(pageIndex, tag) },
                activity = this@FilteredVideosActivity,
                showLoading = false,
                success = { page ->
                    _pageIndex = pageIndex
                    if (pageIndex == 1) _videos.clear()
                    _videos.addAll(page)
                    if (page.size < _pageSize) hasMorePages = false
                    videosAdapter.submitList(_videos.toList())
                    if (pageIndex == 1 && _videos.isNotEmpty()) binding.videosRecyclerView.post { playVideoAt(0) }
                },
                completion = { isLoadingMore = false }
            )
        }
    }

    private fun playVideoAt(position: Int) {
        // A missing row or a null URL leaves the player as it was.
        val url = _videos.getOrNull(position)?.videoUrl ?: return
        val previous = currentPlayingPosition
        // Leaving a row turns the device off; the new video's commands turn it on again as it
        // plays.
        if (previous >= 0 && previous != position) postDeviceStop()
        currentPlayingPosition = position
        exoPlayer?.run {
            // The same URL is not reloaded, so the current position and buffer are kept.
            if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                setMediaItem(MediaItem.fromUri(url))
                prepare()
            }
            playWhenReady = true
        }
        // Posted to the view queue, so the rebinds and the view lookup run after the current
        // scroll callback or list submit.
        binding.videosRecyclerView.post {
            if (previous >= 0) videosAdapter.notifyPlayerBindingsChanged(previous, 1)
            videosAdapter.notifyPlayerBindingsChanged(position, 1)
            // The new row's seek bar and time text replace the previous row's, then the loop
            // restarts on them.
            binding.videosRecyclerView.findViewHolderForAdapterPosition(position)?.itemView?.let { row ->
                seekBar = row.findViewById(R.id.seek_bar)
                timeTextView = row.findViewById(R.id.time_text_view)
                setupControls()
            }
        }
    }

    /** Wires the seek bar to the player and keeps one 8 ms loop that moves it and drives the device. */
    private fun setupControls() {
        // setupControls runs from both playVideoAt and the ready state, so the earlier loop is
        // removed first and only one remains.
        progressUpdateRunnable?.let { binding.videosRecyclerView.removeCallbacks(it) }
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only a user drag seeks; progress set by the loop would just seek to where the
                // player already is.
                if (fromUser) {
                    exoPlayer?.seekTo(progress.toLong())
                    timeTextView?.text = "${formatTime(progress.toLong())} / ${formatTime(exoPlayer?.duration ?: 0L)}"
                }
                // Called for drags and loop ticks alike, so the device follows playback even
                // without any touch.
                setUserDevice(progress)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) { timeTextView?.visibility = View.VISIBLE }
            override fun onStopTrackingTouch(seekBar: SeekBar?) { timeTextView?.visibility = View.GONE }
        })
        val player = exoPlayer ?: return
        progressUpdateRunnable = object : Runnable {
            override fun run() {
                if (player.playbackState == Player.STATE_READY) {
                    // max is the duration in ms, so progress and seekTo share one unit; a 90 s
                    // video gives a max of 90000.
                    seekBar?.max = player.duration.coerceAtLeast(1L).toInt()
                    seekBar?.progress = player.currentPosition.toInt()
                }
                binding.videosRecyclerView.postDelayed(this, progressUpdateIntervalMs)
            }
        }.apply { run() }
    }

    private fun formatTime(ms: Long): String {
        // Negative input counts as 0. For example, 125000 ms gives 125 s and "02:05"; minutes are
        // not capped, so 6000 s gives "100:00".
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms.coerceAtLeast(0L)).toInt()
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /** Posts the device state of the playing video's command at this second, only when it changes. */
    private fun setUserDevice(progressMs: Int) {
        val commands = _videos.getOrNull(currentPlayingPosition)?.let { parseVideoCommand(it) } ?: return
        // Commands match whole seconds, so 2999 ms is second 2; suction takes the funVal of the
        // first matching command, or "off" when none matches.
        val second = progressMs / 1000
        val wetnessOn = commands.any { it.funName == "wetness" && it.contains(second) }
        val suction = commands.firstOrNull { it.funName == "suction" && it.contains(second) }?.funVal ?: "off"
        if (userDeviceWetnessOn != wetnessOn) {
            userDeviceWetnessOn = wetnessOn
            EventManager.post(AppEvent.SetUserDeviceWetnessOn(wetnessOn))
        }
        if (userDeviceSuction != suction) {
            userDeviceSuction = suction
            EventManager.post(AppEvent.SetUserDeviceSuction(suction))
        }
    }

    private fun postDeviceStop() {
        // Nothing is posted when the device is already off, so repeated pauses send no events.
        if (!userDeviceWetnessOn && userDeviceSuction == "off") return
        userDeviceWetnessOn = false
        userDeviceSuction = "off"
        EventManager.post(AppEvent.SetUserDeviceWetnessOn(false))
        EventManager.post(AppEvent.SetUserDeviceSuction("off"))
    }

    private fun parseVideoCommand(video: VideoModel): List<VideoCommandModel>? {
        val json = video.command ?: return null
        // A parse error or null result is stored as an empty list, so each video's JSON is parsed
        // at most once; an empty list is returned as null, the same as no command.
        return videoCommandCache.getOrPut(video.id) {
            try {
                val type = Types.newParameterizedType(List::class.java, VideoCommandModel::class.java)
                Json.moshi.adapter<List<VideoCommandModel>>(type).fromJson(json) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }.takeIf { it.isNotEmpty() }
    }

    /** Optimistic like or unlike; the row goes back to its old model if the request fails. */
    private fun onVideoLikeClick(position: Int) {
        val video = _videos.getOrNull(position) ?: return
        val liked = video.isLike == 1
        // For example, a liked video with 5 likes gives 4, and a null count gives 0; an unliked
        // video with a null count gives 1.
        val count = if (liked) ((video.likeCount ?: 1) - 1).coerceAtLeast(0) else (video.likeCount ?: 0) + 1
        replaceAt(position, video.copy(isLike = if (liked) 0 else 1, likeCount = count))
        // liked is read before the change and picks both the request and the event; on failure the
        // old model is restored only if its position is still in the list.
        send({ if (liked) unlikeVideoRequest(video) else likeVideoRequest(video) },
            onSuccess = {
                if (liked) pendingUnlikedVideoIds.add(video.id) else pendingLikedVideoIds.add(video.id)
                EventManager.post(if (liked) AppEvent.VideoUnliked(video.id) else AppEvent.VideoLiked(video.id))
            },
            onFailure = { if (position < _videos.size) replaceAt(position, video) })
    }

    /** Marks every video of the streamer followed at once; all of them are restored if the request fails. */
    private fun followStreamer(position: Int) {
        val video = _videos.getOrNull(position) ?: return
        val streamerId = video.streamerId ?: return
        val snapshot = _videos.withIndex().filter { it.value.streamerId == streamerId }
        // Every row of the streamer changes, for example rows 2 and 7, not only the tapped one;
        // the indexed copies undo exactly those rows on failure.
        snapshot.forEach { replaceAt(it.index, it.value.copy(isFollow = 1)) }
        send({ followStreamerRequest(video) },
            onSuccess = {
                pendingFollowedStreamerIds.add(streamerId)
                EventManager.post(AppEvent.StreamerFollowed(streamerId))
            },
            onFailure = { snapshot.filter { it.index < _videos.size }.forEach { replaceAt(it.index, it.value) } })
    }

    private fun replaceAt(position: Int, video: VideoModel) {
        // The list and the adapter must change together, since the next page submits a copy of
        // _videos and would otherwise lose the change.
        _videos[position] = video
        videosAdapter.updateVideoAt(position, video)
    }

    /**
     * Runs in lifecycleScope, so the request is cancelled if the activity is destroyed first; the
     * response body is not used.
     */
    private fun send(request: suspend () -> BaseModel<Any>, onSuccess: () -> Unit, onFailure: () -> Unit) {
        lifecycleScope.launch {
            ApiClient.post(request, this@FilteredVideosActivity, false, { onSuccess() }, { onFailure() })
        }
    }
}
