package com.quamelin.quamelin.bluetooth

/**
 * v1 protocol — DRIPANA-60-*, DRIPANA-75-* and ANS-* devices.
 */
object BluetoothProtocolV1 : BluetoothProtocol {
    private const val newBoard = true

    override val version = "v1"

    // ── BLE identifiers ───────────────────────────────────────────────────────
    override val serviceUuid: String = "FFF0"
    /**
     * Short 16-bit UUIDs. Notifications arrive on FFF1 and commands are written to FFF2.
     */
    override val notifyCharacteristicUuid: String = "FFF1" // subscribe (notify)
    override val writeCharacteristicUuid: String = "FFF2" // write commands
    /**
     * 2902 is the standard Client Characteristic Configuration Descriptor. Writing it is what
     * enables notifications on FFF1.
     */
    override val notifyCharacteristicCccdUuid: String = "2902"

    // ── Commands ──────────────────────────────────────────────────────────────
    override val commands: Map<String, String> = mapOf(
        "pump1On"      to "7E 10 01 00 00 00 00 00 00 00 00 00 7E",
        "pump1Off"     to "7E 10 02 00 00 00 00 00 00 00 00 00 7E",
        "pump2On"      to "7E 14 01 00 00 00 00 00 00 00 00 00 7E",
        "pump2Off"     to "7E 14 02 00 00 00 00 00 00 00 00 00 7E",
        "valve1On"     to "7E 11 01 00 00 00 00 00 00 00 00 00 7E",
        "valve1Off"    to "7E 11 02 00 00 00 00 00 00 00 00 00 7E",
        "valve2On"     to "7E 15 01 00 00 00 00 00 00 00 00 00 7E",
        "valve2Off"    to "7E 15 02 00 00 00 00 00 00 00 00 00 7E",
        "valve3On"     to "7E 13 01 00 00 00 00 00 00 00 00 00 7E",
        "valve3Off"    to "7E 13 02 00 00 00 00 00 00 00 00 00 7E",
        "sensorOn"     to "7E 12 01 00 00 00 00 01 00 00 00 00 7E",
        "sensorOff"    to "7E 12 02 00 00 00 00 01 00 00 00 00 7E",
    )

    // ── Sensor ────────────────────────────────────────────────────────────────
    override val sensorDataPrefix: String = "7E 12 EE"
    /**
     * The bands are not contiguous. Readings between 1.3 and 1.6, or between 2.7 and 3.0, fall
     * inside no min/max pair. 0.3 is both noneMax and lowMin, so which band it lands in depends on
     * the caller's comparison.
     */
    override val sensorStrengthRanges: Map<String, Float> = mapOf(
        "noneMax"    to 0.3f,
        "lowMin"     to 0.3f,
        "lowMax"     to 1.3f,
        "mediumMin"  to 1.6f,
        "mediumMax"  to 2.7f,
        "highMin"    to 3.0f,
    )

    // ── Advertising name matching ─────────────────────────────────────────────
    override val namePrefixes: List<String> = listOf("DRIPANA-60-", "DRIPANA-75-", "ANS-")


    // ── Sequences ────────────────────────────────────────────────────────────────

    override fun getBluetoothProgram(name: String?): BluetoothProgram? {
        // Every lookup below uses !!, so renaming or removing a key in commands makes that program
        // throw NullPointerException when it is built.
        // Unknown names return null. repeatCount -1 repeats a segment indefinitely and 1 runs it
        // once. A suction cycle lasts 4.0 s normal (1.5+0.5+1.5+0.5), 7.0 s strong and 1.4 s
        // gentle. All off names and both auto names send the same pump1Off/valve1Off stop with no
        // delay. wetnessOn stays on for 5 s once, then repeats a 32 s cycle of 30 s off and 2 s
        // on.
        return when (name) {

            "suctionNormalOn" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump1On"]!!),  1.5),   // run suction
                    BluetoothAction(listOf(commands["pump1Off"]!!), 0.5),   // pause
                    BluetoothAction(listOf(commands["valve1Off"]!!), 1.5),  // close valve
                    BluetoothAction(listOf(commands["valve1On"]!!), 0.5),   // open valve
            ), repeatCount = -1, ))) // loop indefinitely

            "suctionStrongOn" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump1On"]!!),  3.0),   // run suction
                    BluetoothAction(listOf(commands["pump1Off"]!!), 0.5),   // pause
                    BluetoothAction(listOf(commands["valve1Off"]!!), 3.0),  // close valve
                    BluetoothAction(listOf(commands["valve1On"]!!), 0.5),   // open valve
            ), repeatCount = -1, ))) // loop indefinitely

            "suctionGentleOn" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump1On"]!!),  0.5),   // run suction
                    BluetoothAction(listOf(commands["pump1Off"]!!), 0.2),   // pause
                    BluetoothAction(listOf(commands["valve1Off"]!!), 0.5),  // close valve
                    BluetoothAction(listOf(commands["valve1On"]!!), 0.2),   // open valve
            ), repeatCount = -1, ))) // loop indefinitely

            "suctionOff", "suctionStrongOff", "suctionNormalOff", "suctionGentleOff",
            "suctionAutoOn", "suctionAutoOff" ->
                BluetoothProgram(listOf(
                    BluetoothSequenceSegment(listOf(BluetoothAction(listOf(commands["pump1Off"]!!), 0.0),
                                                    BluetoothAction(listOf(commands["valve1Off"]!!), 0.0))
                    , repeatCount = 1, )))

            "wetnessOn" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump2On"]!!,  commands["valve2On"]!!, commands["valve3On"]!!),  5.0),
                    BluetoothAction(listOf(commands["pump2Off"]!!,  commands["valve2Off"]!!, commands["valve3Off"]!!), 0.0),
                ), repeatCount = 1), // 5 seconds of wetness
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump2Off"]!!,  commands["valve2Off"]!!, commands["valve3Off"]!!), 30.0),
                    BluetoothAction(listOf(commands["pump2On"]!!,  commands["valve2On"]!!, commands["valve3On"]!!),  2.0),
            ), repeatCount = -1 ))) // loop indefinitely

            "wetnessOff" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["pump2Off"]!!,  commands["valve2Off"]!!, commands["valve3Off"]!!), 0.0),
                ), repeatCount = 1),
            ))

            "sensorOn" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["sensorOn"]!!),  0.0),
            ), repeatCount = 1, )))

            "sensorOff" -> BluetoothProgram(listOf(
                BluetoothSequenceSegment(listOf(
                    BluetoothAction(listOf(commands["sensorOff"]!!),  0.0),
            ), repeatCount = 1, )))

            else -> null
        }
    }
}
