/*
 * Describes the v3 board's Bluetooth protocol: GATT service, characteristic and descriptor
 * identifiers, accepted device-name prefixes, a table of named hex command strings, the sensor
 * data prefix and strength thresholds. It also defines a set of named programs built from those
 * commands. getBluetoothProgram turns a program name into a BluetoothProgram whose segments hold
 * ordered BluetoothActions, each carrying one or more command strings and a delay in seconds.
 * Programs only read the commands map, so changing a frame there changes every program that uses
 * it. The object holds no mutable state.
 */
package com.quamelin.quamelin.bluetooth

/**
 * Singleton implementation of BluetoothProtocol whose members are all vals fixed when the object
 * is initialised.
 */
object BluetoothProtocolV3 : BluetoothProtocol {
    private val newBoard = true

    override val version = "v3"

    /**
     * Service, characteristic and descriptor identifiers are kept as short four-hex-digit strings,
     * not as UUID objects.
     */
    override val serviceUuid = "FFF0"
    override val notifyCharacteristicUuid = "FFF1"
    override val writeCharacteristicUuid = "FFF2"
    override val notifyCharacteristicCccdUuid = "2902"

    /**
     * Keys are the names getBluetoothProgram reads with !!, so renaming or removing any pump1,
     * pump2, valve1, valve2 or sensor entry makes the matching programs throw
     * NullPointerException. valve3On and valve3Off are defined, but no program here uses them.
     * Each value is a space-separated hex string that BluetoothWriteQueue strips of spaces and
     * parses two digits per byte. A value must therefore keep an even digit count and only hex
     * digits, or the queue skips it.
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
     * Stored in the same spaced hex format as the command frames.
     */
    override val sensorDataPrefix = "7E 12 EE"
    /**
     * Threshold floats keyed by band name. noneMax and lowMin are both 0.3. The pairs lowMax 1.3
     * to mediumMin 1.6 and mediumMax 2.7 to highMin 3.0 leave gaps, so a reading such as 1.4 lies
     * inside no min–max pair here.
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
     * Two accepted device-name prefixes that differ only in their number segment.
     */
    override val namePrefixes = listOf("V3-DRIPANA-60-", "V3-DRIPANA-75-")

