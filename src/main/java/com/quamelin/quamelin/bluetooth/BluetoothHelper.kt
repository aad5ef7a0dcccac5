/*
 * Helpers for sending hex commands over BLE. writeCommand hands a command to the write queue that
 * BluetoothWriteQueueManager returns for the gatt and characteristic. The string extensions expand
 * short UUIDs to full ones and turn hex text into bytes.
 */
package com.quamelin.quamelin.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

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
        val queue = BluetoothWriteQueueManager.getQueue(gatt, characteristic)
        queue.enqueue(hexString, completion)
    }
}

/**
 * 工具方法
 */
fun String.toBluetoothUUID(): UUID {
    val cleanUUID = this.removePrefix("0x").uppercase()
    // For example, "0x180D" becomes "180D" and then 0000180D-0000-1000-8000-00805F9B34FB. Any
    // other length parses the original string, with the prefix and case unchanged.
    return when (cleanUUID.length) {
        4 -> UUID.fromString("0000$cleanUUID-0000-1000-8000-00805F9B34FB")
        8 -> UUID.fromString("${cleanUUID}-0000-1000-8000-00805F9B34FB")
        else -> UUID.fromString(this)
    }
}

fun String.hexStringToByteArray(): ByteArray {
    // Whitespace is removed first, so "00 02 05" parses as three bytes.
    val cleanHex = this.replace("\\s+".toRegex(), "")
    require(cleanHex.length % 2 == 0) { "Invalid hex string: odd length" }

    val data = ByteArray(cleanHex.length / 2)
    for (i in data.indices) {
        // Each pair is read in base 16 and then narrowed, so "FF" becomes -1 as a signed byte. A
        // pair that is not hex throws NumberFormatException.
        data[i] = cleanHex.substring(i * 2, i * 2 + 2).toInt(16).toByte()
    }
    return data
}
