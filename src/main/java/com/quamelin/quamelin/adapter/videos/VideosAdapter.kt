/*
 * Binds each VideoModel to an inflated item row and sends taps back to the caller by adapter
 * position. The player, seek-bar state and centre play icon for a row come from lambdas the caller
 * assigns, so playback state lives outside the adapter. Rows are refreshed along three paths:
 * submitList diffs a whole new list, updateVideoAt swaps one item with a social payload, and the
 * two notify methods send a player payload. The three-argument onBindViewHolder reads those
 * payloads to pick a full, player-only or social-only bind. Two top-level helpers run the
 * follow-button and like-burst animations used by the click listeners.
 */
package com.quamelin.quamelin.adapter.videos

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.media3.common.Player
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.quamelin.quamelin.R
import com.quamelin.quamelin.databinding.ItemVideosBinding
import com.quamelin.quamelin.model.VideoModel
import com.quamelin.quamelin.util.CountFormatUtil

/**
 * The optional initial list is shown with no diff or notification, because nothing has been
 * displayed yet.
 */
class VideosAdapter(
    initVideos: List<VideoModel> = emptyList()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This list is replaced as a whole and never changed in place. updateVideoAt swaps in a copy,
     * and submitList keeps the caller's list after diffing it against the previous one.
     */
    private var videos: List<VideoModel> = initVideos

    /**
     * Asked on every full and player-only bind. Returning null, or leaving this unset, detaches
     * any player from the row's PlayerView.
     */
    var playerForPosition: ((Int) -> Player?)? = null
    var onVideoAreaClick: ((Int) -> Unit)? = null
    /**
     * The pair is progress in milliseconds, then duration in milliseconds. A null result leaves
     * the seek bar with whatever values it already had.
     */
    var seekBarStateForPosition: ((Int) -> Pair<Long, Long>?)? = null

    /**
     * The icon shows only when this returns true. An unset lambda counts as false and hides it.
     */
    var showCenterPlayIconForPosition: ((Int) -> Boolean)? = null

    var onAvatarClick: ((Int) -> Unit)? = null
    var onFollowClick: ((Int) -> Unit)? = null
    /**
     * The tag string passed here has no leading '#', because it is the trimmed entry from the
     * comma-split label.
     */
    var onTagClick: ((Int, String) -> Unit)? = null
    var onLikeClick: ((Int) -> Unit)? = null

    companion object {
        const val TYPE_VIDEO = 0
        /**
         * Any() instances compare by identity, so a payload matches only when it is this exact
         * object. No other payload can trigger a partial bind.
         */
        private val PAYLOAD_PLAYER_UPDATE = Any()
        private val PAYLOAD_SOCIAL_UPDATE = Any()
    }

    /**
     * An out-of-range position is ignored without error. Only the like count, like icon and follow
     * button are redrawn for the changed row; its title, comment count and tags refresh only on a
     * later full bind.
     */
    fun updateVideoAt(position: Int, video: VideoModel) {
        if (position !in 0 until videos.size) return
        val newList = videos.toMutableList().also { it[position] = video }
        videos = newList
        notifyItemChanged(position, PAYLOAD_SOCIAL_UPDATE)
    }

    /**
     * A count of zero or less sends nothing. The start index is not range-checked here.
     */
    fun notifyPlayerBindingsChanged(start: Int, count: Int) {

        if (count > 0) {
            notifyItemRangeChanged(start, count, PAYLOAD_PLAYER_UPDATE)
        }
    }

    /**
     * Only the two neighbours are refreshed, not the current row. For example, currentPosition 0
     * refreshes just row 1, and the last row refreshes just the row before it.
     */
    fun notifyPrevNextPlayerBindingsOnly(currentPosition: Int) {
        val prevPos = currentPosition - 1
        val nextPos = currentPosition + 1
        if (prevPos >= 0) {
            notifyItemChanged(prevPos, PAYLOAD_PLAYER_UPDATE)
        }
        if (nextPos < itemCount) {
            notifyItemChanged(nextPos, PAYLOAD_PLAYER_UPDATE)
        }
    }

    /**
     * 以 DiffUtil 更新列表，只刷新變更項目
     */
    fun submitList(videos: List<VideoModel>) {
        // The diff has to be worked out before this.videos is replaced, because the callback
        // compares the old list with the new one. The updates are then dispatched so that the
        // notifications match the stored list.
        val diff = DiffUtil.calculateDiff(VideoDiffCallback(this.videos, videos))
        this.videos = videos
        diff.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) = notifyItemRangeInserted(position, count)
            override fun onRemoved(position: Int, count: Int) = notifyItemRangeRemoved(position, count)
            override fun onMoved(fromPosition: Int, toPosition: Int) = notifyItemMoved(fromPosition, toPosition)
            override fun onChanged(position: Int, count: Int, payload: Any?) =
                notifyItemRangeChanged(position, count, payload)
        })
    }

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // viewType is ignored because getItemViewType always returns TYPE_VIDEO.
        return VideoViewHolder.from(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolderInternal(holder as VideoViewHolder, position, updatePlayerOnly = true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val vh = holder as VideoViewHolder
        when {
            // A partial bind runs only when every payload asks for it. Mixed payloads, any other
            // payload, or none trigger a full bind.
            payloads.isNotEmpty() && payloads.all { it == PAYLOAD_PLAYER_UPDATE } ->
                bindViewHolderInternal(vh, position, updatePlayerOnly = true)
            // The item comes from the current list, so the values that updateVideoAt just stored
            // are the ones shown.
            payloads.isNotEmpty() && payloads.all { it == PAYLOAD_SOCIAL_UPDATE } ->
                vh.bindSocialOnly(videos[position]) { count -> CountFormatUtil.formatCount(count) }
            else ->
                bindViewHolderInternal(vh, position, updatePlayerOnly = false)
        }
    }

    /**
     * videos[position] is read even for a player-only bind, so position must be inside the current
     * list.
     */
    private fun bindViewHolderInternal(holder: VideoViewHolder, position: Int, updatePlayerOnly: Boolean) {
        val video = videos[position]
        if (!updatePlayerOnly) {
            holder.bind(
                video = video,
                playerForPosition = playerForPosition,
                onVideoAreaClick = onVideoAreaClick,
                seekBarStateForPosition = seekBarStateForPosition,
                showCenterPlayIconForPosition = showCenterPlayIconForPosition,
                onAvatarClick = onAvatarClick,
                onFollowClick = onFollowClick,
                onTagClick = onTagClick,
                onLikeClick = onLikeClick,
                formatCount = { count -> CountFormatUtil.formatCount(count) }
            )
        } else {
            holder.bindPlayerOnly(
                playerForPosition = playerForPosition,
                seekBarStateForPosition = seekBarStateForPosition,
                showCenterPlayIconForPosition = showCenterPlayIconForPosition
            )
        }
    }

    override fun getItemViewType(position: Int): Int = TYPE_VIDEO

    /**
     * The click listeners read the holder's position when tapped, so a row moved by a later list
     * update reports where it is now. NO_POSITION is checked before each callback is invoked.
     */
    class VideoViewHolder private constructor(
        private val binding: ItemVideosBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every listener, visibility and transform is set again on each call so that a recycled
         * row keeps nothing from its last item. The one exception is the seek bar, which stays as
         * it was when the state lambda returns null.
         */
        fun bind(
            video: VideoModel,
            playerForPosition: ((Int) -> Player?)?,
            onVideoAreaClick: ((Int) -> Unit)?,
            seekBarStateForPosition: ((Int) -> Pair<Long, Long>?)?,
            showCenterPlayIconForPosition: ((Int) -> Boolean)?,
            onAvatarClick: ((Int) -> Unit)?,
            onFollowClick: ((Int) -> Unit)?,
            onTagClick: ((Int, String) -> Unit)?,
            onLikeClick: ((Int) -> Unit)?,
            formatCount: (Int) -> String
        ) {

            // The position is read once for the lambdas queried during this bind. Click listeners
            // read it again when tapped.
            val position = bindingAdapterPosition

            // PlayerView 播放
            val player = playerForPosition?.invoke(position)
            // Assigning the same Player that PlayerView already holds does nothing, so clearing it
            // first makes the next line attach again even when the lambda returns the same
            // instance.
            binding.playerView.player = null
            binding.playerView.player = player

            binding.playerView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onVideoAreaClick?.invoke(position)
                }
            }

            seekBarStateForPosition?.invoke(position)?.let { state ->
                val (progressMs, durationMs) = state
                // The duration is clamped so that max is never below 1, and progress is clamped
                // into [0, max]. For example, (5000, 0) gives max 1 and progress 1, and (-200,
                // 30000) gives max 30000 and progress 0.
                val durationForBar = durationMs.coerceAtLeast(1L).toInt()
                binding.seekBar.max = durationForBar
                binding.seekBar.progress = progressMs.coerceIn(0L, durationForBar.toLong()).toInt()
            }

            // 中央播放 icon：由外部決定是否顯示
            binding.centerPlayIcon.visibility = if (showCenterPlayIconForPosition?.invoke(position) == true)
                View.VISIBLE else View.GONE

            // 左側資訊區設為可點擊、可聚焦的容器
            binding.leftInfoContainer.isClickable = true
            // A clickable view takes the touches that land on it even though no listener is set on
            // it here.
            binding.leftInfoContainer.isFocusable = true
            // The name text shares onAvatarClick with the avatar image, so both taps report the
            // same event.
            binding.streamerNameText.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onAvatarClick?.invoke(position)
                }
            }

            // 留言數量與按讚數字：以 formatCount 格式化
            binding.commentCountText.text = formatCount(video.commentCount ?: 0)
            // A null count is shown as formatCount(0).
            binding.likeCountText.text = formatCount(video.likeCount ?: 0)

            // 關注按鈕：若已關注（isFollow == 1）隱藏按鈕
            binding.followBtnWrapper.visibility = if (video.isFollow == 1) View.GONE else View.VISIBLE
            // Scale and alpha are reset in case the row was bound again while a follow burst was
            // still part-way through.
            binding.followBtnWrapper.scaleX = 1f
            binding.followBtnWrapper.scaleY = 1f
            binding.followBtnWrapper.alpha = 1f
            // The position is read at tap time and kept. onFollowClick gets that value after the
            // 250 ms animation, even if the row moves in the meantime.
            binding.followBtnWrapper.setOnClickListener {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                // The end action puts the button back at full scale and alpha before onFollowClick
                // runs. The button stays visible until a rebind sees isFollow == 1.
                playFollowBurst(binding.followBtnWrapper) {
                    onFollowClick?.invoke(position)
                }
            }

            // 載入主播頭像
            val avatarUrl = video.streamerAvatar
            // A new Glide request into the same ImageView replaces any earlier request still
            // pending for it, so a recycled row does not show the previous avatar once this load
            // finishes.
            Glide.with(binding.root.context)
                .load(avatarUrl)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(binding.avatarImage)
            binding.avatarImage.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onAvatarClick?.invoke(position)
                }
            }

            // 互動圖示
            binding.commentIcon.setImageResource(R.mipmap.icon_comment)
            // 依據影片資料中的按讚狀態切換愛心圖示
            binding.likeIcon.setImageResource(
                if (video.isLike == 1) R.mipmap.icon_like_selected else R.mipmap.icon_like_normal
            )

            // 按讚：單擊愛心圖示或單擊按讚數字皆可觸發
            val likeClickListener = View.OnClickListener {
                // As with follow, the tapped position is kept and passed on 50 ms later, while the
                // 500 ms burst is still playing.
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@OnClickListener
                // 先播放愛心動畫，延遲 50ms 後觸發回呼
                playLikeBurst(binding.likeBurst)
                binding.likeBurst.postDelayed({
                    onLikeClick?.invoke(position)
                }, 50)
            }
            // The icon and the count text share one listener, so both behave identically.
            binding.likeIcon.setOnClickListener(likeClickListener)
            binding.likeCountText.setOnClickListener(likeClickListener)

            // 顯示 streamer 名稱
            binding.streamerNameText.text = video.streamerName?.let { "@$it" } ?: ""

            // 標題僅在有內容時顯示
            binding.titleText.text = video.title ?: ""
            // The title is not trimmed, unlike detail, so a title of only spaces stays visible.
            binding.titleText.visibility =
                if (binding.titleText.text.isNullOrEmpty()) View.GONE else View.VISIBLE

            // Detail 與 #Tag 同一行，Tag 可點擊並觸發 onTagClick
            // Detail：取自 VideoModel.detail
            val detailStr = video.detail?.trim()?.takeIf { it.isNotEmpty() } ?: ""
            // Tags：由 label 以逗號分割，顯示為 #tag 格式
            val tagsList = video.label
                ?.split(",")
                ?.map { it.trim() }
                ?.filter { it.isNotEmpty() }
                ?: emptyList()
            // For example, a label of " a, ,b" gives tagsList ["a","b"] and tagsStr "#a #b". With
            // detail "hi", combinedText becomes "hi #a #b".
            val tagsStr = tagsList.joinToString(" ") { "#$it" }
            // 同一行：Detail + 空格 + Tag
            val combinedText = if (tagsStr.isEmpty()) detailStr else "$detailStr $tagsStr"
            // Plain text is set first. It is replaced by the spannable below only when there are
            // tags, and the movement method is needed for ClickableSpan taps to reach onClick.
            binding.detailAndTagsText.text = combinedText
            binding.detailAndTagsText.movementMethod = LinkMovementMethod.getInstance()
            if (tagsList.isNotEmpty() && combinedText.isNotEmpty()) {
                val spannable = SpannableStringBuilder(combinedText)
                // Tag 起始位置 = Detail 長度 + 1（空格），若無 Detail 則從 0 開始
                var pos = if (detailStr.isEmpty()) 0 else detailStr.length + 1
                tagsList.forEach { tag ->
                    val withHash = "#$tag"
                    val start = combinedText.indexOf(withHash, pos)
                    if (start >= 0) {
                        val end = start + withHash.length
                        // Moving pos past each match gives duplicates their own spans and stops
                        // prefix overlaps. For tags ["ab","a"] in "#ab #a", "#a" is searched from
                        // 3 and found at 4, not inside "#ab".
                        pos = end
                        spannable.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    // The position is read when the span is tapped. tag is the
                                    // loop value captured for this span.
                                    val position = bindingAdapterPosition
                                    if (position != RecyclerView.NO_POSITION) {
                                        onTagClick?.invoke(position, tag)
                                    }
                                }
                                // Drawing the span white with no underline replaces the default
                                // link colour and underline.
                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.isUnderlineText = false
                                    ds.color = Color.WHITE
                                }
                            },
                            start,
                            end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                }
                // The spannable replaces the plain text only in this branch. A row without tags
                // keeps the plain string.
                binding.detailAndTagsText.text = spannable
            }
            binding.detailAndTagsText.visibility =
                if (combinedText.isEmpty()) View.GONE else View.VISIBLE
        }

        /**
         * Repeats the player, seek-bar and play-icon steps of bind using the current
         * bindingAdapterPosition. Text, images and click listeners are left untouched.
         */
        fun bindPlayerOnly(
            playerForPosition: ((Int) -> Player?)?,
            seekBarStateForPosition: ((Int) -> Pair<Long, Long>?)?,
            showCenterPlayIconForPosition: ((Int) -> Boolean)?
        ) {
            val position = bindingAdapterPosition
            val player = playerForPosition?.invoke(position)
            binding.playerView.player = null
            binding.playerView.player = player
            seekBarStateForPosition?.invoke(position)?.let { (progressMs, durationMs) ->
                val durationForBar = durationMs.coerceAtLeast(1L).toInt()
                binding.seekBar.max = durationForBar
                binding.seekBar.progress = progressMs.coerceIn(0L, durationForBar.toLong()).toInt()
            }
            binding.centerPlayIcon.visibility = if (showCenterPlayIconForPosition?.invoke(position) == true)
                View.VISIBLE else View.GONE
        }

        /**
         * Only the like count, like icon and follow button change. The comment count and every
         * other view keep their last full-bind values.
         */
        fun bindSocialOnly(video: VideoModel, formatCount: (Int) -> String) {
            binding.likeCountText.text = formatCount(video.likeCount ?: 0)
            binding.likeIcon.setImageResource(
                if (video.isLike == 1) R.mipmap.icon_like_selected else R.mipmap.icon_like_normal
            )
            binding.followBtnWrapper.visibility = if (video.isFollow == 1) View.GONE else View.VISIBLE
            // The transform is reset only when the button stays visible. A running follow
            // animation is not cancelled here.
            if (video.isFollow != 1) {
                binding.followBtnWrapper.scaleX = 1f
                binding.followBtnWrapper.scaleY = 1f
                binding.followBtnWrapper.alpha = 1f
            }
        }

        companion object {
            /**
             * Inflating with the parent but attachToParent false gives the row layout params from
             * the parent, while RecyclerView does the attaching itself.
             */
            fun from(parent: ViewGroup): VideoViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val binding = ItemVideosBinding.inflate(inflater, parent, false)
                return VideoViewHolder(binding)
            }
        }
    }
}

