/*
 * Helpers shared by the home tests: advancing Robolectric's main looper, spelling bytes as hex,
 * and building sensor packets.
 */
package com.quamelin.quamelin.home

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Test helpers of the home tests that need no screen.

fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * Uppercase two-digit bytes joined by spaces. A negative byte prints unsigned, so 0xEE.toByte()
 * gives EE.
 */
fun hex(bytes: ByteArray) = bytes.joinToString(" ") { String.format("%02X", it) }

/** A sensor packet in the protocols' format: prefix, padding, then x, y, z (g x 1000) little-endian. */
fun packet(x: Float, y: Float, z: Float): String {
    // Each axis is scaled by 1000, then split into four bytes lowest first. For example, 1 g
    // becomes 1000f, with bits 0x447A0000 and bytes 00 00 7A 44.
    val floats = listOf(x, y, z).flatMap { v ->
        val bits = java.lang.Float.floatToIntBits(v * 1000f)
        (0 until 4).map { ((bits shr (8 * it)) and 0xFF).toByte() }
    }
    return hex(byteArrayOf(0x7E, 0x12, 0xEE.toByte(), 0, 0, 0, 0, 0, 0, 0) + floats.toByteArray())
}
