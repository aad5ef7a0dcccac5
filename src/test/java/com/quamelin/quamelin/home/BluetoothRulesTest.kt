/*
 * Checks the Bluetooth layer without a screen. It covers which protocol object a toy's advertised
 * name selects, and that each protocol's named programs send only bytes from that protocol's own
 * command table. It also covers how BluetoothProgramExecutor plays a program's segments over time.
 * For the timing tests, run builds a Robolectric gatt with a writable characteristic and hands it
 * to a fresh executor. It then advances the main looper so the scheduled writes happen, while a
 * callback records every written value as hex for the assertions. The executor can be acted on
 * halfway through a run, which is how stopping is tested.
 */
package com.quamelin.quamelin.home

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.quamelin.quamelin.bluetooth.BluetoothAction
import com.quamelin.quamelin.bluetooth.BluetoothProgram
import com.quamelin.quamelin.bluetooth.BluetoothProgramExecutor
import com.quamelin.quamelin.bluetooth.BluetoothProtocolRegistry
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV1
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV2
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV3
import com.quamelin.quamelin.bluetooth.BluetoothSequenceSegment
import com.quamelin.quamelin.bluetooth.toBluetoothUUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.time.Duration

/** The protocols' programs and name prefixes, and BluetoothProgramExecutor's rules. */
@RunWith(RobolectricTestRunner::class)
class BluetoothRulesTest {
    /**
     * Only these three protocols are looped over by the program checks below.
     */
    private val protocols = listOf(BluetoothProtocolV1, BluetoothProtocolV2, BluetoothProtocolV3)

    @Test
    fun theRegistryMatchesNamePrefixesInOrderWithV1AsFallback() {
        // Matching is by name prefix. A V3 or V2 name selects that protocol. A name with no known
        // prefix falls back to V1, and so does one where the known text is not at the start, as in
        // X-.
        assertSame(BluetoothProtocolV3, BluetoothProtocolRegistry.forBtName("V3-DRIPANA-75-9"))
        assertSame(BluetoothProtocolV2, BluetoothProtocolRegistry.forBtName("V2-DRIPANA-60-1"))
        assertSame(BluetoothProtocolV1, BluetoothProtocolRegistry.forBtName("ANS-1"))
        assertSame(BluetoothProtocolV1, BluetoothProtocolRegistry.forBtName("X-DRIPANA-60-1"))
        // prefixForBtName returns the matched prefix itself, which here is everything but the
        // trailing 7. It returns null for the lowercase name, so matching is case-sensitive.
        assertEquals("V3-DRIPANA-60-", BluetoothProtocolRegistry.prefixForBtName("V3-DRIPANA-60-7"))
        assertNull(BluetoothProtocolRegistry.prefixForBtName("dripana-60-1"))
        // The number of prefixes is pinned, so adding or removing a prefix must change this count.
        assertEquals(7, BluetoothProtocolRegistry.allNamePrefixes().size)
    }

    @Test
    fun everyProgramOfEveryProtocolSendsOnlyItsCommandTable() {
        val names = listOf(
            "suctionGentleOn", "suctionNormalOn", "suctionStrongOn", "suctionAutoOn", "suctionOff",
            "wetnessOn", "wetnessOff", "sensorOn", "sensorOff", "addLubricantOn", "addLubricantOff"
        )
        for (protocol in protocols) {
            // A name a protocol lacks maps to null and is skipped by the continue below, so only
            // programs that exist are checked.
            val programs = names.associateWith { protocol.getBluetoothProgram(it) }
            for ((name, program) in programs) {
                // Flattens every segment's actions into one command list. An existing program with
                // no commands fails the nonempty check rather than passing vacuously.
                val commands = program?.sequence?.flatMap { s -> s.actions.flatMap { it.commands } } ?: continue
                assertTrue("${protocol.version} $name", commands.isNotEmpty() && protocol.commands.values.containsAll(commands))
            }
            // Suction and sensor programs exist everywhere; the on cycles repeat, the off ones run once.
            listOf("suctionGentleOn", "suctionNormalOn", "suctionStrongOn").forEach {
                // -1 is the repeat-forever count, as the repeat test below shows. Only the last
                // segment is pinned, so a program may begin with other segments.
                assertEquals(-1, programs[it]!!.sequence.last().repeatCount)
            }
            assertEquals(1, programs["suctionOff"]!!.sequence.single().repeatCount)
            // The sensor program is a single action that sends exactly the table's sensorOn bytes,
            // the same value the connected-toy tests expect as the first write.
            assertEquals(listOf(protocol.commands["sensorOn"]), programs["sensorOn"]!!.sequence.single().actions.single().commands)
            // A null name yields no program for every protocol.
            assertNull(protocol.getBluetoothProgram(null))
        }
        // V1 has no lubricant program, which HomeSensorTest relies on when an ANS- toy sends
        // nothing.
        assertNull(BluetoothProtocolV1.getBluetoothProgram("addLubricantOn"))
    }

