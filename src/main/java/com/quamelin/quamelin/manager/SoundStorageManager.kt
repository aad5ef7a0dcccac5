/*
 * Keeps each sound in its own folder under the app's private "sounds" directory. A sound counts as
 * downloaded when that folder has gentle, normal and strong subfolders. validateAndExtractZip
 * builds these from an archive in a sibling temporary folder and only replaces the old folder
 * after every entry is copied. listLocalSoundTasks reads the same subfolders back as (folder,
 * name, extension) triples.
 */
package com.quamelin.quamelin.manager

import android.content.Context
import java.io.File
import java.util.zip.ZipFile

object SoundStorageManager {
    private const val SOUNDS_DIR_NAME = "sounds"
    /**
     * These names are what isSoundDownloaded checks and the only subfolders that are extracted or
     * listed.
     */
    private val REQUIRED_SUBFOLDERS = setOf("gentle", "normal", "strong")

    fun getSoundsDir(context: Context): File {
        return context.getDir(SOUNDS_DIR_NAME, Context.MODE_PRIVATE)
    }

    fun getSoundRootDir(context: Context, soundId: String): File = File(getSoundsDir(context), soundId)

    fun isSoundDownloaded(context: Context, soundId: String): Boolean {
        val base = getSoundRootDir(context, soundId)
        if (!base.isDirectory) return false
        // All three must be directories, but an empty one still counts.
        return REQUIRED_SUBFOLDERS.all { File(base, it).isDirectory }
    }

    /**
     * Checks that the archive has a single top-level folder containing all required
     * subfolders, extracts those subfolders into a temporary directory and then moves
     * it in place of the sound's directory.
     */
    fun validateAndExtractZip(zipFile: File, soundId: String, context: Context): Boolean {
        val soundsDir = getSoundsDir(context)
        val targetDir = File(soundsDir, soundId)
        // The temporary folder sits beside the target, so the final rename stays inside the sounds
        // directory.
        val tempDir = File(soundsDir, "${soundId}_tmp")
        try {
            tempDir.mkdirs()
            ZipFile(zipFile).use { zipFileHandle ->
                val entries = zipFileHandle.entries().toList()
                if (entries.isEmpty()) return false

                // The name before the first slash is taken. "pack/gentle/a.mp3" gives "pack", but
                // a root file "readme.txt" gives itself, which adds a second name and rejects the
                // archive.
                val topLevelDirs = entries
                    .map { it.name.let { name ->
                        if (name.contains("/")) name.substringBefore("/")
                        else name
                    } }
                    .filter { it.isNotEmpty() }
                    .distinct()

                if (topLevelDirs.size != 1) return false
                val topLevelName = topLevelDirs.single()
                val prefix = "$topLevelName/"

                val allSubfolders = entries
                    .filter { !it.isDirectory && it.name.startsWith(prefix) }
                    .mapNotNull { entry ->
                        val relative = entry.name.removePrefix(prefix)
                        // For "gentle/a.mp3" this gives "gentle". A file lying directly in the top
                        // folder gives its own name, which is harmless because only the required
                        // names are checked.
                        val subfolder = relative.trim('/').substringBefore("/")
                        subfolder.takeIf { it.isNotEmpty() }
                    }
                    .distinct()
                    .toSet()
                // Extra subfolders are allowed. Directory entries were filtered out, so each
                // required subfolder needs at least one file.
                if (!REQUIRED_SUBFOLDERS.all { it in allSubfolders }) return false

                // The trailing separator stops a sibling path such as "x_tmp2" from passing the
                // prefix check.
                val tempRootPath = tempDir.canonicalPath + File.separator
                for (entry in entries) {
                    if (entry.isDirectory) continue
                    if (!entry.name.startsWith(prefix)) continue

                    val relativeParts = entry.name.removePrefix(prefix).split("/").filter { it.isNotEmpty() }
                    // One part means the file sits directly in the top folder, so it is not
                    // copied.
                    if (relativeParts.size < 2) continue
                    val subfolder = relativeParts[0]
                    if (subfolder !in REQUIRED_SUBFOLDERS) continue

                    // Nested paths are kept, so "gentle/a/b.mp3" is written as gentle/a/b.mp3.
                    val relativePath = relativeParts.drop(1).joinToString("/")
                    if (relativePath.isEmpty()) continue

                    val outFile = File(tempDir, "$subfolder/$relativePath")
                    // Skip entries that would be written outside the temporary directory
                    if (!outFile.canonicalPath.startsWith(tempRootPath)) continue
                    outFile.parentFile?.mkdirs()
                    zipFileHandle.getInputStream(entry).use { input ->
                        outFile.outputStream().use { output ->
                            input.copyTo(output)
                        }
                    }
                }
            }

            // The previous folder is only removed once extraction has finished, so a rejected
            // archive leaves it intact.
            if (targetDir.exists()) {
                targetDir.deleteRecursively()
            }
            tempDir.renameTo(targetDir)
            return true
        } finally {
            // This runs on every exit, including early false returns and exceptions.
            tempDir.deleteRecursively()
        }
    }

    /**
     * Only builds the path and does not check that the file exists.
     */
    fun getDemoFile(context: Context, soundId: String, ext: String = "mp3"): File {
        return File(getSoundRootDir(context, soundId), "demo.$ext")
    }

    fun deleteSound(context: Context, soundId: String) {
        val dir = getSoundRootDir(context, soundId)
        dir.deleteRecursively()
    }

    /** Returns (soundId/subfolder, file name without extension, extension) for each local sound file. */
    fun listLocalSoundTasks(context: Context, soundId: String): List<Triple<String, String, String>> {
        val base = getSoundRootDir(context, soundId)
        if (!base.isDirectory) return emptyList()

        val tasks = mutableListOf<Triple<String, String, String>>()
        for (subfolder in REQUIRED_SUBFOLDERS) {
            val dir = File(base, subfolder)
            if (!dir.isDirectory) continue
            val charName = "$soundId/$subfolder"
            // Nested folders are not walked, and a null listing adds nothing.
            dir.listFiles()?.filter { it.isFile }?.forEach { file ->
                val name = file.name
                val dotIndex = name.lastIndexOf('.')
                // Because the check is dotIndex > 0, ".hidden" has no extension and is skipped,
                // while "a.b.mp3" gives ("a.b", "mp3").
                val fileBase = if (dotIndex > 0) name.substring(0, dotIndex) else name
                val ext = if (dotIndex > 0) name.substring(dotIndex + 1) else ""
                if (ext.isNotEmpty()) {
                    tasks.add(Triple(charName, fileBase, ext))
                }
            }
        }
        return tasks
    }
}