/**
 * 关注按钮放大淡出动画：结束后复位按钮并调 [onEnd]
 */
internal fun playFollowBurst(followBtn: View, onEnd: () -> Unit) {
    // Over 250 ms the button grows to 1.3× and fades to 0. ViewPropertyAnimator runs withEndAction
    // only when the animation ends normally, so onEnd is skipped if the animation is cancelled.
    followBtn.animate()
        .scaleX(1.3f)
        .scaleY(1.3f)
        .alpha(0f)
        .setDuration(250)
        .setInterpolator(DecelerateInterpolator())
        .withEndAction {
            followBtn.scaleX = 1f
            followBtn.scaleY = 1f
            followBtn.alpha = 1f
            onEnd()
        }
        .start()
}

// ============================================================================
// 点赞爆发动画
// ============================================================================

/**
 * 播放点赞爆发效果
 */
internal fun playLikeBurst(burstView: View) {
    // The view is raised above its siblings and given an 8 dp elevation converted to pixels, for
    // example 22 px at a density of 2.75. A hardware layer is held only while the animation runs.
    burstView.bringToFront()
    burstView.elevation = 8f * burstView.resources.displayMetrics.density
    burstView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
    burstView.visibility = View.VISIBLE
    // The burst starts at 0.3× scale and full opacity, then grows to 2.0× while fading out over
    // 500 ms.
    burstView.scaleX = 0.3f
    burstView.scaleY = 0.3f
    burstView.alpha = 1.0f
    burstView.animate()
        .scaleX(2.0f)
        .scaleY(2.0f)
        .alpha(0f)
        .setDuration(500)
        .setInterpolator(DecelerateInterpolator())
        .withEndAction {
            // Visibility, scale, alpha, elevation and layer type are all put back to neutral so
            // that the next burst starts from a known state.
            burstView.visibility = View.GONE
            burstView.scaleX = 1.0f
            burstView.scaleY = 1.0f
            burstView.alpha = 1.0f
            burstView.elevation = 0f
            burstView.setLayerType(View.LAYER_TYPE_NONE, null)
        }
        .start()
}
