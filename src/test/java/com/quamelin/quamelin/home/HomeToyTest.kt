/*
 * Exercises the home screen's toy features end to end. These include Bluetooth-off and permission
 * handling, scanning for and adding a toy, connecting and disconnecting, the my-toys list,
 * renaming, starting and stopping gears, scene-gated commands and the sounds entry. Tests open the
 * screen through the shared helpers, let Toy advertise or connect, and use StubBackend as the
 * server, waiting on it for asynchronous requests. Bluetooth effects are checked through the toy's
 * written commands, the fragment's bound gatt, protocol and characteristic, and the status text.
 * Dialogs and toasts are read from Robolectric's shadows.
 */
package com.quamelin.quamelin.home

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothGattDescriptor
import android.content.Intent
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.home.MyDevicesActivity
import com.quamelin.quamelin.activity.home.SoundsActivity
import com.quamelin.quamelin.bluetooth.BluetoothProtocolV3
import com.quamelin.quamelin.fragment.HomeFragment
import com.quamelin.quamelin.fragment.Scene
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.stubs.StubBackend
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Connect a toy, my toys, gears and launch, scenes, sounds entry. */
@RunWith(RobolectricTestRunner::class)
class HomeToyTest {
    private val v3 = BluetoothProtocolV3.commands

    @Before
    fun setUp() = homeSetUp()

    private fun string(id: Int) = app.getString(id)

