/*
 * Serialises hex command strings into Bluetooth GATT characteristic writes, one at a time. enqueue
 * appends a string with an optional completion and starts the drain loop if it is idle.
 * processNext parses, writes without response and reschedules itself on the main looper, waiting
 * 200 ms after a successful write. isRunning stays true until a pass finds the queue empty.
 */
package com.quamelin.quamelin.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.os.Handler
import android.os.Looper

class BluetoothWriteQueue(
    private val gatt: BluetoothGatt,
    private val characteristic: BluetoothGattCharacteristic
) {
    private val handler = Handler(Looper.getMainLooper())
    private val queue = ArrayDeque<Pair<String, (() -> Unit)?>>()
    private var isRunning = false
    private val minInterval = 200L

    @Synchronized
    fun enqueue(hexString: String, completion: (() -> Unit)? = null) {
        queue.addLast(Pair(hexString, completion))
        if (!isRunning) {
            isRunning = true
            processNext()
        }
    }

    @Synchronized
    fun isEmpty(): Boolean {
        // True only once the delayed pass after the last write has run and cleared isRunning.
        return queue.isEmpty() && !isRunning
    }

    private fun processNext() {
        if (queue.isEmpty()) {
            isRunning = false
            return
        }

        val (hexString, completion) = queue.removeFirst()
        val data = hexStringToByteArray(hexString)

        // Unparseable strings and failed writes still invoke completion and move on at once,
        // without the 200 ms gap.
        if (data == null) {
            completion?.invoke()
            processNextLater()
            return
        }

        val didWrite = writeCharacteristic(data)

        if (!didWrite) {
            completion?.invoke()
            processNextLater()
            return
        }

        completion?.invoke()
        handler.postDelayed({ processNext() }, minInterval)
    }

    private fun processNextLater() {
        handler.post { processNext() }
    }

    @SuppressLint("MissingPermission")
    private fun writeCharacteristic(data: ByteArray): Boolean {
        return gatt.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) ==
            BluetoothStatusCodes.SUCCESS
    }

    private fun hexStringToByteArray(hex: String): ByteArray? {
        val cleanHex = hex.replace(" ", "")
        if (cleanHex.length % 2 != 0) {
            return null
        }

        return try {
            // Each byte comes from two digits, so "0A FF" becomes "0AFF" and then bytes 10 and -1.
            // Non-hex digits throw NumberFormatException, which yields null.
            ByteArray(cleanHex.length / 2) { index ->
                val hexSubstring = cleanHex.substring(index * 2, index * 2 + 2)
                hexSubstring.toInt(16).toByte()
            }
        } catch (e: NumberFormatException) {
            null
        }
    }
}
