/*
 * A vertically snapping, one-at-a-time video feed that pages its list from the server and drives a
 * user device from per-video command JSON as playback advances. Three ExoPlayers hold the current
 * row and its two neighbours, and their roles rotate as the user scrolls. When a scroll settles,
 * playVideoAt picks the new row and either rotates the players or reloads them. It then posts a
 * binding refresh and restarts an 8 ms polling loop that moves the seek bar and calls
 * setUserDevice. Like and follow update the list at once, send the request, and roll back on
 * failure; on success they record ids in the pending sets before posting the matching AppEvent.
 */
package com.quamelin.quamelin.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.squareup.moshi.Types
import com.quamelin.quamelin.ZtoyApplication
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.video.FilteredVideosActivity
import com.quamelin.quamelin.activity.video.StreamerActivity
import com.quamelin.quamelin.adapter.videos.VideosAdapter
import com.quamelin.quamelin.databinding.FragmentVideosBinding
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.model.VideoCommandModel
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.Json
import com.quamelin.quamelin.fragment.getVideosRequest as requestVideosPage
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/** 刷視頻：上下滑動逐條播放，並依視頻指令通知裝置 */
@UnstableApi
class VideosFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentVideosBinding? = null
    private val binding get() = _binding!!

    /**
     * Assigned in initView; the page-load success callback and refreshPlayerBindings need it to be
     * assigned first.
     */
    lateinit var videosAdapter: VideosAdapter
    /**
     * -1 means nothing has been played yet; playVideoAt treats any value below 0 as "no previous
     * row", so the first play always loads all three players.
     */
    private var currentPlayingPosition = -1
    internal var isFragmentFirstVisible: Boolean = false
    /**
     * The three references are swapped by the promote functions, so one ExoPlayer object holds
     * different roles over time; only the role each field names is fixed.
     */
    private var exoPlayer: ExoPlayer? = null
    private var prevExoPlayer: ExoPlayer? = null
    private var nextExoPlayer: ExoPlayer? = null
    /**
     * Both views belong to the current row's ViewHolder and are looked up again on every
     * playVideoAt, because holders are recycled.
     */
    private var seekBar: SeekBar? = null
    private var timeTextView: TextView? = null
    /** 進度定時更新任務，重新設定控制條時移除舊的 */
    private var progressUpdateRunnable: Runnable? = null
    /**
     * Set in onViewCreated by an unchecked cast, so the host activity must extend BaseActivity.
     */
    private lateinit var baseActivity: BaseActivity
    /**
     * Last page that loaded successfully; tryLoadMore asks for this plus one.
     */
    private var _pageIndex: Int = 0
    /**
     * A page returning fewer items than this marks the end of the feed.
     */
    internal val _pageSize = 20
    /**
     * A page-1 load replaces this list with a new object; later pages append to it.
     */
    internal var _videos = mutableListOf<VideoModel>()
    /**
     * hasMorePages and isLoadingMore gate only requests for pages above 1.
     */
    private var hasMorePages = true
    private var isLoadingMore = false

    /** 當前播放視頻的裝置指令狀態，變化時透過 EventManager 通知 */
    private var userDeviceWetnessOn = false
    /**
     * "off" is the idle suction value that setUserDevice and postDeviceStop compare against.
     */
    private var userDeviceSuction = "off"
    /**
     * Keyed by video id; a parse failure is stored as an empty list, so a broken command string is
     * parsed only once.
     */
    private val videoCommandCache = mutableMapOf<String, List<VideoCommandModel>>()

    // 本地點讚/取消點讚/關注/取消關注記錄
    internal val pendingLikedVideoIds = mutableSetOf<String>()
    /**
     * Ids enter these sets only after the server accepts the request, just before the matching
     * event is posted.
     */
    internal val pendingUnlikedVideoIds = mutableSetOf<String>()
    internal val pendingFollowedStreamerIds = mutableSetOf<String>()
    internal val pendingUnfollowedStreamerIds = mutableSetOf<String>()
    /**
     * 8 ms gives about 125 progress updates per second while playing.
     */
    private val progressUpdateIntervalMs = 8L

    /** 恢復時繼續播放當前視頻 */
    override fun onResume() {
        super.onResume()
        // Only resumes once a row has been chosen; the post defers the call to the view's message
        // queue.
        if (currentPlayingPosition != -1) {
            view?.post { exoPlayer?.playWhenReady = true }
        }
    }

    /** 距底 5 項即預載下一頁 */
    private val loadMoreThreshold = 5

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = FragmentVideosBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Players are built before the adapter, whose lambdas read them, and the adapter is built
        // before the first page can arrive and call submitList.
        baseActivity = activity as BaseActivity
        baseActivity.applyTopInsets(binding.appBarLayout)
        initExoPlayer()
        initView()
        initData()
        initListener()
        initEventObserve()
    }

    /** 暫停時停止播放並停止裝置 */
    override fun onPause() {
        super.onPause()
        // Pausing also stops the device, so it does not keep running while the page is hidden.
        exoPlayer?.playWhenReady = false
        postDeviceStop()
    }

    /** 清理資源，避免記憶體洩漏 */
    override fun onDestroyView() {
        super.onDestroyView()
        // The device is stopped first; the players are then released and cleared, so adapter
        // lambdas and listeners see null instead of released players.
        postDeviceStop()
        exoPlayer?.release()
        prevExoPlayer?.release()
        nextExoPlayer?.release()
        exoPlayer = null
        prevExoPlayer = null
        nextExoPlayer = null
        _binding = null
    }

    /** 建立當前、前一個、後一個 ExoPlayer，共用帶快取的資料源 */
    private fun initExoPlayer() {
        val context = requireContext()
        // All three players share one cache-backed source, so a neighbour's preloaded bytes are
        // reused when it becomes current.
        val cache = ZtoyApplication.getExoPlayerCache(context)
        val upstreamFactory = DefaultDataSource.Factory(context)
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

        val playbackStateListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // seekBarStateForPosition returns a value only for READY players, so neighbour
                    // rows are rebound as soon as any player finishes preparing.
                    refreshPlayerBindings(includeCurrent = false)
                }
            }
        }
        // On all three players, since each becomes current in turn; the screen follows the current
        // one.
        val keepScreenOnListener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Reads the current player rather than the one that fired, so a neighbour's state
                // change cannot turn the screen-on flag on by itself.
                view?.keepScreenOn = exoPlayer?.isPlaying == true
            }
        }
        // 當前播放器
        exoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build().apply {
                // REPEAT_MODE_ALL with one media item makes each video loop.
                repeatMode = Player.REPEAT_MODE_ALL
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }
        // 上一個、下一個：僅預載，不自動播放
        prevExoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build().apply {
                // Neighbours stay paused; the current player gets playWhenReady = true only in
                // playVideoAt.
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = false
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }
        nextExoPlayer = ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build().apply {
                repeatMode = Player.REPEAT_MODE_ALL
                playWhenReady = false
                addListener(playbackStateListener)
                addListener(PlayerErrorListener(this))
                addListener(keepScreenOnListener)
            }
    }

    /** 初始化 RecyclerView */
    private fun initView() {
        // The default LinearLayoutManager is vertical.
        binding.videosRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        videosAdapter = VideosAdapter(_videos).apply {
            playerForPosition = { position ->
                when (position) {
                    // Maps rows relative to currentPlayingPosition, and every other row gets null.
                    // Before the first play (current = -1), row 0 matches the -1 + 1 branch and
                    // receives nextExoPlayer.
                    currentPlayingPosition -> exoPlayer
                    currentPlayingPosition - 1 -> prevExoPlayer
                    currentPlayingPosition + 1 -> nextExoPlayer
                    else -> null
                }
            }
            onVideoAreaClick = { position ->
                if (position == currentPlayingPosition) {
                    exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
                    view?.post {
                        val vh = binding.videosRecyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)
                        vh?.itemView?.findViewById<View>(com.quamelin.quamelin.R.id.center_play_icon)?.visibility =
                            if (exoPlayer?.playWhenReady == true) View.GONE else View.VISIBLE
                    }
                }
            }
            showCenterPlayIconForPosition = { position ->
                position == currentPlayingPosition && exoPlayer?.playWhenReady != true
            }
            seekBarStateForPosition = { position ->
                val p = when {
                    position == currentPlayingPosition -> exoPlayer
                    position == currentPlayingPosition - 1 -> prevExoPlayer
                    position == currentPlayingPosition + 1 -> nextExoPlayer
                    else -> null
                }
                if (p != null && p.playbackState == Player.STATE_READY) {
                    // Duration is negative while unknown, so it is raised to at least 1 to keep
                    // division by it safe.
                    val dur = p.duration.coerceAtLeast(1L)
                    Pair(p.currentPosition, dur)
                } else null
            }
            onAvatarClick = { position -> openStreamerProfile(position) }
            onFollowClick = { position -> followStreamer(position) }
            onTagClick = { position, tag -> onVideoTagClick(position, tag) }
            onLikeClick = { position -> onVideoLikeClick(position) }
        }
        binding.videosRecyclerView.adapter = videosAdapter

        // Snapping settles on one item per fling, which the idle handler relies on to find a fully
        // visible row.
        PagerSnapHelper().attachToRecyclerView(binding.videosRecyclerView)
    }

    private fun initData() {
        // Only fetches data; nothing plays until a scroll settles or playVideoAt is called from
        // elsewhere.
        getVideosRequest(1)
    }

    /** 滑動停止時播放當前項並預載前後、預取下一頁 */
    private fun initListener() {
        binding.videosRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    // This is NO_POSITION when no row is fully visible; settling on the row
                    // already playing does not restart it.
                    val firstCompletelyVisible = lm.findFirstCompletelyVisibleItemPosition()
                    if (firstCompletelyVisible != RecyclerView.NO_POSITION && firstCompletelyVisible != currentPlayingPosition) {
                        playVideoAt(firstCompletelyVisible)
                    }
                    // Runs on every idle, even when the row did not change.
                    tryLoadMore(lm, recyclerView)
                }
            }
        })
    }

    /** 刷新播放器綁定：includeCurrent 時刷新當前及前後項，否則僅刷新前後項 */
    private fun refreshPlayerBindings(includeCurrent: Boolean) {
        if (includeCurrent) {
            // Example: current 9 of 10 rows gives start 8, end 9, count 2. With an empty list and
            // current -1, end is -1 and count is 0, so nothing is notified.
            val start = (currentPlayingPosition - 1).coerceAtLeast(0)
            val end = (currentPlayingPosition + 1).coerceAtMost(_videos.size - 1)
            val count = end - start + 1
            if (count > 0) {
                videosAdapter.notifyPlayerBindingsChanged(start, count)
            }
        } else {
            videosAdapter.notifyPrevNextPlayerBindingsOnly(currentPlayingPosition)
        }
    }

    private fun openStreamerProfile(position: Int) {
        // Invalid positions and rows without a streamerId do nothing; a null isFollow is passed as
        // 0.
        val video = _videos.getOrNull(position) ?: return
        val streamerId = video.streamerId ?: return
        startActivity(
            StreamerActivity.intent(
                requireContext(),
                streamerId,
                video.streamerName,
                video.streamerAvatar,
                video.isFollow ?: 0
            )
        )
    }

    /** 關注：同一作者（streamerId）的所有視頻 isFollow 一次更新，失敗時還原 */
    private fun followStreamer(position: Int) {
        if (position < 0 || position >= _videos.size) return
        val model = _videos[position]
        val streamerId = model.streamerId ?: return
        // Every row by the same streamer is flipped together; the untouched models are captured
        // first, so failure restores them position by position.
        val positions = _videos.indices.filter { _videos[it].streamerId == streamerId }
        val positionModelPairs = positions.map { it to _videos[it] }
        positions.forEach { pos ->
            _videos[pos] = _videos[pos].copy(isFollow = 1)
            videosAdapter.updateVideoAt(pos, _videos[pos])
        }
        followStreamerRequest(model) { positionModelPairs.forEach { (pos, m) -> _videos[pos] = m; videosAdapter.updateVideoAt(pos, _videos[pos]) } }
    }

    /** 本地更新 isLike、likeCount 即時刷新，再發送請求，失敗時回滾 */
    private fun onVideoLikeClick(position: Int) {
        if (position < 0 || position >= _videos.size) return
        val model = _videos[position]
        if (model.isLike == 1) {
            // Example: likeCount 5 with isLike 1 gives 4; a null count is treated as 1, giving 0.
            // Liking from a null count gives 1.
            val updatedCount = ((model.likeCount ?: 1) - 1).coerceAtLeast(0)
            _videos[position] = model.copy(isLike = 0, likeCount = updatedCount)
            videosAdapter.updateVideoAt(position, _videos[position])
            // The rollback restores the whole model captured before the change.
            unlikeVideoRequest(model) { rollback(position, model) }
        } else {
            val updatedCount = (model.likeCount ?: 0) + 1
            _videos[position] = model.copy(isLike = 1, likeCount = updatedCount)
            videosAdapter.updateVideoAt(position, _videos[position])
            likeVideoRequest(model) { rollback(position, model) }
        }
    }

    private fun rollback(position: Int, previous: VideoModel) {
        // Positions that no longer exist are ignored.
        if (position >= 0 && position < _videos.size) {
            _videos[position] = previous
            videosAdapter.updateVideoAt(position, _videos[position])
        }
    }

    /** 點擊標籤：跳轉到對應標籤視頻列表 */
    private fun onVideoTagClick(position: Int, tag: String) {
        // Only the tag is used to build the filtered list.
        startActivity(FilteredVideosActivity.intent(requireContext(), tag))
    }

    /** 距底不足 loadMoreThreshold 項時載入下一頁 */
    private fun tryLoadMore(lm: LinearLayoutManager, recyclerView: RecyclerView) {
        if (isLoadingMore || !hasMorePages || _videos.isEmpty()) return
        val total = recyclerView.adapter?.itemCount ?: 0
        if (total == 0) return
        // Example: 40 rows gives triggerPos 35, so loading starts once row 35 is even partly
        // visible. With 3 rows it is 0, so any visible row triggers loading.
        val triggerPos = (total - loadMoreThreshold).coerceAtLeast(0)
        if (lm.findLastVisibleItemPosition() >= triggerPos) {
            getVideosRequest(_pageIndex + 1)
        }
    }

    /**
     * Each collector runs in the view's lifecycle scope and is cancelled in onDestroyView.
     */
    private fun initEventObserve() {
        // 通知時刷新數據；本頁自己發出的事件由 pending ids 略過一次
        // Tied to the view, so a recreated view does not add a second set of observers.
        viewLifecycleOwner.lifecycleScope.launch {
            VideoLikedFlow(EventManager.events).collect(VideoLikedCollector(this@VideosFragment))
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val collector = VideoUnlikedCollector(this@VideosFragment)
            // The cast throws if this flow ever emits another event type; the same applies to the
            // two follow collectors below.
            VideoUnlikedFlow(EventManager.events).collect { collector.emit(it as AppEvent.VideoUnliked) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val collector = StreamerFollowedCollector(this@VideosFragment)
            StreamerFollowedFlow(EventManager.events).collect { collector.emit(it as AppEvent.StreamerFollowed) }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            val collector = StreamerUnfollowedCollector(this@VideosFragment)
            StreamerUnfollowedFlow(EventManager.events).collect { collector.emit(it as AppEvent.StreamerUnfollowed) }
        }

        // 首次切到視頻頁時開始播放第一條
        viewLifecycleOwner.lifecycleScope.launch {
            MainTabBarSelectionFlow(EventManager.events).collect(MainTabBarSelectionCollector(this@VideosFragment))
        }
    }

    /** 切換到指定位置播放：相鄰時互換播放器，否則重新載入當前及前後媒體 */
    fun playVideoAt(position: Int) {
        // Out-of-range rows and rows without a URL leave the current state unchanged.
        if (position !in _videos.indices) return
        val video = _videos[position]
        val videoUrl = video.videoUrl ?: return

        val previousIndex = currentPlayingPosition
        
        // 切換前清除指令，等待新指令
        if (previousIndex >= 0 && previousIndex != position) {
            // The device is stopped only on a real switch; re-selecting the same row keeps its
            // state.
            postDeviceStop()
        }
        
        // Example: previous 4 and target 5 rotates next forward; target 3 rotates prev forward.
        // Target 7, or the first play (previous -1), reloads all three players.
        val isAdjacent = previousIndex >= 0 && (position == previousIndex + 1 || position == previousIndex - 1)
        if (previousIndex >= 0 && position == previousIndex + 1) promoteNextToCurrent()
        else if (previousIndex >= 0 && position == previousIndex - 1) promotePrevToCurrent()
        else loadPlayersForPosition(position)

        // Must be set after the rotation and before the posted refresh. playerForPosition reads
        // this field to map holders to the rotated players.
        currentPlayingPosition = position

        // After rotation the old current sits in a neighbour slot still playing, until
        // loadMediaForPrevAndNext pauses it in the post below.
        exoPlayer?.playWhenReady = true
        // Posted so the RecyclerView has rebound rows to the rotated players before the holder is
        // looked up.
        view?.post {
            if (isAdjacent) loadMediaForPrevAndNext()
            // 相鄰切換時僅刷新前後綁定，否則連當前項一併刷新
            refreshPlayerBindings(includeCurrent = !isAdjacent)
            binding.videosRecyclerView.findViewHolderForAdapterPosition(currentPlayingPosition)?.let { vh ->
                val container = vh.itemView
                // The holder may be missing or detached; then the controls are not rebuilt and the
                // previous polling loop keeps running.
                if (container.windowToken != null) {
                    seekBar = container.findViewById<SeekBar>(com.quamelin.quamelin.R.id.seek_bar)
                    timeTextView = container.findViewById<TextView>(com.quamelin.quamelin.R.id.time_text_view)
                    setupControls()
                }
            }
        }
    }

    /** 重新加載前一個和后一個視頻 */
    private fun loadMediaForPrevAndNext() {
        // 前一個視頻：媒體源不同時重新綁定，但不播放
        val prevVideo = _videos.getOrNull(currentPlayingPosition - 1)
        // At the first or last row the missing neighbour's player keeps its old media.
        if (prevVideo != null) {
            val url = prevVideo.videoUrl
            if (url != null) {
                prevExoPlayer?.run {
                    // A matching URL keeps the buffered media. A rotated-in stale player, such as
                    // the one two rows back after promoteNextToCurrent, gets reloaded.
                    if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                        setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                        prepare()
                    }
                    // Set even when the URL matches, which pauses the former current player after
                    // rotation.
                    playWhenReady = false
                }
            }
        }
        
        // 后一個視頻：媒體源不同時重新綁定，但不播放
        val nextVideo = _videos.getOrNull(currentPlayingPosition + 1)
        if (nextVideo != null) {
            val url = nextVideo.videoUrl
            if (url != null) {
                nextExoPlayer?.run {
                    if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                        setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                        prepare()
                    }
                    playWhenReady = false
                }
            }
        }
    }

    /** 后一個→當前、當前→前一個、前一個→后一個（換引用，不重新綁定 URL） */
    private fun promoteNextToCurrent() {
        // Example: prev A, current B, next C becomes current C, prev B, next A. The !! throws once
        // the players are cleared in onDestroyView.
        val next = nextExoPlayer!!
        val current = exoPlayer
        val prev = prevExoPlayer!!
        exoPlayer = next
        prevExoPlayer = current
        nextExoPlayer = prev
    }

    /** 1. 当前→后一個  2. 前一個→当前  3. 后一個→前一個（換引用，不重新綁定 URL） */
    private fun promotePrevToCurrent() {
        // Example: prev A, current B, next C becomes current A, prev C, next B.
        val prev = prevExoPlayer!!
        val next = nextExoPlayer!!
        val current = exoPlayer
        exoPlayer = prev
        prevExoPlayer = next
        nextExoPlayer = current
    }

    /** 首批或跳轉時：綁定當前、前一個、后一個的播放器並設置媒體源 */
    private fun loadPlayersForPosition(position: Int) {
        val currentVideo = _videos.getOrNull(position)
        if (currentVideo != null) {
            val url = currentVideo.videoUrl
            if (url != null) {
                // Same URL check as for the neighbours; this player is left paused too, and
                // playVideoAt starts it afterwards.
                exoPlayer?.run {
                    if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                        setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                        prepare()
                    }
                    playWhenReady = false
                }
            }
        }
        val prevVideo = _videos.getOrNull(position - 1)
        if (prevVideo != null) {
            val url = prevVideo.videoUrl
            if (url != null) {
                prevExoPlayer?.run {
                    if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                        setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                        prepare()
                    }
                    playWhenReady = false
                }
            }
        }
        val nextVideo = _videos.getOrNull(position + 1)
        if (nextVideo != null) {
            val url = nextVideo.videoUrl
            if (url != null) {
                nextExoPlayer?.run {
                    if (currentMediaItem?.localConfiguration?.uri?.toString() != url) {
                        setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                        prepare()
                    }
                    playWhenReady = false
                }
            }
        }
    }

    /** 設定進度控制條和時間顯示（ViewHolder 重用時需重新設定）；可拖曳、8ms 定時同步進度與裝置 */
    private fun setupControls() {
        // Removing the old loop keeps a single polling loop; without this, every switch would add
        // another 8 ms loop.
        progressUpdateRunnable?.let { view?.removeCallbacks(it) }
        progressUpdateRunnable = null
        this.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    exoPlayer?.seekTo(progress.toLong())
                    val dur = exoPlayer?.duration?.coerceAtLeast(1L) ?: 1L
                    timeTextView?.text = "${formatTime(progress.toLong())} / ${formatTime(dur)}"
                }
                // Fires for programmatic progress changes from the loop as well as for drags, so
                // the device follows both.
                setUserDevice(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                timeTextView?.visibility = View.VISIBLE
                val dur = exoPlayer?.duration?.coerceAtLeast(1L) ?: 1L
                val cur = seekBar?.progress?.toLong() ?: 0L
                timeTextView?.text = "${formatTime(cur)} / ${formatTime(dur)}"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                timeTextView?.visibility = View.GONE
            }
        })
        // The loop below holds this specific player object, not the exoPlayer field, so it keeps
        // polling this object after a later rotation.
        val playerForProgress = exoPlayer ?: return
        if (playerForProgress.playbackState == Player.STATE_READY) {
            val duration = playerForProgress.duration
            // An unknown (negative) or zero duration becomes 1, which keeps max valid.
            val safeDuration = if (duration > 0) duration else 1L
            seekBar?.max = safeDuration.toInt()
            seekBar?.progress = playerForProgress.currentPosition.toInt()
        }
        // The loop reschedules itself in both branches, so it runs until setupControls removes it;
        // it moves the bar only while its player is ready and set to play.
        val runnable = object : Runnable {
            override fun run() {
                if (currentPlayingPosition >= 0 && currentPlayingPosition < _videos.size) {
                    if (playerForProgress.playbackState == Player.STATE_READY && playerForProgress.playWhenReady) {
                        val dur = playerForProgress.duration
                        val safeDuration = if (dur > 0) dur else 1L
                        seekBar?.max = safeDuration.toInt()
                        seekBar?.progress = playerForProgress.currentPosition.toInt()
                        setUserDevice(playerForProgress.currentPosition.toInt())
                    }
                    // 定時回調不更新時間文字（僅拖動時更新）
                    view?.postDelayed(this, progressUpdateIntervalMs)
                } else {
                    view?.postDelayed(this, progressUpdateIntervalMs)
                }
            }
        }
        // The first tick runs synchronously, so the bar is correct before the first delay.
        runnable.run()
        progressUpdateRunnable = runnable
    }

    private fun formatTime(ms: Long): String {
        // Example: 125,000 ms is 125 s, giving "02:05". Minutes are not capped, so 3,725,000 ms
        // gives "62:05".
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms).toInt()
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /** 依當前播放秒數查詢視頻指令，狀態變化時通知裝置 */
    private fun setUserDevice(progressMs: Int) {
        // Example: progress 12,900 ms is second 12. Wetness is on if any wetness command contains
        // 12; suction takes the first matching suction command's funVal, or "off".
        if (currentPlayingPosition < 0 || currentPlayingPosition >= _videos.size) return
        val curr = parseVideoCommand(_videos[currentPlayingPosition])
        val currentSecond = progressMs / 1000
        val wetnessOn = curr?.any { it.funName == "wetness" && it.contains(currentSecond) } ?: false
        val suction = curr?.firstOrNull { it.funName == "suction" && it.contains(currentSecond) }?.funVal ?: "off"
        
        // 僅當狀態改變時才發送事件（避免重複）
        if (userDeviceWetnessOn != wetnessOn) {
            // Events go out only on transitions, although this runs about 125 times a second.
            userDeviceWetnessOn = wetnessOn
            EventManager.post(AppEvent.SetUserDeviceWetnessOn(wetnessOn))
        }
        if (userDeviceSuction != suction) {
            userDeviceSuction = suction
            EventManager.post(AppEvent.SetUserDeviceSuction(suction))
        }
    }
    private fun postDeviceStop() {
        // Returns when the device is already idle, which keeps repeated pause and switch calls
        // from posting duplicate stop events.
        if (!userDeviceWetnessOn && userDeviceSuction == "off") return
        userDeviceWetnessOn = false
        userDeviceSuction = "off"
        EventManager.post(AppEvent.SetUserDeviceWetnessOn(false))
        EventManager.post(AppEvent.SetUserDeviceSuction("off"))
    }

    private fun parseVideoCommand(video: VideoModel): List<VideoCommandModel>? {
        // A video with no command string returns null and is not cached.
        val commandStr = video.command ?: return null
        val list = videoCommandCache.getOrPut(video.id) {
            try {
                val adapterCmd = Json.moshi.adapter<List<VideoCommandModel>>(
                    Types.newParameterizedType(List::class.java, VideoCommandModel::class.java)
                )
                adapterCmd.fromJson(commandStr) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
        // An empty or unparseable command list is returned as null, the same as no commands.
        return list.takeIf { it.isNotEmpty() }
    }

    /**
     * 獲取視頻列表（分頁）
     */
    private fun getVideosRequest(pageIndex: Int) {
        // Page 1 always proceeds, which allows a reload; it skips the guards and does not set
        // isLoadingMore.
        if (pageIndex > 1 && isLoadingMore) return
        if (pageIndex > 1 && !hasMorePages) return
        if (pageIndex > 1) isLoadingMore = true

        lifecycleScope.launch {
            // On success, data must be non-null. Page 1 replaces the list and later pages append;
            // a snapshot copy goes to the adapter. isLoadingMore is cleared in completion whether
            // or not the request succeeds.
            ApiClient.get(
                request = { requestVideosPage(pageIndex) },
                activity = baseActivity,
                showLoading = false,
                success = { data ->
                    val newVideos = data!!
                    _pageIndex = pageIndex
                    if (_pageIndex == 1) _videos = newVideos.toMutableList()
                    else _videos.addAll(newVideos)

                    if (newVideos.size < _pageSize) {
                        // Example: a full page of 20 leaves paging on; a page of 13 ends it.
                        hasMorePages = false
                    }
                    videosAdapter.submitList(_videos.toList())
                    // The row after the last one had no video when the players were last loaded.
                    if (pageIndex > 1) loadMediaForPrevAndNext()
                },
                completion = { isLoadingMore = false }
            )
        }
    }

    /**
     * 點讚請求，失敗時回調 onFailure
     */
    private fun likeVideoRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        // Runs in the fragment's lifecycle scope, not the view's. The id is added to the pending
        // set before the event is posted, so collectors can already see it.
        lifecycleScope.launch {
            ApiClient.post(
                request = { com.quamelin.quamelin.fragment.likeVideoRequest(video) },
                activity = baseActivity,
                showLoading = false,
                success = {
                    pendingLikedVideoIds.add(video.id)
                    EventManager.post(AppEvent.VideoLiked(video.id))
                },
                failure = { onFailure() }
            )
        }
    }

    /**
     * 取消點讚請求，失敗時回調 onFailure
     */
    private fun unlikeVideoRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            // Mirrors likeVideoRequest, using the unliked set and the VideoUnliked event.
            ApiClient.post(
                request = { com.quamelin.quamelin.fragment.unlikeVideoRequest(video) },
                activity = baseActivity,
                showLoading = false,
                success = {
                    pendingUnlikedVideoIds.add(video.id)
                    EventManager.post(AppEvent.VideoUnliked(video.id))
                },
                failure = { onFailure() }
            )
        }
    }

    private fun followStreamerRequest(video: VideoModel, onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                request = { com.quamelin.quamelin.fragment.followStreamerRequest(video) },
                activity = baseActivity,
                showLoading = false,
                success = {
                    pendingFollowedStreamerIds.add(video.streamerId!!)
                    EventManager.post(AppEvent.StreamerFollowed(video.streamerId!!))
                },
                failure = { onFailure() }
            )
        }
    }
}
