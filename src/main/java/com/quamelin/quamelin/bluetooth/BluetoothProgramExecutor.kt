/*
 * Runs a BluetoothProgram on a BLE write characteristic. Segments run one after another, each
 * segment repeats its action list, and each action writes its commands and then waits its delay
 * before the next action. Each step starts from the previous step's completion callback, and waits
 * are posted to a main-thread Handler. stop sets a flag that every step checks and removes any
 * pending waits. Once stopped, the executor does not run again.
 */
package com.quamelin.quamelin.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.Handler
import android.os.Looper

class BluetoothProgramExecutor(
    private val gatt: BluetoothGatt,
    private val writeCharacteristic: BluetoothGattCharacteristic
) {
    private var isCancelled = false
    private val pendingWorkItems = mutableListOf<Runnable>()
    private val handler = Handler(Looper.getMainLooper())

    fun execute(program: BluetoothProgram) {
        if (isCancelled) return
        executeSegments(program.sequence, 0)
    }

    fun stop() {
        isCancelled = true
        pendingWorkItems.forEach { handler.removeCallbacks(it) }
        pendingWorkItems.clear()
    }

    private fun executeSegments(segments: List<BluetoothSequenceSegment>, index: Int) {
        if (isCancelled || index >= segments.size) return

        val segment = segments[index]
        executeSegment(segment) {
            if (!isCancelled) {
                executeSegments(segments, index + 1)
            }
        }
    }

    private fun executeSegment(segment: BluetoothSequenceSegment, completion: () -> Unit) {
        // A segment with no actions or with zero repeats completes at once.
        if (isCancelled || segment.actions.isEmpty() || segment.repeatCount == 0) {
            completion()
            return
        }

        // -1 means repeat Int.MAX_VALUE times, which is effectively forever. Other negative counts
        // are raised to 1, so -3 runs once.
        val loopCount = if (segment.repeatCount == -1) Int.MAX_VALUE else maxOf(1, segment.repeatCount)
        var currentLoop = 0

        fun runNextRepeat() {
            if (isCancelled || currentLoop >= loopCount) {
                completion()
                return
            }

            currentLoop++
            executeActions(segment.actions, 0) {
                if (!isCancelled) {
                    runNextRepeat()
                } else {
                    completion()
                }
            }
        }

        runNextRepeat()
    }

    private fun executeActions(actions: List<BluetoothAction>, index: Int, completion: () -> Unit) {
        if (isCancelled || index >= actions.size) {
            completion()
            return
        }

        val action = actions[index]

        // 发送所有指令
        for (command in action.commands) {
            // Writes are queued without waiting for each one to finish, so only the action's delay
            // spaces out actions.
            BluetoothHelper.writeCommand(command, gatt, writeCharacteristic)
        }

        // 等待间隔后执行下一个动作
        if (action.delaySeconds > 0) {
            val workItem = object : Runnable {
                override fun run() {
                    pendingWorkItems.remove(this)
                    if (!isCancelled) {
                        executeActions(actions, index + 1, completion)
                    }
                }
            }
            // Kept so stop() can remove it; each entry leaves the list when it runs.
            pendingWorkItems.add(workItem)
            handler.postDelayed(workItem, (action.delaySeconds * 1000).toLong())
        } else {
            // With no delay, the next action starts at once on the same call stack.
            executeActions(actions, index + 1, completion)
        }
    }
}
