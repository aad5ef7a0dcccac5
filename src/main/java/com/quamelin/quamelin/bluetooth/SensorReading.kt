/*
 * Holds one three-axis accelerometer sample; magnitude is its Euclidean length, so (0, 0, 1) gives
 * 1.
 */
package com.quamelin.quamelin.bluetooth

import kotlin.math.sqrt

/**
 * One accelerometer sample in g, per axis.
 */
data class SensorReading(
    val x: Float,
    val y: Float,
    val z: Float
) {
    fun magnitude(): Float = sqrt(x * x + y * y + z * z)
}
