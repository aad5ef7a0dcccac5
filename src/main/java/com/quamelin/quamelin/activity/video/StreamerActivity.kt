/*
 * Shows one streamer's profile and a paged grid of their videos, and lets the user follow or
 * unfollow them. onCreate shows the id, name, avatar and follow flag carried in the extras that
 * intent() builds, then requests the profile and page 1 of videos. When the profile arrives,
 * bindProfile replaces those values. Scrolling near the bottom loads further pages through the
 * same request and fades the app bar background in or out. A follow tap changes the button and
 * count before the request returns and rolls them back on failure. On success it posts an app-wide
 * event, and the pending id sets let this screen's collectors skip the event it posted itself
 * while still applying follows made elsewhere.
 */
package com.quamelin.quamelin.activity.video

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.adapter.videos.streamer.StreamerWorksAdapter
import com.quamelin.quamelin.databinding.ActivityStreamerBinding
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.model.StreamerModel
import com.quamelin.quamelin.model.StreamerVideoModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import com.quamelin.quamelin.util.CountFormatUtil
import com.quamelin.quamelin.view.GridSpacingItemDecoration
import kotlinx.coroutines.launch

class StreamerActivity : BaseActivity() {

    private lateinit var binding: ActivityStreamerBinding
    /**
     * An empty id makes both requests and the follow button do nothing.
     */
    private var streamerId: String = ""
    private var streamerName: String = ""
    private lateinit var worksAdapter: StreamerWorksAdapter
    /**
     * This is the last page that loaded successfully, and it stays 0 until the first page arrives.
     * It is also handed to the video screen on item click.
     */
    private var worksPage = 0
    internal val pageSize = 20
    private var worksLoading = false
    private var worksHasMore = true
    /**
     * The two lists grow together, so index i in allWorks and allStreamerVideos refers to the same
     * video. allWorks feeds the grid, and allStreamerVideos holds the full models passed on when a
     * cell is clicked.
     */
    private val allWorks = mutableListOf<StreamerWorksAdapter.WorkItem>()
    private val allStreamerVideos = mutableListOf<StreamerVideoModel>()
    internal var isFollowed = false
    /**
     * This is the count on screen. Toggles and events adjust it locally, and only bindProfile
     * resets it from the server.
     */
    internal var displayedFollowerCount = 0
    /**
     * The success callbacks add an id here just before posting the event, and the collector
     * removes it on seeing that event, so each entry makes the collector ignore exactly one
     * matching event.
     */
    internal val pendingFollowedStreamerIds = mutableSetOf<String>()
    internal val pendingUnfollowedStreamerIds = mutableSetOf<String>()
    /**
     * Alpha runs from 0 to 255, so 128 gives roughly half-opaque black.
     */
    private val appBarMaxAlpha = 128
    private var appBarAlphaAnimator: ValueAnimator? = null
    /**
     * This holds the last animated alpha, so a reversed fade starts from wherever the previous one
     * stopped instead of jumping.
     */
    private var appBarCurrentAlpha = 0
    /**
     * This holds the state the app bar is heading to, so a new animation starts only when
     * scrolling flips that state, not on every scroll event.
     */
    private var appBarWantsSemi = false

