/*
 * Shows a list of SoundListItem rows followed by one extra footer row in a RecyclerView; the "no
 * sound" row and the sound rows share one layout. submitList replaces the whole list and redraws
 * every row, while updateItemDownloadState patches a single row's download state. The optional
 * RecyclerView reference lets progress ticks go straight to a visible holder instead of rebinding
 * it. onBindViewHolder links each row's clicks to the constructor callbacks, handing back that
 * row's SoundModel.
 */
package com.quamelin.quamelin.adapter.home.sounds

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.R
import com.quamelin.quamelin.databinding.ItemSoundBinding
import com.quamelin.quamelin.databinding.ItemSpace5Binding
import com.quamelin.quamelin.model.SoundModel

/**
 * All callbacks default to no-ops. When recyclerView is null, progress updates can never find a
 * holder, so each one falls back to notifyItemChanged.
 */
class SoundsAdapter(
    private var items: List<SoundListItem> = emptyList(),
    private val recyclerView: RecyclerView? = null,
    private val onNoSoundClick: () -> Unit = {},
    private val onSoundSelectClick: (SoundModel) -> Unit = {},
    private val onPlayDemoClick: (SoundModel) -> Unit = {},
    private val onDownloadClick: (SoundModel) -> Unit = {},
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // TYPE_FOOTER has no entry in items; getItemViewType gives it to the one position past the end
    // of the list.
    companion object {
        private const val TYPE_NO_SOUND = 0
        private const val TYPE_SOUND = 1
        private const val TYPE_FOOTER = 2
    }

    // Swaps the list reference and redraws every row, footer included; there is no diffing. An
    // empty list leaves only the footer on screen.
    fun submitList(newItems: List<SoundListItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    // Update single item progress without full rebind
    fun updateItemDownloadState(position: Int, isDownloading: Boolean, progress: Int) {
        // Positions out of range are ignored, including the footer position items.size. NoSound
        // rows are skipped by the type check below.
        if (position >= 0 && position < items.size) {
            val item = items[position]
            if (item is SoundListItem.Item) {
                // Update through immutable copy
                val updatedItem = item.copy(
                    isDownloading = isDownloading,
                    progress = progress
                )
                // The list is copied and patched so that later binds of this row read the new
                // download state rather than the old one.
                val newList = items.toMutableList()
                newList[position] = updatedItem
                items = newList

                // && binds tighter than ||, so this is true when a download starts (was false, now
                // true) or on any stop. Only a row that was already downloading and still is
                // reaches the else. For example, with item.isDownloading true, an update of (true,
                // 40) only moves the bar, while (false, 100) rebinds the row so the button comes
                // back.
                if (isDownloading && !item.isDownloading || !isDownloading) {
                    // Full rebind when starting or stopping download
                    notifyItemChanged(position)
                } else {
                    // Just update progress bar
                    val holder = recyclerView?.findViewHolderForAdapterPosition(position)
                    if (holder is SoundViewHolder) {
                        // Only the bar value changes here; the disabled "downloading" button from
                        // the earlier bind stays as it was.
                        holder.updateDownloadProgressOnly(progress)
                    } else {
                        // Fallback to full rebind if holder not found
                        notifyItemChanged(position)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The footer check must come first, because items[position] would be out of bounds at
            // position items.size.
            position >= items.size -> TYPE_FOOTER
            items[position] is SoundListItem.NoSound -> TYPE_NO_SOUND
            items[position] is SoundListItem.Item -> TYPE_SOUND
            else -> throw NoWhenBranchMatchedException()
        }
    }

    // The extra one is the footer, so an empty list still gives a count of 1.
    override fun getItemCount(): Int = items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_NO_SOUND -> NoSoundViewHolder.from(parent)
            TYPE_SOUND -> SoundViewHolder.from(parent)
            TYPE_FOOTER -> FooterViewHolder.from(parent)
            else -> throw IllegalArgumentException("Unknown type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoSoundViewHolder -> {
                // The casts rely on getItemViewType having picked the holder type from this same
                // position's item.
                val noSound = items[position] as SoundListItem.NoSound
                holder.bind(noSound, onNoSoundClick)
            }

            is SoundViewHolder -> {
                val soundItem = items[position] as SoundListItem.Item
                // The lambdas capture this bind's soundItem, so each click reports the SoundModel
                // the row was last bound with.
                holder.bind(
                    item = soundItem,
                    onSelectClick = { onSoundSelectClick(soundItem.sound) },
                    onPlayDemoClick = { onPlayDemoClick(soundItem.sound) },
                    onDownloadClick = { onDownloadClick(soundItem.sound) },
                )
            }

            is FooterViewHolder -> holder.bind()
        }
    }

    // Reuses the sound row layout and hides the play, download and progress views, so only the
    // title and row click remain.
    class NoSoundViewHolder private constructor(private val binding: ItemSoundBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(noSound: SoundListItem.NoSound, onClick: () -> Unit) {
            val context = binding.root.context
            // A selected row gets a bold title in the primary color; an unselected one gets a
            // normal title in white.
            binding.titleTextView.text = context.getString(R.string.sounds_noSound)
            binding.titleTextView.setTypeface(
                Typeface.DEFAULT,
                if (noSound.isSelected) Typeface.BOLD else Typeface.NORMAL,
            )
            binding.titleTextView.setTextColor(
                context.getColor(if (noSound.isSelected) R.color.primary else R.color.white),
            )
            binding.playImageView.visibility = View.GONE
            binding.downloadButton.visibility = View.GONE
            binding.downloadProgressBar.visibility = View.GONE
            binding.mainLayout.setOnClickListener { onClick() }
        }

        companion object {
            fun from(parent: ViewGroup): NoSoundViewHolder {
                val binding = ItemSoundBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
                return NoSoundViewHolder(binding)
            }
        }
    }

    class SoundViewHolder private constructor(private val binding: ItemSoundBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // Update download progress only without rebinding everything
        fun updateDownloadProgressOnly(progress: Int) {
            binding.downloadProgressBar.progress = progress
        }

        fun bind(
            item: SoundListItem.Item,
            onSelectClick: () -> Unit,
            onPlayDemoClick: () -> Unit,
            onDownloadClick: () -> Unit,
        ) {
            val context = binding.root.context
            binding.titleTextView.text = item.sound.displayName
            binding.titleTextView.setTypeface(
                Typeface.DEFAULT,
                if (item.isSelected) Typeface.BOLD else Typeface.NORMAL,
            )
            binding.titleTextView.setTextColor(
                context.getColor(if (item.isSelected) R.color.primary else R.color.white),
            )

            // A demoUrl that is null, empty or only whitespace hides the play button.
            val canPlayDemo = !item.sound.demoUrl.isNullOrBlank()
            binding.playImageView.visibility = if (canPlayDemo) View.VISIBLE else View.GONE
            // The pause icon is shown while this row's demo is playing, and the play icon
            // otherwise.
            binding.playImageView.setImageResource(
                if (item.isDemoPlaying) R.mipmap.icon_pause else R.mipmap.icon_play
            )
            if (canPlayDemo) {
                binding.playImageView.setOnClickListener { onPlayDemoClick() }
            }

            // Handle download button and progress bar
            binding.apply {
                val btn = downloadButton
                val progressBar = downloadProgressBar

                when {
                    // A download in progress takes priority over the downloaded and update states.
                    item.isDownloading -> {
                        // Show progress bar and a disabled button
                        btn.visibility = View.VISIBLE
                        btn.isEnabled = false
                        btn.backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.primary))
                        btn.text = context.getString(R.string.sounds_downloading)
                        progressBar.visibility = View.VISIBLE
                        progressBar.progress = item.progress
                    }

                    else -> {
                        // Hide progress bar, show button
                        progressBar.visibility = View.GONE

                        val isDownloaded = item.isDownloaded
                        // An update is needed only when the sound is downloaded and its local
                        // version is lower than the model's. For example, localVersion 2 with
                        // version 3 shows "update" with the button enabled, while localVersion 3
                        // shows "downloaded" with the button disabled.
                        val needsUpdate = item.isDownloaded && item.localVersion < item.sound.version

                        btn.visibility = View.VISIBLE
                        btn.text = when {
                            !isDownloaded -> context.getString(R.string.sounds_download)
                            needsUpdate -> context.getString(R.string.sounds_update)
                            else -> context.getString(R.string.sounds_downloaded)
                        }
                        // Enabled when the sound is not downloaded or needs an update; disabled
                        // only when it is downloaded and current.
                        btn.isEnabled = !(isDownloaded && !needsUpdate)
                        // A disabled button is tinted primary_50 instead of primary.
                        btn.backgroundTintList = if (btn.isEnabled) {
                            ColorStateList.valueOf(context.getColor(R.color.primary))
                        } else {
                            ColorStateList.valueOf(context.getColor(R.color.primary_50))
                        }
                        // The listener is cleared when the button is disabled, so a recycled
                        // holder does not keep an earlier row's download action.
                        btn.setOnClickListener(
                            if (btn.isEnabled) {
                                View.OnClickListener { onDownloadClick() }
                            } else {
                                null
                            },
                        )
                    }
                }
            }

            // Selecting the row works in every download state, including during a download.
            binding.mainLayout.setOnClickListener { onSelectClick() }
        }

        companion object {
            fun from(parent: ViewGroup): SoundViewHolder {
                val binding = ItemSoundBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
                return SoundViewHolder(binding)
            }
        }
    }

    // Inflates the ItemSpace5Binding layout as the trailing footer row; it has no item data, so
    // bind sets nothing.
    class FooterViewHolder private constructor(private val binding: ItemSpace5Binding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind() {
        }

        companion object {
            fun from(parent: ViewGroup): FooterViewHolder {
                val binding = ItemSpace5Binding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false,
                )
                return FooterViewHolder(binding)
            }
        }
    }
}