    /**
     * Builds a fresh program for each known name and returns null for null or any other name
     * through the else branch. Every arm reads its frames with !!, which cannot throw as long as
     * each key used here stays in commands.
     */
    override fun getBluetoothProgram(name: String?): BluetoothProgram? {
        return when (name) {
            "suctionOff", "suctionAutoOn", "suctionAutoOff" -> {
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1Off = commands["pump1Off"]!!
                val valve1Off = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "suctionNormalOn" -> {
                // Normal, strong and gentle suction build the same four actions and differ only in
                // the valve1 delays: 1.5 and 0.5 seconds here, 3.0 and 0.5 for strong, 0.5 and 0.2
                // for gentle. The first action sends pump2Off and valve2Off together, the second
                // starts pump1, and then valve1 is switched off before being switched on again.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1On = commands["pump1On"]!!
                val valve1Open = commands["valve1On"]!!
                val valve1Close = commands["valve1Off"]!!
                // The single segment uses repeatCount -1, where the stop programs use 1.
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off, valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1On), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Close), delaySeconds = 1.5),
                                BluetoothAction(commands = listOf(valve1Open), delaySeconds = 0.5)
                            ),
                            repeatCount = -1
                        )
                    )
                )
            }
            "suctionNormalOff" -> {
                // Builds the same four-step stop sequence as the suctionOff arm. suctionStrongOff
                // and suctionGentleOff repeat it unchanged.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1Off = commands["pump1Off"]!!
                val valve1Off = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "suctionStrongOn" -> {
                // Same structure as suctionNormalOn, except that the valve1Close step carries 3.0
                // seconds instead of 1.5.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1On = commands["pump1On"]!!
                val valve1Open = commands["valve1On"]!!
                val valve1Close = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off, valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1On), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Close), delaySeconds = 3.0),
                                BluetoothAction(commands = listOf(valve1Open), delaySeconds = 0.5)
                            ),
                            repeatCount = -1
                        )
                    )
                )
            }
            "suctionStrongOff" -> {
                // Identical to the suctionNormalOff sequence.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1Off = commands["pump1Off"]!!
                val valve1Off = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "sensorOn" -> {
                // Sends only the sensorOn frame, once and with no delay, and touches no pump or
                // valve.
                val sensorOn = commands["sensorOn"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(sensorOn), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "sensorOff" -> {
                // Mirror of sensorOn that uses the sensorOff frame.
                val sensorOff = commands["sensorOff"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(sensorOff), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "suctionGentleOn" -> {
                // Gentle suction has the shortest valve1 timings: 0.5 seconds on the close step
                // and 0.2 on the open step.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1On = commands["pump1On"]!!
                val valve1Open = commands["valve1On"]!!
                val valve1Close = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off, valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1On), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Close), delaySeconds = 0.5),
                                BluetoothAction(commands = listOf(valve1Open), delaySeconds = 0.2)
                            ),
                            repeatCount = -1
                        )
                    )
                )
            }
            "suctionGentleOff" -> {
                // Same stop sequence as the other suction off programs.
                val pump2Off = commands["pump2Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump1Off = commands["pump1Off"]!!
                val valve1Off = commands["valve1Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(valve1Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "wetnessOff" -> {
                // Unlike the suction stops, all four off frames go into one action in the order
                // pump2, pump1, valve1, valve2, so they share a single zero delay.
                val pump1Off = commands["pump1Off"]!!
                val pump2Off = commands["pump2Off"]!!
                val valve1Off = commands["valve1Off"]!!
                val valve2Off = commands["valve2Off"]!!
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off, pump1Off, valve1Off, valve2Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "wetnessOn" -> {
                // Builds two segments. The first, with repeatCount 1, turns pump2 off, then turns
                // pump1, valve1 and valve2 on with a 5.0 second delay, then turns those three off.
                // The second, with repeatCount -1, sends pump2 off, then the three off frames with
                // 30.0 seconds, then the three on frames with 2.0 seconds.
                val pump1On = commands["pump1On"]!!
                val pump1Off = commands["pump1Off"]!!
                val pump2Off = commands["pump2Off"]!!
                val valve1Off = commands["valve1Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val valve1On = commands["valve1On"]!!
                val valve2On = commands["valve2On"]!!

                // Segment order matters: the single 5 second pass comes before the 30/2 second
                // segment in the sequence list.
                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1On, valve1On, valve2On), delaySeconds = 5.0),
                                BluetoothAction(commands = listOf(pump1Off, valve1Off, valve2Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        ),
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump1Off, valve1Off, valve2Off), delaySeconds = 30.0),
                                BluetoothAction(commands = listOf(pump1On, valve1On, valve2On), delaySeconds = 2.0),
                            ),
                            repeatCount = -1
                        )
                    )
                )
            }
            "addLubricantOn" -> {
                // Stops pump1 and both valves in one action before pump2 is started. It then holds
                // pump2On with a 10.0 second delay, sends pump2Off, and runs the segment with
                // repeatCount 1.
                val pump1Off = commands["pump1Off"]!!
                val pump2On = commands["pump2On"]!!
                val pump2Off = commands["pump2Off"]!!
                val valve1Off = commands["valve1Off"]!!
                val valve2Off = commands["valve2Off"]!!

                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump1Off, valve1Off, valve2Off), delaySeconds = 0.0),
                                BluetoothAction(commands = listOf(pump2On), delaySeconds = 10.0),
                                BluetoothAction(commands = listOf(pump2Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            "addLubricantOff" -> {
                // Sends all four off frames in one action, with pump2 last.
                val pump1Off = commands["pump1Off"]!!
                val valve1Off = commands["valve1Off"]!!
                val valve2Off = commands["valve2Off"]!!
                val pump2Off = commands["pump2Off"]!!

                BluetoothProgram(
                    sequence = listOf(
                        BluetoothSequenceSegment(
                            actions = listOf(
                                BluetoothAction(commands = listOf(pump1Off, valve1Off, valve2Off, pump2Off), delaySeconds = 0.0)
                            ),
                            repeatCount = 1
                        )
                    )
                )
            }
            else -> null
        }
    }
}
