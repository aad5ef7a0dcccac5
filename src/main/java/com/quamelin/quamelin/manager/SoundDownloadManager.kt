/*
 * Downloads sound files over HTTP and stores them: a demo file saved beside the sound's storage,
 * or a zip pack unpacked through SoundStorageManager. Both public calls use the same private
 * fetch, which streams the response body into a target file and reports progress as it goes. Any
 * exception, including network errors thrown by the blocking call, is caught in the caller, so
 * both return false instead of throwing. The downloaded file is deleted in finally whatever the
 * outcome.
 */
package com.quamelin.quamelin.manager

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Fetches sound packs and demos. Both calls block, so callers run them on Dispatchers.IO, and
 * both return false instead of throwing.
 */
object SoundDownloadManager {
    /**
     * One shared client serves every call made through this object.
     */
    private val client = OkHttpClient()

    /** Saves the demo at SoundStorageManager.getDemoFile; the old file stays until one arrives. */
    fun downloadDemoFile(context: Context, soundId: String, url: String, ext: String): Boolean {
        val demoFile = SoundStorageManager.getDemoFile(context, soundId, ext)
        // The body is written under a separate ".part" name first, so the demo path never holds a
        // partly written file.
        val tempFile = File(demoFile.parentFile, "${demoFile.name}.part")
        return try {
            demoFile.parentFile?.mkdirs()
            // The rename runs only when fetch returns true, because && stops at a false result.
            // The progress callback is a no-op here.
            fetch(url, tempFile) { _, _ -> } && tempFile.renameTo(demoFile)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            // This runs whether or not the rename happened; after a successful rename no ".part"
            // file remains to delete.
            tempFile.delete()
        }
    }

    /**
     * Downloads the zip into the cache folder, reporting (bytes so far, total bytes; -1 when the
     * server gives no length), then hands it to SoundStorageManager.validateAndExtractZip.
     */
    fun downloadAndExtract(
        context: Context,
        soundId: String,
        sourceUrl: String,
        onProgress: (downloaded: Long, total: Long) -> Unit,
    ): Boolean {
        // The name depends only on soundId, so two downloads of the same sound at once would write
        // to the same cache file.
        val zipFile = File(context.cacheDir, "sound_$soundId.zip")
        return try {
            // Extraction is attempted only when the whole body was written; an HTTP error status
            // skips it and gives false.
            fetch(sourceUrl, zipFile, onProgress) &&
                SoundStorageManager.validateAndExtractZip(zipFile, soundId, context)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            // The zip is always removed afterwards, so the cache keeps no downloaded packs.
            zipFile.delete()
        }
    }

    /**
     * Returns false for a non-2xx status or a missing body, and true once the stream reaches its
     * end. Network and I/O errors propagate to the caller.
     */
    private fun fetch(url: String, target: File, onProgress: (Long, Long) -> Unit): Boolean {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) return false
            val body = response.body ?: return false
            // This is -1 when the server sends no length, and it is passed to onProgress
            // unchanged.
            val total = body.contentLength()
            var downloaded = 0L
            body.byteStream().use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8 * 1024)
                    // Each read returns at most 8192 bytes. For a 20,000-byte body the callback
                    // might see 8192, 16384, then 20000, but the chunk sizes depend on the stream.
                    while (true) {
                        val read = input.read(buffer)
                        // A negative count marks the end of the stream.
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        onProgress(downloaded, total)
                    }
                }
            }
            return true
        }
    }
}