    companion object {
        private const val EXTRA_STREAMER_ID = "streamer_id"
        private const val EXTRA_STREAMER_NAME = "streamer_name"
        private const val EXTRA_STREAMER_AVATAR = "streamer_avatar"
        private const val EXTRA_IS_FOLLOW = "is_follow"

        /**
         * A null name or avatar is stored as an empty string, which onCreate treats as absent.
         * Only isFollow == 1 counts as followed.
         */
        fun intent(
            context: Context,
            streamerId: String,
            streamerName: String?,
            streamerAvatar: String?,
            isFollow: Int
        ): Intent = Intent(context, StreamerActivity::class.java).apply {
            putExtra(EXTRA_STREAMER_ID, streamerId)
            putExtra(EXTRA_STREAMER_NAME, streamerName ?: "")
            putExtra(EXTRA_STREAMER_AVATAR, streamerAvatar ?: "")
            putExtra(EXTRA_IS_FOLLOW, isFollow)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStreamerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        streamerId = intent.getStringExtra(EXTRA_STREAMER_ID) ?: ""
        isFollowed = intent.getIntExtra(EXTRA_IS_FOLLOW, 0) == 1

        applyTopInsets(binding.appBarLayout)
        setupToolbar(binding.toolbar)
        // initViews must run before initListeners and the video request, because both use the
        // lateinit worksAdapter.
        initViews()

        // 先用 extra 做占位，等接口返回后以接口为准
        streamerName = intent.getStringExtra(EXTRA_STREAMER_NAME)?.takeIf { it.isNotEmpty() }
            ?: getString(R.string.streamer_showcase)
        val streamerAvatar = intent.getStringExtra(EXTRA_STREAMER_AVATAR) ?: ""
        binding.toolbarTitleTextView.text = streamerName
        binding.streamerName.text = streamerName
        // The web address stays hidden until a profile with a non-empty address arrives.
        binding.streamerWebUrl.visibility = View.GONE
        // An empty avatar skips Glide and leaves the layout's default images. A non-empty one is
        // loaded uncropped into the background and circle-cropped into the avatar.
        if (streamerAvatar.isNotEmpty()) {
            Glide.with(this).load(streamerAvatar).into(binding.streamerAvatarBg)
            Glide.with(this).load(streamerAvatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(binding.streamerAvatar)
        }

        // The two requests run concurrently, so the profile and the first page of videos may
        // arrive in either order.
        getStreamerRequest()
        getStreamerVideosRequest(pageIndex = 1)
        initListeners()
        initEventObserve()
    }

    private fun initViews() {
        worksAdapter = StreamerWorksAdapter()
        binding.streamerWorksGrid.layoutManager = GridLayoutManager(this, 3)
        binding.streamerWorksGrid.addItemDecoration(GridSpacingItemDecoration(this, 3, 2))
        binding.streamerWorksGrid.adapter = worksAdapter
    }

    private fun bindProfile(streamer: StreamerModel) {
        // A null or empty server name falls back to the same default string as onCreate.
        streamerName = streamer.name?.takeIf { it.isNotEmpty() } ?: getString(R.string.streamer_showcase)
        binding.toolbarTitleTextView.text = streamerName
        binding.streamerName.text = streamerName

        // A missing avatar keeps whatever onCreate already loaded from the extras.
        val streamerAvatar = streamer.avatar?.takeIf { it.isNotEmpty() }
        if (streamerAvatar != null) {
            Glide.with(this).load(streamerAvatar).into(binding.streamerAvatarBg)
            Glide.with(this).load(streamerAvatar)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(binding.streamerAvatar)
        }

        val webUrl = streamer.webUrl
        binding.streamerWebUrl.text = webUrl ?: ""
        binding.streamerWebUrl.visibility = if (!webUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Null counts from the server are shown as 0.
        binding.streamerLikesReceived.text = CountFormatUtil.formatCount((streamer.likeCount ?: 0).toLong())

        // This overwrites any local adjustments made by taps or events before the profile arrived.
        displayedFollowerCount = streamer.fanCount ?: 0
        binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())
        binding.streamerEvaluationCount.text = CountFormatUtil.formatCount((streamer.evaluationCount ?: 0).toLong())

        val signature = streamer.detail.orEmpty()
        binding.streamerSignature.text = signature
        binding.streamerSignature.visibility = if (signature.isNotEmpty()) View.VISIBLE else View.GONE

        // The server flag replaces the extra's flag, and a null isFollow counts as not followed.
        isFollowed = streamer.isFollow == true
        updateFollowButton()

        // The profile section and the grid become visible only after the profile loads, even if
        // video pages arrived first.
        binding.streamerProfileRest.visibility = View.VISIBLE
        binding.streamerWorksGrid.visibility = View.VISIBLE
    }

    private fun updateFollowButton() {
        binding.streamerBtnFollow.apply {
            text = getString(if (isFollowed) R.string.streamer_followed else R.string.streamer_follow)
            backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    this@StreamerActivity,
                    if (isFollowed) R.color.light_black else R.color.red_tt
                )
            )
        }
    }

