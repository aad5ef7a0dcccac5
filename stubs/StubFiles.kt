// Stand-in for the media files of the app's backend (video clips, covers, avatars, voice packs and
// their demos). Each file is made here at run time from its name, small and plain: solid PNGs,
// WAV tones or silence, and voice-pack zips of those WAVs.
package com.quamelin.stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.sin

internal object StubFiles {
    private const val RATE = 8000

    /** A 16x16 PNG of one colour, picked from [seed] so that different items look different. */
    fun png(seed: String): ByteArray {
        val rgb = (seed.hashCode() and 0x7F7F7F) + 0x404040
        val row = ByteArray(1 + 16 * 3)
        for (x in 0 until 16) {
            row[1 + x * 3] = (rgb shr 16).toByte()
            row[2 + x * 3] = (rgb shr 8).toByte()
            row[3 + x * 3] = rgb.toByte()
        }
        val raw = ByteArrayOutputStream().apply { repeat(16) { write(row) } }.toByteArray()
        val deflater = Deflater().apply { setInput(raw); finish() }
        val buf = ByteArray(raw.size + 64)
        val idat = buf.copyOf(deflater.deflate(buf))
        val ihdr = ByteArrayOutputStream().also {
            DataOutputStream(it).apply { writeInt(16); writeInt(16); write(byteArrayOf(8, 2, 0, 0, 0)) }
        }.toByteArray()
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        chunk(out, "IHDR", ihdr)
        chunk(out, "IDAT", idat)
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        d.writeInt(CRC32().apply { update(typeBytes); update(data) }.value.toInt())
    }

    /** 8-bit mono WAV at 8 kHz: a tone of [hz] (silence when 0) lasting [seconds]. */
    fun wav(seconds: Double, hz: Double = 0.0, volume: Double = 0.3): ByteArray {
        val n = (seconds * RATE).toInt()
        val out = ByteArrayOutputStream()
        fun le(v: Int, bytes: Int) = repeat(bytes) { out.write((v shr (8 * it)) and 0xFF) }
        out.write("RIFF".toByteArray()); le(36 + n, 4); out.write("WAVE".toByteArray())
        out.write("fmt ".toByteArray()); le(16, 4); le(1, 2); le(1, 2); le(RATE, 4); le(RATE, 4); le(1, 2); le(8, 2)
        out.write("data".toByteArray()); le(n, 4)
        for (i in 0 until n) out.write(128 + (127 * volume * sin(2 * Math.PI * hz * i / RATE)).toInt())
        return out.toByteArray()
    }

    /** A voice pack: one top folder [soundId]/ holding gentle/, normal/ and strong/ with a WAV each. */
    fun soundZip(soundId: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            listOf("gentle" to 0.2, "normal" to 0.5, "strong" to 0.9).forEachIndexed { i, (folder, volume) ->
                zip.putNextEntry(ZipEntry("$soundId/$folder/${folder}1.wav"))
                zip.write(wav(0.3, 330.0 + 110 * i, volume))
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }
}
