/*
 * A device program: segments that BluetoothProgramExecutor runs in order.
 */
package com.quamelin.quamelin.bluetooth

data class BluetoothProgram(
    val sequence: List<BluetoothSequenceSegment>
)