    @Test
    fun bluetoothOffShowsTheAlert() {
        // Bluetooth is switched off before the screen opens, so opening it shows the alert.
        shadowOf(adapter).setEnabled(false)
        openHome()
        assertEquals(string(R.string.bluetooth_bluetoothIsOff), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun missingPermissionsAreRequestedAndTheAnswerStartsTheScan() {
        // The scan and connect permissions start denied, so opening the screen must request them.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val home = openHome()
        val request = shadowOf(home.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.BLUETOOTH_SCAN))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        // IntArray(2) holds two zeros, and zero is PERMISSION_GRANTED, so the answer reports both
        // permissions granted.
        home.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2))
        idle()
        // A granted answer starts scanning without reopening the screen.
        assertEquals(string(R.string.bluetooth_scanningInProgress), home.text(R.id.connection_status_text_view))
    }

    @Test
    fun aNewToyWithAKnownPrefixIsOfferedAddedAndConnected() {
        // Advertised before the screen opens, with a name that matches no protocol prefix.
        Toy("OTHER-1", "00:11:22:33:44:66").advertise()
        val home = openHome()
        // After a full scan period the unmatched toy has not been offered.
        idle(HomeFragment.SCAN_PERIOD_MS)
        assertEquals(string(R.string.bluetooth_noDevicesFound), home.text(R.id.connection_status_text_view))
        val toy = Toy("V3-DRIPANA-60-A1").advertise()
        // Tapping the status line scans again and lists the toys found in a dialog.
        home.click(R.id.connection_status_text_view)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(dialog.withText("V3-DRIPANA-60-A1") != null)
        // A second tap lands during the exit fade, while the dialog still shows.
        repeat(2) { dialog.withText(string(R.string.common_add))!!.performClick() }
        // Adding goes through the backend asynchronously, and the toy becomes the recent device
        // once that returns.
        StubBackend.waitFor { PreferencesManager.recentUserDevice != null }
        // Exactly one device on the backend shows that the second tap did not add the toy twice.
        assertEquals(listOf("V3-DRIPANA-60-A1"), StubBackend.devices(EMAIL).map { it.btName })
        toy.connect()
        // The V3 name prefix selected BluetoothProtocolV3 for the connection.
        assertSame(BluetoothProtocolV3, home.fragment.boundBluetoothProtocol)
        assertSame(toy.write, home.fragment.deviceBtWriteCharacteristic)
        // Notifications are enabled by writing the standard enable value to the client
        // configuration descriptor.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, toy.cccd.value)
        assertEquals(string(R.string.bluetooth_connected), home.text(R.id.connection_status_text_view))
        assertEquals(listOf(v3["sensorOn"]), toy.written)
    }

    @Test
    fun theRecentToyReconnectsAndADisconnectStopsEverything() {
        val (home, toy) = connectedHome("DRIPANA-60-B2")
        // The fragment holds the toy's own gatt.
        assertSame(toy.gatt, home.fragment.bluetoothGatt)
        // Index 3 is the strong gear, the one whose writes
        // launchRunsTheChosenGearsProgramInOrderAndAgainStops spells out.
        home.choose(R.id.gear_segment, 3)
        // One second of the running program, so strong's next step is still pending when the link
        // drops.
        toy.writesDuring(1000) { home.click(R.id.launch_button) }
        // Events posted from here on are what the disconnect check reads.
        val events = postedEvents()
        toy.drop()
        assertEquals(string(R.string.bluetooth_disconnected), home.text(R.id.connection_status_text_view))
        assertNull(home.fragment.suctionOnExecutor)
        assertNull(home.fragment.bluetoothGatt)
        assertTrue(shadowOf(toy.gatt).isClosed)
        assertTrue(events.contains(AppEvent.UserDeviceDisconnected()))
        // The strong cycle's next step (at 3 s) was cancelled.
        assertEquals(emptyList<String>(), toy.writesDuring(5000) {})
    }

    /**
     * Opens my toys the way the home screen does. The click's started intent builds
     * MyDevicesActivity, and the intent is returned so its result can be handed back to home.
     */
    private fun openMyToys(home: Home): Pair<Intent, RecyclerView> {
        home.click(R.id.to_my_devices_view)
        val started = shadowOf(home.activity).nextStartedActivityForResult.intent
        val myToys = Robolectric.buildActivity(MyDevicesActivity::class.java, started).setup().get()
        return started to myToys.findViewById(R.id.my_devices_recycler_view)
    }

    /**
     * Clicks a child view of the row at position, then idles so the click's work runs. The row
     * must already be bound, hence the waits before each call.
     */
    private fun RecyclerView.tap(position: Int, id: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(id).performClick()
        idle()
    }

    /**
     * Checks by its title that the alert is the expected one before accepting it.
     */
    private fun confirm(title: Int) {
        assertEquals(string(title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun myToysListsDeletesAndSwitches() {
        val (home, _) = connectedHome("DRIPANA-60-A")
        // A second device on the backend besides the connected one.
        val other = StubBackend.addDevice(EMAIL, "DRIPANA-75-B")
        val (started, list) = openMyToys(home)
        // The list has the device count plus two rows. With one device, the footer sits at
        // position 2.
        StubBackend.waitFor { list.adapter!!.itemCount == 4 }
        idle()
        // Deleting row 1 leaves the backend with only the other device, which then takes row 1.
        list.tap(1, R.id.delete_image_view)
        confirm(R.string.myDevices_confirmBeforeDelete)
        StubBackend.waitFor { StubBackend.devices(EMAIL).size == 1 && list.adapter!!.itemCount == 3 }
        idle()
        list.tap(1, R.id.main_layout)
        confirm(R.string.myDevices_confirmBeforeSwitch)
        // Confirming the switch makes the other device the recent one and finishes my toys with a
        // result.
        assertEquals(other.id, PreferencesManager.recentUserDevice!!.id)
        val myToys = list.context as Activity
        assertTrue(myToys.isFinishing)
        // Handing that result to home drops the current gatt and starts a scan.
        shadowOf(home.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(myToys).resultIntent)
        idle()
        assertNull(home.fragment.bluetoothGatt)
        assertEquals(string(R.string.bluetooth_scanningInProgress), home.text(R.id.connection_status_text_view))
    }

    @Test
    fun theFooterAddsANewToy() {
        // One device is recent but not connected, so the list has three rows.
        PreferencesManager.recentUserDevice = StubBackend.addDevice(EMAIL, "DRIPANA-60-A")
        val home = openHome()
        val (started, list) = openMyToys(home)
        StubBackend.waitFor { list.adapter!!.itemCount == 3 }
        idle()
        // The footer row at position 2 holds the add-new view.
        list.tap(2, R.id.add_new_device_layout)
        // Advertised only after the footer tap, so the dialog below can only come from the scan
        // that the result starts.
        Toy("ANS-NEW", "00:11:22:33:44:77").advertise()
        shadowOf(home.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(list.context as Activity).resultIntent)
        idle()
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.withText("ANS-NEW") != null)
    }

    @Test
    fun theCurrentToysAliasIsRenamed() {
        val (home, _) = connectedHome("DRIPANA-60-A")
        home.click(R.id.edit_alias_image_view)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // The alias field is prefilled with the current name, which is how it is found.
        dialog.withText("DRIPANA-60-A").let { (it as EditText).setText("Bedroom") }
        // Two taps, as when adding a toy; the request count below shows that only one update is
        // sent.
        repeat(2) { dialog.withText(string(R.string.common_add))!!.performClick() }
        StubBackend.waitFor { PreferencesManager.recentUserDevice!!.alias == "Bedroom" }
        assertEquals(1, StubBackend.requestCount("/api/userDevice/updateUserDevice"))
        assertEquals("Bedroom", StubBackend.devices(EMAIL).single().alias)
        // The new alias reaches the stored device, the backend and the label.
        assertEquals("Bedroom", home.text(R.id.alias_text_view))
    }

    @Test
    fun launchWithoutAToyAsksToConnectIt() {
        // With no toy connected, Start only shows a toast.
        openHome().click(R.id.launch_button)
        assertEquals(string(R.string.bluetooth_connectTheToy), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun launchRunsTheChosenGearsProgramInOrderAndAgainStops() {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        home.choose(R.id.gear_segment, 3)
        // 3.4 s of the strong program measured from the click. It first turns off pump 2 and valve
        // 2, then runs its own cycle.
        val strong = toy.writesDuring(3400) { home.click(R.id.launch_button) }
        assertEquals(listOf(v3["pump2Off"], v3["valve2Off"], v3["pump1On"], v3["valve1Off"], v3["valve1On"]), strong)
        assertEquals(string(R.string.home_launchStop), home.text(R.id.launch_button))
        // A second click runs the stop sequence, given 5 s to finish.
        val off = toy.writesDuring(5000) { home.click(R.id.launch_button) }
        assertEquals(listOf(v3["pump2Off"], v3["valve2Off"], v3["pump1Off"], v3["valve1Off"]), off)
        assertEquals(string(R.string.home_launchStart), home.text(R.id.launch_button))
    }

    @Test
    fun eachGearRunsItsOwnProgram() {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        // In 3.4 s: AUTO sends the stop sequence; STRONG, NORMAL and GENTLE cycle ever faster.
        val counts = (0..3).map { gear ->
            home.choose(R.id.gear_segment, gear)
            toy.writesDuring(3400) { home.click(R.id.launch_button) }.size.also {
                toy.writesDuring(10_000) { home.click(R.id.launch_button) }
            }
        }
        // Index 0 writes just the four stop steps, index 3 (strong) five, index 2 nine, and index
        // 1 more than nine.
        assertEquals(listOf(4, 9, 5), listOf(counts[0], counts[2], counts[3]))
        assertTrue(counts[1] > 9)
    }

    @Test
    fun videoCommandsRunTheToyExceptInThePrivacyScene() {
        val (home, toy) = connectedHome("V3-DRIPANA-60-A")
        // Scene index 0 is privacy, where posted suction commands are ignored.
        home.choose(R.id.scenes_segment, 0)
        assertEquals(Scene.PRIVACY, home.fragment.currentScene)
        assertEquals(0, toy.writesDuring(2000) { EventManager.post(AppEvent.SetUserDeviceSuction("gentle")) }.size)
        home.choose(R.id.scenes_segment, 1)
        val strong = toy.writesDuring(2000) { EventManager.post(AppEvent.SetUserDeviceSuction("strong")) }
        val off = listOf(v3["pump2Off"], v3["valve2Off"], v3["pump1Off"], v3["valve1Off"])
        // From a video command, strong starts with the whole stop sequence and then its own steps,
        // unlike Start, whose first writes are strong's own.
        assertEquals(off + listOf(v3["pump2Off"], v3["valve2Off"], v3["pump1On"], v3["valve1Off"]), strong)
        // In the same scene, the wetness command opens valve 2.
        assertTrue(toy.writesDuring(2000) { EventManager.post(AppEvent.SetUserDeviceWetnessOn(true)) }.contains(v3["valve2On"]))
        home.choose(R.id.scenes_segment, 2)
        assertEquals(Scene.REMOTE, home.fragment.currentScene)
    }

    @Test
    fun theSoundsEntryOpensSounds() {
        val home = openHome()
        home.click(R.id.to_sounds_view)
        // The sounds entry starts SoundsActivity for a result.
        assertEquals(SoundsActivity::class.java.name, shadowOf(home.activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
