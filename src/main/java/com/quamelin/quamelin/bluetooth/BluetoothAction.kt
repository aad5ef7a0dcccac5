/*
 * One step of a program: command strings sent together, then a pause in seconds before the next
 * step.
 */
package com.quamelin.quamelin.bluetooth

data class BluetoothAction(
    val commands: List<String>,
    val delaySeconds: Double
)
