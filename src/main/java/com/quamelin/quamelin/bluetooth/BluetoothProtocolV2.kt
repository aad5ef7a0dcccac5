/*
 * Defines the v2 Bluetooth device protocol: the GATT identifiers, a table of named hex command
 * strings, how sensor data is recognised and graded, and the advertised-name prefixes that pick
 * this protocol. getBluetoothProgram turns a program name into a BluetoothProgram built only from
 * entries of that command table. Each program is a list of BluetoothSequenceSegment objects, and
 * each segment holds BluetoothAction steps that group one or more commands with a number. All
 * members are fixed values, so the object holds no mutable state and calls can come in any order.
 */
package com.quamelin.quamelin.bluetooth

/**
 * Declared as an object, so one shared instance serves as the v2 implementation of
 * BluetoothProtocol.
 */
object BluetoothProtocolV2 : BluetoothProtocol {
    private val newBoard = true

    override val version = "v2"
    /**
     * The service and characteristic identifiers are kept as short four-hex-digit strings, not
     * full 128-bit UUIDs.
     */
    override val serviceUuid = "FFF0"
    override val notifyCharacteristicUuid = "FFF1"
    override val writeCharacteristicUuid = "FFF2"
    /**
     * 2902 is the standard GATT Client Characteristic Configuration Descriptor, which is written
     * to turn on notifications from the notify characteristic.
     */
    override val notifyCharacteristicCccdUuid = "2902"

    /**
     * Every value is 13 space-separated hex bytes, and each On/Off pair differs only in its third
     * byte; the keys here are the only names that getBluetoothProgram looks up with !!.
     */
    override val commands = mapOf(
        "pump1On" to "7E 10 01 00 00 00 00 00 00 00 00 00 7E",
        "pump1Off" to "7E 10 02 00 00 00 00 00 00 00 00 00 7E",
        "pump2On" to "7E 14 01 00 00 00 00 00 00 00 00 00 7E",
        "pump2Off" to "7E 14 02 00 00 00 00 00 00 00 00 00 7E",
        "valve1On" to "7E 11 01 00 00 00 00 00 00 00 00 00 7E",
        "valve1Off" to "7E 11 02 00 00 00 00 00 00 00 00 00 7E",
        "valve2On" to "7E 15 01 00 00 00 00 00 00 00 00 00 7E",
        "valve2Off" to "7E 15 02 00 00 00 00 00 00 00 00 00 7E",
        "valve3On" to "7E 13 01 00 00 00 00 00 00 00 00 00 7E",
        "valve3Off" to "7E 13 02 00 00 00 00 00 00 00 00 00 7E",
        "sensorOn" to "7E 12 01 00 00 00 00 01 00 00 00 00 7E",
        "sensorOff" to "7E 12 02 00 00 00 00 01 00 00 00 00 7E"
    )

    /**
     * Shares its first two bytes with the sensorOn and sensorOff commands.
     */
    override val sensorDataPrefix = "7E 12 EE"
    
    /**
     * The bands are not contiguous: values from 1.3 to 1.6 and from 2.7 to 3.0 fall outside every
     * min/max pair, while noneMax and lowMin meet at 0.3.
     */
    override val sensorStrengthRanges = mapOf(
        "noneMax" to 0.3f,
        "lowMin" to 0.3f,
        "lowMax" to 1.3f,
        "mediumMin" to 1.6f,
        "mediumMax" to 2.7f,
        "highMin" to 3.0f
    )
    
    /**
     * Both prefixes start with V2-DRIPANA- and differ only in the number that follows.
     */
    override val namePrefixes = listOf("V2-DRIPANA-60-", "V2-DRIPANA-75-")

