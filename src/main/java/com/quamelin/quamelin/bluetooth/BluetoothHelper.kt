package com.quamelin.quamelin.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

object BluetoothHelper {

    /**
     * 写入设备指令（走队列）
     *
     * @param hexString   十六进制字符串（如 "00 02 05 20 05 3C 14 14 14 02"）
     * @param gatt        BluetoothGatt
     * @param characteristic 已发现的写特征
     * @param completion  写入完成回调（可为 null）
     */
    fun writeCommand(
        hexString: String,
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        completion: (() -> Unit)? = null
    ) {
        // The command is only enqueued here; completion, if given, is handed to the queue with it.
        val queue = BluetoothWriteQueueManager.getQueue(gatt, characteristic)
        queue.enqueue(hexString, completion)
    }
}
