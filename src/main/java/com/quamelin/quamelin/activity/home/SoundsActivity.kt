/*
 * Shows the list of sounds fetched from the server, with a "no sound" row first, and lets the user
 * pick one, preview its demo or download its files. The chosen id lives in
 * PreferencesManager.recentSoundId, and each change to it, to a download's progress or to the
 * playing demo ends in refreshListItems, which rebuilds every row from soundList and this
 * activity's maps. Demo files are cached per sound and reused only while their stored version
 * matches the server's. Downloads run as coroutines keyed by sound id, and leaving with Back
 * always returns RESULT_OK with an "action" extra.
 */
package com.quamelin.quamelin.activity.home

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.adapter.home.sounds.SoundListItem
import com.quamelin.quamelin.adapter.home.sounds.SoundsAdapter
import com.quamelin.quamelin.databinding.ActivitySoundsBinding
import com.quamelin.quamelin.fragment.requestSoundList
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.manager.SoundDownloadManager
import com.quamelin.quamelin.manager.SoundManager
import com.quamelin.quamelin.manager.SoundStorageManager
import com.quamelin.quamelin.model.SoundModel
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundsActivity : BaseActivity() {

    private lateinit var binding: ActivitySoundsBinding

    private lateinit var soundsAdapter: SoundsAdapter
    private var soundList: List<SoundModel> = emptyList()
    private var listItems: List<SoundListItem> = emptyList()

    /**
     * One job per sound id. An active entry makes further download taps for that id do nothing;
     * the entry is removed when the job ends and all remaining jobs are cancelled in onDestroy.
     */
    private val downloadJobs = mutableMapOf<String, Job>()
    /**
     * The presence of a key marks that row as downloading, and the value is its percent from 0 to
     * 100, so rows rebuilt by refreshListItems mid-download keep their progress.
     */
    private val downloadingProgress = mutableMapOf<String, Int>()

    private var demoPlayer: MediaPlayer? = null
    /**
     * Id of the sound whose demo is preparing or playing; a second tap on the same id stops it,
     * and it sets isDemoPlaying on the matching row.
     */
    private var currentDemoSoundId: String? = null
    private var demoDownloadJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySoundsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.soundsRecyclerView)

        setupToolbar(binding.toolbar)

        initView()
        initData()
        initListener()

        // The result is set before finish so the caller receives the action extra even when the
        // selection did not change.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                setSavedChosenSoundsResult()
                finish()
            }
        })
    }

    private fun initView() {
        binding.soundsRecyclerView.layoutManager = LinearLayoutManager(this)
        // 8dp converted to pixels and added to the existing padding, e.g. density 2.75 gives 22px
        // on top and bottom; clipToPadding false lets rows scroll through that padding.
        val paddingVertical = (8 * resources.displayMetrics.density).toInt()
        binding.soundsRecyclerView.setPadding(
            binding.soundsRecyclerView.paddingLeft,
            binding.soundsRecyclerView.paddingTop + paddingVertical,
            binding.soundsRecyclerView.paddingRight,
            binding.soundsRecyclerView.paddingBottom + paddingVertical
        )
        binding.soundsRecyclerView.clipToPadding = false
        // Starts with the empty listItems; real rows arrive later through submitList once the
        // server list loads.
        soundsAdapter = SoundsAdapter(
            items = listItems,
            binding.soundsRecyclerView,
            onNoSoundClick = ::onNoSoundClick,
            onSoundSelectClick = ::onSoundSelectClick,
            onPlayDemoClick = ::onPlayDemoClick,
            onDownloadClick = ::onDownloadClick
        )
        binding.soundsRecyclerView.adapter = soundsAdapter

    }

    private fun initData() {
        loadSoundList()
    }

    /**
     * Stops any SoundManager playback and drops the demo player when the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        SoundManager.stop()
        demoPlayer?.release()
        demoPlayer = null
        currentDemoSoundId = null
    }

    override fun onDestroy() {
        super.onDestroy()
        downloadJobs.values.forEach { it.cancel() }
        demoDownloadJob?.cancel()
        demoPlayer?.release()
    }

    private fun loadSoundList() {
        showLoading()
        // The loading indicator is shown here and hidden in both callbacks, which is why ApiClient
        // gets showLoading = false. A null list becomes empty, and syncDeletedSound runs before
        // the refresh so the rows reflect a cleared selection.
        CoroutineScope(Dispatchers.Main).launch {
            ApiClient.get(
                { requestSoundList() },
                this@SoundsActivity,
                showLoading = false,
                success = { list ->
                    hideLoading()
                    soundList = list ?: emptyList()
                    syncDeletedSound()
                    refreshListItems()
                },
                failure = { msg ->
                    hideLoading()
                    showToast(msg ?: getString(R.string.common_loading))
                }
            )
        }
    }

    /**
     * An empty id means nothing is chosen. If the chosen sound is absent from the server list, its
     * stored files, its local record and the selection are all cleared, so the "no sound" row
     * becomes selected.
     */
    private fun syncDeletedSound() {
        val chosenId = PreferencesManager.recentSoundId
        if (chosenId.isEmpty()) return
        val chosenSoundExists = soundList.any { it.id == chosenId }
        if (!chosenSoundExists) {
            SoundStorageManager.deleteSound(this, chosenId)
            PreferencesManager.recentSoundId = ""
            PreferencesManager.removeLocalSound(chosenId)
        }
    }

    private fun refreshListItems() {
        val chosenSoundId = PreferencesManager.recentSoundId
        val newItems = mutableListOf<SoundListItem>()
        // This row is always at position 0, so the sound at soundList index i sits at adapter
        // position i + 1.
        newItems.add(SoundListItem.NoSound(isSelected = chosenSoundId.isEmpty()))
        soundList.forEach { sound ->
            newItems.add(
                SoundListItem.Item(
                    sound = sound,
                    isDownloaded = SoundStorageManager.isSoundDownloaded(this, sound.id),
                    localVersion = PreferencesManager.getLocalSoundVersion(sound.id),
                    isSelected = chosenSoundId == sound.id,
                    isDemoPlaying = sound.id == currentDemoSoundId,
                    isDownloading = downloadingProgress.containsKey(sound.id),
                    progress = downloadingProgress[sound.id] ?: 0
                )
            )
        }
        listItems = newItems
        // listItems is kept identical to what the adapter shows, because onDownloadClick finds
        // adapter positions by searching it.
        soundsAdapter.submitList(newItems)
    }

    private fun onNoSoundClick() {
        val currentChosen = PreferencesManager.recentSoundId
        if (currentChosen.isEmpty()) return
        
        PreferencesManager.recentSoundId = ""
        refreshListItems()
    }

    private fun onSoundSelectClick(sound: SoundModel) {
        // Only a sound whose files are already downloaded can be chosen.
        if (!SoundStorageManager.isSoundDownloaded(this, sound.id)) {
            showToast(getString(R.string.sounds_downloadFirst))
            return
        }

        PreferencesManager.recentSoundId = sound.id
        refreshListItems()
    }

    private fun setSavedChosenSoundsResult() {
        val resultIntent = Intent().apply {
            putExtra("action", "soundsActivitySavedChosenSounds")
        }
        setResult(RESULT_OK, resultIntent)
    }

    private fun onPlayDemoClick(sound: SoundModel) {
        // Tapping the sound whose demo is active acts as a stop toggle.
        if (currentDemoSoundId == sound.id) {
            demoPlayer?.stop()
            demoPlayer?.release()
            demoPlayer = null
            currentDemoSoundId = null
            refreshListItems()
            return
        }

        val demoUrl = sound.demoUrl
        if (demoUrl.isNullOrBlank()) return

        // File extension from the URL path, falling back to mp3 when missing or implausible
        val ext = demoUrl.substringBefore("?").substringAfterLast(".", "mp3").let {
            // Keeps a 2 to 4 character extension, e.g. "/a/demo.wav?t=1" gives "wav", "/a/demo"
            // gives "mp3" and "/a/demo.backup" gives "mp3".
            if (it.length in 2..4) it else "mp3"
        }

        val localDemoVersion = PreferencesManager.getLocalDemoVersion(sound.id)
        val demoFile = SoundStorageManager.getDemoFile(this, sound.id, ext)

        // A cached demo is played only when its stored version equals sound.version and the file
        // exists; otherwise it is downloaded again.
        if (localDemoVersion == sound.version && demoFile.exists()) {
            playDemoFile(sound.id, demoFile.absolutePath)
            return
        }

        showLoading()
        // Kept in demoDownloadJob so onDestroy can cancel it. The download runs on IO, and the
        // version is recorded only after a successful download, before the path computed above is
        // played.
        demoDownloadJob = CoroutineScope(Dispatchers.Main).launch {
            val success = withContext(Dispatchers.IO) {
                SoundDownloadManager.downloadDemoFile(this@SoundsActivity, sound.id, demoUrl, ext)
            }
            hideLoading()
            if (success) {
                PreferencesManager.setLocalDemoVersion(sound.id, sound.version)
                playDemoFile(sound.id, demoFile.absolutePath)
            } else {
                showToast(getString(R.string.sounds_fileError))
            }
        }
    }

    /**
     * Any earlier player is released first, and the row is marked playing before preparation so it
     * shows that state while the file loads.
     */
    private fun playDemoFile(soundId: String, filePath: String) {
        demoPlayer?.release()
        demoPlayer = null
        currentDemoSoundId = soundId
        refreshListItems()

        val player = MediaPlayer()
        player.setOnPreparedListener { it.start() }
        player.setOnCompletionListener {
            it.release()
            demoPlayer = null
            currentDemoSoundId = null
            refreshListItems()
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { mp, _, _ ->
            mp.release()
            demoPlayer = null
            currentDemoSoundId = null
            refreshListItems()
            true
        }
        // If setDataSource or prepareAsync throws, the demo state is reset and the rows are
        // refreshed so no row stays marked as playing.
        try {
            player.setDataSource(filePath)
            player.prepareAsync()
            demoPlayer = player
        } catch (e: Exception) {
            e.printStackTrace()
            demoPlayer = null
            currentDemoSoundId = null
            refreshListItems()
            return
        }
        demoPlayer = player
    }

    private fun onDownloadClick(sound: SoundModel) {
        val existingJob = downloadJobs[sound.id]
        if (existingJob?.isActive == true) return

        // The position comes from listItems; a sound that is not listed is ignored.
        val position = listItems.indexOfFirst { it is SoundListItem.Item && it.sound.id == sound.id }
        if (position < 0) return

        // The progress entry is set before the job starts, so a refresh during the download keeps
        // the row in its downloading state.
        downloadingProgress[sound.id] = 0
        soundsAdapter.updateItemDownloadState(position, isDownloading = true, progress = 0)

        val job = CoroutineScope(Dispatchers.Main).launch {
            val success = withContext(Dispatchers.IO) {
                // Progress callback arrives off the main thread; UI updates are posted to Main
                SoundDownloadManager.downloadAndExtract(this@SoundsActivity, sound.id, sound.sourceUrl) { downloaded, total ->
                    val percent = if (total > 0) ((downloaded * 100) / total).toInt() else 0
                    CoroutineScope(Dispatchers.Main).launch {
                        downloadingProgress[sound.id] = percent.coerceIn(0, 100)
                        // The position is looked up again on each update because the list may have
                        // been rebuilt since the download began.
                        val pos = listItems.indexOfFirst { it is SoundListItem.Item && it.sound.id == sound.id }
                        if (pos >= 0) {
                            soundsAdapter.updateItemDownloadState(pos, isDownloading = true, progress = percent.coerceIn(0, 100))
                        }
                    }
                }
            }

            // Both entries are removed before refreshListItems so the row leaves its downloading
            // state; the local version is stored only on success.
            downloadingProgress.remove(sound.id)
            downloadJobs.remove(sound.id)

            if (success) {
                PreferencesManager.setLocalSoundVersion(sound.id, sound.version)
                showToast(getString(R.string.common_savedSuccessfully))
            } else {
                showToast(getString(R.string.sounds_fileError))
            }
            refreshListItems()
        }
        downloadJobs[sound.id] = job
    }

    private fun initListener() {}
}
