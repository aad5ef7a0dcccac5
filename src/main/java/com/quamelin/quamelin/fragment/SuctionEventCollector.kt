/*
 * Turns suction-level events into Bluetooth programs: it stops the executor stored on
 * HomeFragment, sends suctionOff once, then starts and stores a new executor for the chosen level
 * so the next event can stop it.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.R
import com.quamelin.quamelin.bluetooth.BluetoothProgramExecutor
import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

class SuctionEventCollector(private val homeFragment: HomeFragment) : FlowCollector<AppEvent.SetUserDeviceSuction> {
    override suspend fun emit(value: AppEvent.SetUserDeviceSuction) {
        // Events are dropped silently in the privacy scene, with no toast.
        if (homeFragment.currentScene == Scene.PRIVACY) return

        if (homeFragment.scannedDevice != null && homeFragment.bluetoothGatt != null && homeFragment.deviceBtWriteCharacteristic != null) {
            val gatt = homeFragment.bluetoothGatt!!
            val characteristic = homeFragment.deviceBtWriteCharacteristic!!

            // 每次都需要停止当前的吸力程序下次发送时便于发送
            homeFragment.suctionOnExecutor?.stop()
            homeFragment.suctionOnExecutor = null

            val offProgram = homeFragment.boundBluetoothProtocol.getBluetoothProgram("suctionOff")
            offProgram?.let {
                BluetoothProgramExecutor(gatt, characteristic).execute(it)
            }

            // Levels other than gentle, normal and strong give a null lookup key; the off program
            // above has already run either way.
            val protocolKey = when (value.deviceSuction) {
                "gentle" -> "suctionGentleOn"
                "normal" -> "suctionNormalOn"
                "strong" -> "suctionStrongOn"
                else -> null
            }
            val onProgram = homeFragment.boundBluetoothProtocol.getBluetoothProgram(protocolKey)
            onProgram?.let {
                homeFragment.suctionOnExecutor = BluetoothProgramExecutor(gatt, characteristic)
                homeFragment.suctionOnExecutor?.execute(it)
            }

        } else {
            // Without a scanned device, GATT and write characteristic all set, the user is asked
            // to connect the toy.
            val message = homeFragment.getString(R.string.bluetooth_connectTheToy)
            homeFragment.baseActivity.showToast(message)
        }
    }
}
