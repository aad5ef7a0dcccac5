/*
 * Describes one device family's protocol: name prefixes, service and characteristic UUID strings,
 * sensor data settings and named commands. It also looks up a program by name, which may return
 * null.
 */
package com.quamelin.quamelin.bluetooth

/**
 * 蓝牙设备协议定义
 */
interface BluetoothProtocol {
    val version: String
    val namePrefixes: List<String>
    val serviceUuid: String
    val writeCharacteristicUuid: String
    val notifyCharacteristicUuid: String
    val notifyCharacteristicCccdUuid: String
    val sensorDataPrefix: String
    val sensorStrengthRanges: Map<String, Float>
    val commands: Map<String, String>
    fun getBluetoothProgram(name: String?): BluetoothProgram?
}