    /**
     * Builds a fresh program on every call; each command lookup uses !!, so a key missing from
     * commands would throw a NullPointerException here rather than return null.
     */
    override fun getBluetoothProgram(name: String?): BluetoothProgram? {
        // A null or unrecognised name matches no branch and falls through to else.
        return when (name) {
            ("wetnessOn") -> {
                // The first segment (count 1) stops pump2, runs pump1 with valve1 and valve2 using
                // 5.0, then switches them off; the second segment (count -1) holds everything off
                // with 30.0 and then on again with 2.0.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1On"]!!,commands["valve1On"]!!,commands["valve2On"]!!),5.0),
                                BluetoothAction(listOf(commands["pump1Off"]!!,commands["valve1Off"]!!,commands["valve2Off"]!!),0.0)
                            ), 1),
  		                BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1Off"]!!,commands["valve1Off"]!!,commands["valve2Off"]!!),30.0),
                                BluetoothAction(listOf(commands["pump1On"]!!,commands["valve1On"]!!,commands["valve2On"]!!),2.0)
                            ), -1)
                    )
                )
            }

            ("wetnessOff") -> {
                // Puts every wetness-related pump and valve off in one action with 0.0.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["pump2Off"]!!,commands["pump1Off"]!!,commands["valve1Off"]!!,commands["valve2Off"]!!),0.0)), 1)
                    )
                )
            }
            ("addLubricantOn") -> {
                // Shuts the pump1 path first so that only pump2 runs, with 10.0, before it is
                // switched off again.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump1Off"]!!,commands["valve1Off"]!!,commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump2On"]!!),10.0),
                                BluetoothAction(listOf(commands["pump2Off"]!!),0.0)), 1)
                    )
                )
            }
            ("addLubricantOff") -> {
                // Sends the same four off commands as wetnessOff, with pump2 moved to the end of
                // the list.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["pump1Off"]!!,
                                commands["valve1Off"]!!,commands["valve2Off"]!!,commands["pump2Off"]!!),0.0)), 1)
                    )
                )
            }
            ("sensorOn") -> {
                // The sensor programs each wrap a single command in a one-action, count-1 segment.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["sensorOn"]!!),0.0)), 1)
                    )
                )
            }
            ("sensorOff") -> {
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["sensorOff"]!!),0.0)), 1)
                    )
                )
            }
            ("suctionStrongOn") -> {
                // Strong, gentle and normal suction share one action pattern in a count -1
                // segment: pump2 and valve2 off, pump1 on, then valve1 toggled off and on; only
                // the two numbers differ, 3.0 and 0.5 here.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump2Off"]!!,commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1On"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),3.0),
                                BluetoothAction(listOf(commands["valve1On"]!!),0.5)), -1)
                    )
                )
            }
            ("suctionGentleOn") -> {
                // Gentle uses the shortest pair, 0.5 with valve1 off and 0.2 with it on.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump2Off"]!!,commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1On"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),0.5),
                                BluetoothAction(listOf(commands["valve1On"]!!),0.2)), -1)
                    )
                )
            }
            ("suctionAutoOn"), ("suctionAutoOff"), ("suctionOff"), ("suctionNormalOff") -> {
                // Auto mode currently runs the same stop sequence as the off commands
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["pump2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),0.0)), 1)
                    )
                )
            }
            ("suctionNormalOn") -> {
                // Normal sits between the other two: 1.5 off against strong's 3.0 and gentle's
                // 0.5, with the same 0.5 on as strong.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(
                                BluetoothAction(listOf(commands["pump2Off"]!!,commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1On"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),1.5),
                                BluetoothAction(listOf(commands["valve1On"]!!),0.5)), -1)
                    )
                )
            }
            ("suctionStrongOff") -> {
                // Uses the same four single-command steps, in the same order, as the shared off
                // branch above.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["pump2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),0.0)), 1)
                    )
                )
            }
            ("suctionGentleOff") -> {
                // Same action list as suctionStrongOff, so a change to one stop sequence has to be
                // mirrored in both.
                BluetoothProgram(
                    listOf(
                        BluetoothSequenceSegment(
                            listOf(BluetoothAction(listOf(commands["pump2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve2Off"]!!),0.0),
                                BluetoothAction(listOf(commands["pump1Off"]!!),0.0),
                                BluetoothAction(listOf(commands["valve1Off"]!!),0.0)), 1)
                    )
                )
            }
            else -> {
                // Callers receive null for any name not listed, including a null name.
                null
            }
        }
    }
}
