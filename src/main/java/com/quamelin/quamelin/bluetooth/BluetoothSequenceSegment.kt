/*
 * Holds one ordered list of BluetoothActions with its repeat count.
 */
package com.quamelin.quamelin.bluetooth

data class BluetoothSequenceSegment(
    val actions: List<BluetoothAction>,
    val repeatCount: Int
)
