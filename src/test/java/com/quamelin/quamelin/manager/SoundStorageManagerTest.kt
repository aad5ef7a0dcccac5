/*
 * Tests SoundStorageManager's zip validation and extraction on archives built on the spot in the
 * app's cache dir. A valid archive has one top folder that holds gentle, normal and strong. Only
 * those three folders are copied under the sound's root, replacing what was there, while other
 * folders, loose files and entries that climb out with .. are left behind. A refused archive
 * leaves the earlier sound in place and adds no folder to the sounds dir.
 */
package com.quamelin.quamelin.manager

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SoundStorageManagerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Each file entry holds its own name as bytes, so an extracted file shows which entry it came
     * from; names ending in / become empty directory entries, and no names give a zip with no
     * entries.
     */
    private fun zip(vararg entries: String): File {
        val file = File.createTempFile("sound", ".zip", context.cacheDir)
        ZipOutputStream(file.outputStream()).use { out ->
            for (name in entries) {
                out.putNextEntry(ZipEntry(name))
                if (!name.endsWith("/")) out.write(name.toByteArray())
                out.closeEntry()
            }
        }
        return file
    }

    @Test
    fun aValidArchiveReplacesTheSoundWithItsThreeFoldersOnly() {
        // The first extraction leaves gentle/old.wav behind, so the second can show that the old
        // contents are replaced rather than merged.
        assertTrue(SoundStorageManager.validateAndExtractZip(zip("rain/gentle/old.wav", "rain/normal/a.wav", "rain/strong/a.wav"), "rain", context))
        val archive = zip("pack/gentle/g.wav", "pack/normal/n/x.wav", "pack/strong/s.wav", "pack/extra/e.wav",
            "pack/readme.txt", "pack/strong/../../../escape.wav")
        assertTrue(SoundStorageManager.validateAndExtractZip(archive, "rain", context))

        val root = SoundStorageManager.getSoundRootDir(context, "rain")
        assertTrue(SoundStorageManager.isSoundDownloaded(context, "rain"))
        // Subfolders inside a kept folder survive, with the entry's path below the top folder
        // unchanged.
        assertEquals("pack/normal/n/x.wav", File(root, "normal/n/x.wav").readText())
        assertFalse(File(root, "gentle/old.wav").exists())
        assertFalse(File(root, "extra").exists())
        assertFalse(File(root, "readme.txt").exists())
        // The entry with three .. steps must not end up in the folder that holds the sounds dir.
        assertFalse(File(SoundStorageManager.getSoundsDir(context).parentFile, "escape.wav").exists())
        assertEquals(setOf("rain"), SoundStorageManager.getSoundsDir(context).list()!!.toSet())
    }

    @Test
    fun anArchiveWithoutOneTopFolderHoldingTheThreeFoldersIsRefusedAndTheOldSoundStays() {
        assertTrue(SoundStorageManager.validateAndExtractZip(zip("a/gentle/1.wav", "a/normal/1.wav", "a/strong/1.wav"), "bells", context))
        // Refused in turn: two top folders, strong present only as an empty directory entry, a
        // loose file beside the top folder, and no entries at all.
        val refused = listOf(
            zip("a/gentle/1.wav", "a/normal/1.wav", "b/strong/1.wav"),
            zip("a/gentle/1.wav", "a/normal/1.wav", "a/strong/"),
            zip("a/gentle/1.wav", "a/normal/1.wav", "a/strong/1.wav", "loose.wav"),
            zip(),
        )
        for (archive in refused) {
            assertFalse(SoundStorageManager.validateAndExtractZip(archive, "bells", context))
        }
        // The bells sound from the first extraction is still whole after all four refusals.
        assertTrue(File(SoundStorageManager.getSoundRootDir(context, "bells"), "strong/1.wav").exists())
        assertEquals(setOf("bells"), SoundStorageManager.getSoundsDir(context).list()!!.toSet())
    }
}