    /**
     * Gatt callback that the shadow gatt reports writes to. values keeps them in write order as
     * spaced hex, so a single byte 0x01 becomes 01.
     */
    private class Written : BluetoothGattCallback() {
        val values = mutableListOf<String>()
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
            values.add(hex(c.value))
        }
    }

    /** Runs [program] on a fresh gatt for [ms] (a write each 200 ms); [then] acts on the executor midway. */
    private fun run(program: BluetoothProgram, ms: Long, then: (BluetoothProgramExecutor) -> Unit = {}): List<String> {
        // Uses the BluetoothManager's adapter, or the default adapter if that is null, only to get
        // a remote device for the shadow gatt.
        val adapter = ApplicationProvider.getApplicationContext<android.content.Context>()
            .getSystemService(android.bluetooth.BluetoothManager::class.java).adapter ?: BluetoothAdapter.getDefaultAdapter()
        val gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:11:22:33:44:99"))
        val written = Written()
        // The callback is set before execute, so the write that happens at 0 s is also recorded.
        shadowOf(gatt).setGattCallback(written)
        val service = BluetoothGattService("FFF0".toBluetoothUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val characteristic = BluetoothGattCharacteristic("FFF2".toBluetoothUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, 0)
        service.addCharacteristic(characteristic)
        // A fresh executor per run, so a stopped executor from one run cannot affect another.
        val executor = BluetoothProgramExecutor(gatt, characteristic)
        executor.execute(program)
        // Half the time passes before then is called and half after, so in a 9000 ms run the stop
        // lands at 4.5 s and in a 1600 ms run at 0.8 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 2))
        then(executor)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 2))
        return written.values
    }

    /**
     * Each step is one command's hex and a delay in seconds. The repeat test's timeline shows the
     * delay follows that step's write: 01 at 0 s with 1.0 puts 02 at 1 s.
     */
    private fun segment(repeatCount: Int, vararg steps: Pair<String, Double>) =
        BluetoothSequenceSegment(steps.map { BluetoothAction(listOf(it.first), it.second) }, repeatCount)

    @Test
    fun segmentsRunInOrderEachRepeatedItsCountAndZeroIsSkipped() {
        val program = BluetoothProgram(
            listOf(segment(1, "01" to 0.0, "02" to 0.3), segment(0, "03" to 0.0), segment(2, "04" to 0.0), segment(-5, "05" to 0.0))
        )
        // Within 4 s the count-1 segment writes 01 and 02 once, and the count-0 segment never
        // writes 03. The count-2 segment writes 04 twice, and the count of -5 still writes 05 just
        // once, so -5 does not repeat.
        assertEquals(listOf("01", "02", "04", "04", "05"), run(program, 4000))
    }

    @Test
    fun minusOneRepeatsUntilStopWhichCancelsThePendingSteps() {
        val program = BluetoothProgram(listOf(segment(-1, "01" to 1.0, "02" to 1.0)))
        // The stop at 4.5 s cancels the 02 due at 5 s. In the second run 01 is written at 0 s
        // before the stop, so drop(1) removes it, and the empty rest shows that the execute after
        // stop wrote nothing.
        val written = run(program, 9000) { it.stop() }
        // 4.5 s of cycling (01 at 0, 2, 4 s; 02 at 1, 3 s), then nothing after the stop.
        assertEquals(listOf("01", "02", "01", "02", "01"), written)
        // A stopped executor ignores new programs.
        assertEquals(emptyList<String>(), run(program, 1600) { it.stop(); it.execute(program) }.drop(1))
    }
}
