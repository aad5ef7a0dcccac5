package com.quamelin.quamelin.bluetooth

object BluetoothProtocolRegistry {
    /**
     * Order decides overlaps: the first protocol with any matching prefix wins, so V3 is checked
     * before V2 and V1. V1 is also the fallback when nothing matches.
     */
    private val ordered: List<BluetoothProtocol> = listOf(
        BluetoothProtocolV3,
        BluetoothProtocolV2,
        BluetoothProtocolV1,
    )

    /** Protocol implementation whose name prefixes match [btName]. v1 default. */
    fun forBtName(btName: String?): BluetoothProtocol {
        val name = btName ?: ""
        return ordered.firstOrNull { p -> p.namePrefixes.any { name.startsWith(it) } }
            ?: BluetoothProtocolV1
    }

    /**
     * Longest matching prefix of [btName] within the first protocol (in registry order)
     * that has any match. Returns null when nothing matches.
     */
    fun prefixForBtName(btName: String?): String? {
        val name = btName ?: ""
        if (name.isEmpty()) return null
        for (p in ordered) {
            // Within one protocol the longest match wins. Later protocols are not checked once one
            // matches.
            val m = p.namePrefixes.filter { name.startsWith(it) }.maxByOrNull { it.length }
            if (m != null) return m
        }
        return null
    }

    /** Union of every registered protocol's name prefixes. */
    fun allNamePrefixes(): List<String> =
        ordered.flatMap { it.namePrefixes }.distinct()
}
