/*
 * Motion strength levels with integer codes; NONE is -1, below LOW at 0.
 */
package com.quamelin.quamelin.bluetooth

enum class MotionStrengthLevel(val value: Int) {
    NONE(-1),
    LOW(0),
    MEDIUM(1),
    HIGH(2)
}
