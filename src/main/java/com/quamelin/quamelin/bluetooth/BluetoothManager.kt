/*
 * Holds the device's Bluetooth adapter in one process-wide object and adds checks and a settings
 * prompt around it. initialize must run first, because the adapter stays null until then and
 * isBluetoothAvailable stays false. The permission check and the alert do not use the adapter.
 */
package com.quamelin.quamelin.bluetooth

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.quamelin.quamelin.R

object BluetoothManager {
    /**
     * Null before initialize, and also when the system service reports no adapter.
     */
    var bluetoothAdapter: BluetoothAdapter? = null
        private set

    fun initialize(context: Context) {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as android.bluetooth.BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
    }

    fun isBluetoothAvailable(): Boolean {
        // False both when Bluetooth is off and when no adapter is known.
        return bluetoothAdapter?.isEnabled == true
    }

    fun hasBluetoothPermissions(context: Context): Boolean {
        // Both scan and connect permissions must be granted; if either is missing, the result is
        // false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

    fun showBluetoothAlert(from: FragmentActivity) {
        // Skips the prompt for an activity that is finishing or destroyed, since a dialog cannot
        // be shown on it.
        if (from.isFinishing || from.isDestroyed) return

        AlertDialog.Builder(from, android.R.style.Theme_DeviceDefault_Dialog_Alert)
            .setTitle(from.getString(R.string.bluetooth_bluetoothIsOff))
            .setMessage(from.getString(R.string.bluetooth_goToSettings))
            .setPositiveButton(from.getString(R.string.bluetooth_settings)) { _, _ ->
                from.startActivity(Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS))
            }
            .setNegativeButton(from.getString(R.string.common_cancel)) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(true)
            .show()
    }

}
