package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.bluetooth.BluetoothProgramExecutor
import com.quamelin.quamelin.manager.AppEvent
import kotlinx.coroutines.flow.FlowCollector

// =============================================================================
// · WetnessOn Business Logic and Event Stream Handling
// =============================================================================

class WetnessOnEventCollector(private val homeFragment: HomeFragment) : FlowCollector<AppEvent.SetUserDeviceWetnessOn> {
    override suspend fun emit(value: AppEvent.SetUserDeviceWetnessOn) {
        // Events that arrive in the privacy scene are dropped before any Bluetooth write.
        if (homeFragment.currentScene == Scene.PRIVACY) return
        
        // Ensure device is connected and BluetoothProgramExecutor can be used
        homeFragment.scannedDevice ?: return
        // If any connection piece is missing, the handler returns silently with no write and no
        // toast.
        val gatt = homeFragment.bluetoothGatt ?: return 
        val characteristic = homeFragment.deviceBtWriteCharacteristic ?: return 

        // --- WetnessOn Logic ---
        // 1. Always stop any existing WetnessOn program first
        homeFragment.wetnessOnExecutor?.stop()
        homeFragment.wetnessOnExecutor = null

        // 2. Send wetnessOff to reset (always execute this first)
        val offProgram = homeFragment.boundBluetoothProtocol.getBluetoothProgram("wetnessOff")
        if (offProgram != null) {
            // This executor is not kept, so a later event can only stop the tracked on program.
            BluetoothProgramExecutor(gatt, characteristic).execute(offProgram)
        }

        // 3. Send wetnessOn command if turning on
        val protocolKey = if (value.wetnessOn) "wetnessOn" else null
        val onProgram = homeFragment.boundBluetoothProtocol.getBluetoothProgram(protocolKey)
        if (onProgram != null) {
            homeFragment.wetnessOnExecutor = BluetoothProgramExecutor(gatt, characteristic)
            homeFragment.wetnessOnExecutor?.execute(onProgram)
        }
    }
}