    private fun loadMoreWorks() {
        // The request repeats this check, so the early return here only saves a call.
        if (worksLoading || !worksHasMore) return
        getStreamerVideosRequest(pageIndex = worksPage + 1)
    }

    private fun initListeners() {
        binding.streamerBtnFollow.setOnClickListener {
            // Without an id there is nothing to send, so the tap changes nothing.
            if (streamerId.isEmpty()) return@setOnClickListener
            val oldIsFollowed = isFollowed
            // 乐观更新 UI
            isFollowed = !isFollowed
            updateFollowButton()
            // For example, 10 followers and not followed: a tap shows 11, and a failed follow
            // brings it back to 10.
            displayedFollowerCount = if (isFollowed) (displayedFollowerCount + 1).coerceAtLeast(0)
            else (displayedFollowerCount - 1).coerceAtLeast(0)
            binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())

            if (isFollowed) {
                followStreamerRequest(onFailure = {
                    isFollowed = oldIsFollowed
                    updateFollowButton()
                    displayedFollowerCount = (displayedFollowerCount - 1).coerceAtLeast(0)
                    binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())
                })
            } else {
                unfollowStreamerRequest(onFailure = {
                    isFollowed = oldIsFollowed
                    updateFollowButton()
                    displayedFollowerCount = (displayedFollowerCount + 1).coerceAtLeast(0)
                    binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())
                })
            }
        }

        // A copy of the loaded videos is passed, so pages added here later do not alter the list
        // already handed over, along with position + 1, the last loaded page and whether more
        // pages exist.
        worksAdapter.onItemClickListener = { position, _ ->
            startActivity(
                StreamerVideosActivity.intent(
                    this,
                    streamerId,
                    streamerName,
                    position + 1,
                    ArrayList(allStreamerVideos),
                    worksPage,
                    worksHasMore
                )
            )
        }

        binding.streamerScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { scrollView, _, scrollY, _, _ ->
            val visibleBottom = scrollY + scrollView.height
            // With no child to measure, the listener returns early and the app bar fade is skipped
            // as well.
            val contentHeight = scrollView.getChildAt(0)?.height ?: return@OnScrollChangeListener
            if (visibleBottom >= contentHeight - 400) {
                loadMoreWorks()
            }
            // Any offset from the top makes the app bar semi-opaque, and returning to 0 clears it.
            val shouldBeSemi = scrollY > 0
            if (shouldBeSemi != appBarWantsSemi) {
                appBarWantsSemi = shouldBeSemi
                // Cancelling first stops two animators from writing the background at once.
                appBarAlphaAnimator?.cancel()
                val targetAlpha = if (shouldBeSemi) appBarMaxAlpha else 0
                appBarAlphaAnimator = ValueAnimator.ofInt(appBarCurrentAlpha, targetAlpha).apply {
                    duration = 200
                    addUpdateListener { anim ->
                        appBarCurrentAlpha = anim.animatedValue as Int
                        binding.appBarLayout.setBackgroundColor(Color.argb(appBarCurrentAlpha, 0, 0, 0))
                    }
                    start()
                }
            }
        })
    }

    private fun initEventObserve() {
        lifecycleScope.launch {
            // Each collector runs in lifecycleScope, so both stop when the activity is destroyed.
            // Each one keeps only its own event type for this streamer.
            EventManager.events.collect { event ->
                if (event !is AppEvent.StreamerFollowed) return@collect
                if (event.streamerId != streamerId) return@collect
                // This event came from this screen's own request, whose count change is already
                // shown, so it is consumed without applying it again.
                if (pendingFollowedStreamerIds.contains(event.streamerId)) {
                    pendingFollowedStreamerIds.remove(event.streamerId)
                    return@collect
                }
                // The event came from another screen, so the count and button are brought in line
                // here.
                displayedFollowerCount = (displayedFollowerCount + 1).coerceAtLeast(0)
                binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())
                isFollowed = true
                updateFollowButton()
            }
        }
        lifecycleScope.launch {
            EventManager.events.collect { event ->
                if (event !is AppEvent.StreamerUnfollowed) return@collect
                if (event.streamerId != streamerId) return@collect
                // As with follows, this screen's own unfollow is skipped once, and its pending
                // entry is removed.
                if (pendingUnfollowedStreamerIds.contains(event.streamerId)) {
                    pendingUnfollowedStreamerIds.remove(event.streamerId)
                    return@collect
                }
                displayedFollowerCount = (displayedFollowerCount - 1).coerceAtLeast(0)
                binding.streamerFollowerCount.text = CountFormatUtil.formatCount(displayedFollowerCount.toLong())
                isFollowed = false
                updateFollowButton()
            }
        }
    }

    private fun getStreamerRequest() {
        if (streamerId.isEmpty()) return
        lifecycleScope.launch {
            ApiClient.get(
                request = { RetrofitClient.apiService.getStreamer(streamerId) },
                activity = this@StreamerActivity,
                false,
                success = { streamer: StreamerModel? ->
                    streamer?.let { bindProfile(it) }
                }
            )
        }
    }

    private fun followStreamerRequest(onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                request = { RetrofitClient.apiService.followStreamer(mapOf("streamerId" to streamerId)) },
                activity = this@StreamerActivity,
                false,
                success = {
                    pendingFollowedStreamerIds.add(streamerId)
                    EventManager.post(AppEvent.StreamerFollowed(streamerId))
                },
                failure = { onFailure() }
            )
        }
    }

    private fun unfollowStreamerRequest(onFailure: () -> Unit = {}) {
        lifecycleScope.launch {
            ApiClient.post(
                request = { RetrofitClient.apiService.unfollowStreamer(mapOf("streamerId" to streamerId)) },
                activity = this@StreamerActivity,
                false,
                success = {
                    pendingUnfollowedStreamerIds.add(streamerId)
                    EventManager.post(AppEvent.StreamerUnfollowed(streamerId))
                },
                failure = { onFailure() }
            )
        }
    }

    /**
     * Page 1 always goes through, even while a later page is loading or paging has ended, so the
     * first load or a reload is never blocked. Every page sets worksLoading, so scrolling starts no
     * other page while one loads, and completion clears it on success or error. A page shorter than
     * pageSize ends paging: with pageSize 20, a page of 13 items sets worksHasMore to false.
     */
    private fun getStreamerVideosRequest(pageIndex: Int) {
        if (streamerId.isEmpty()) return
        if (pageIndex > 1 && (worksLoading || !worksHasMore)) return
        worksLoading = true
        lifecycleScope.launch {
            ApiClient.get(
                request = { RetrofitClient.apiService.getStreamerVideos(pageIndex, pageSize, streamerId) },
                activity = this@StreamerActivity,
                false,
                success = { list: List<StreamerVideoModel>? ->
                    val items = list.orEmpty()
                    worksPage = pageIndex
                    if (pageIndex == 1) {
                        // Page 1 clears both lists together, which keeps their indexes aligned on
                        // a reload.
                        allWorks.clear()
                        allStreamerVideos.clear()
                    }
                    allStreamerVideos.addAll(items)
                    allWorks.addAll(items.map { video ->
                        StreamerWorksAdapter.WorkItem(
                            video.coverUrl,
                            video.likeCount ?: 0,
                            video.isLike == true
                        )
                    })
                    worksAdapter.setItems(allWorks.toList())
                    if (items.size < pageSize) worksHasMore = false
                },
                completion = { worksLoading = false }
            )
        }
    }
}
