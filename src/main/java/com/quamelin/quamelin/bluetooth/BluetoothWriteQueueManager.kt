/*
 * Keeps one write queue per GATT connection object, keyed by its identity hash, and creates it on
 * first request. waitForQueueToEmpty polls until that queue is empty or removed, then runs a
 * callback.
 */
package com.quamelin.quamelin.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

object BluetoothWriteQueueManager {
    private val queues = ConcurrentHashMap<Int, BluetoothWriteQueue>()

    fun getQueue(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic): BluetoothWriteQueue {
        val deviceId = System.identityHashCode(gatt)
        // The characteristic matters only when the queue is created; later calls return the
        // existing queue.
        return queues.getOrPut(deviceId) { BluetoothWriteQueue(gatt, characteristic) }
    }

    fun removeQueue(gatt: BluetoothGatt) {
        val deviceId = System.identityHashCode(gatt)
        queues.remove(deviceId)
    }

    fun isQueueEmpty(gatt: BluetoothGatt): Boolean {
        val deviceId = System.identityHashCode(gatt)
        // A missing queue counts as empty.
        return queues[deviceId]?.isEmpty() ?: true
    }

    fun waitForQueueToEmpty(gatt: BluetoothGatt, completion: () -> Unit) {
        if (isQueueEmpty(gatt)) {
            completion()
        } else {
            // Rechecks every 100 ms on the main thread, so the completion then runs on that
            // thread.
            Handler(Looper.getMainLooper()).postDelayed({
                waitForQueueToEmpty(gatt, completion)
            }, 100)
        }
    }
}
