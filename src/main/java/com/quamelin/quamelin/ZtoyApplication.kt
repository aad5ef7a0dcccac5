/*
 * Initializes the app-wide managers once per process and hands out one shared on-disk media cache.
 * The cache is built lazily under a lock, so every caller in the process gets the same SimpleCache
 * instance.
 */
package com.quamelin.quamelin

import android.app.Application
import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.manager.SoundManager
import java.io.File

class ZtoyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        SessionManager.init(this)
        PreferencesManager.init(this)
        SoundManager.init(this)
    }

    companion object {
        @Volatile
        private var exoPlayerCache: SimpleCache? = null

        @JvmStatic
        fun getExoPlayerCache(applicationContext: Context): SimpleCache {
            // Double-checked locking. The outer check skips the lock once the cache exists. The
            // inner check stops two racing threads from each building a cache on the same folder.
            // @Volatile makes the write visible to the outer check.
            if (exoPlayerCache == null) {
                synchronized(ZtoyApplication::class.java) {
                    if (exoPlayerCache == null) {
                        val cacheDir = File(applicationContext.cacheDir, "exoplayer_video_cache")
                        // Least-recently-used entries are evicted once the cache passes 904 × 1024
                        // × 1024 bytes, which is 904 MiB.
                        val evictor = LeastRecentlyUsedCacheEvictor(904L * 1024 * 1024)
                        val dbProvider = StandaloneDatabaseProvider(applicationContext)
                        exoPlayerCache = SimpleCache(cacheDir, evictor, dbProvider)
                    }
                }
            }
            return exoPlayerCache!!
        }
    }

}
