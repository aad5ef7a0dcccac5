/*
 * Helpers for the home screen's tests, with Robolectric's Bluetooth shadows standing in for the
 * toy. homeSetUp prepares a signed-in user with Bluetooth on and permitted. openHome builds the
 * tab activity and wraps it in Home for clicks and text reads. A Toy has to exist before the app
 * connects: its connection interceptor captures the GATT and puts in a callback that forwards
 * connection, discovery, descriptor and notification calls to the app's own callback, and records
 * every characteristic write as hex. connectedHome chains these steps and returns only once the
 * board detail's answer has replaced the motion thresholds, so each test starts from a settled
 * connection.
 */
package com.quamelin.quamelin.home

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.quamelin.quamelin.activity.main.MainTabBarActivity
import com.quamelin.quamelin.bluetooth.hexStringToByteArray
import com.quamelin.quamelin.bluetooth.toBluetoothUUID
import com.quamelin.quamelin.fragment.HomeFragment
import com.quamelin.quamelin.manager.EventManager
import com.quamelin.quamelin.manager.PreferencesManager
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.stubs.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Test helpers of the home screen's tests: the toy is played by Robolectric's Bluetooth shadows.

const val EMAIL = "home@test.dev"

/**
 * A getter, not a stored value, so each access returns the application Robolectric set up for the
 * current test.
 */
val app: Application get() = ApplicationProvider.getApplicationContext()

/**
 * Looked up through BluetoothManager on each access; homeSetUp enables this adapter's shadow, and
 * Toy takes its device and scanner from it.
 */
val adapter: BluetoothAdapter
    get() = app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter

/** Signed in, Bluetooth on and allowed, no recent toy. */
fun homeSetUp() {
    // StubBackend is started before reset clears whatever earlier tests left in it; the sign-in
    // below needs both.
    StubBackend.start()
    StubBackend.reset()
    SessionManager.login(StubBackend.signIn(EMAIL))
    // Null means no recent toy, so home opens with nothing to reconnect; connectedHome sets one
    // when a test needs it.
    PreferencesManager.recentUserDevice = null
    // Both runtime Bluetooth permissions are granted so the app's scan and connect calls are
    // allowed.
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    shadowOf(adapter).setEnabled(true)
}

class Home(val activity: MainTabBarActivity) {
    /**
     * A getter, so every call reads the activity's current first fragment rather than one captured
     * at construction.
     */
    val fragment get() = activity.fragments[0] as HomeFragment
    fun view(id: Int): View = fragment.requireView().findViewById(id)
    /**
     * Idles after the click so that work the click handler posts has run before the test reads
     * state.
     */
    fun click(id: Int) { view(id).performClick(); idle() }
    fun text(id: Int) = (view(id) as TextView).text.toString()
    /** Clicks the n-th item of a gears or scenes list. */
    fun choose(listId: Int, n: Int) { (view(listId) as ViewGroup).getChildAt(n).performClick(); idle() }
}

fun openHome(): Home {
    // setup() takes the activity through create, start and resume; the 100 ms idle then lets work
    // the fragment posted at start run.
    val activity = Robolectric.buildActivity(MainTabBarActivity::class.java).setup().get()
    idle(100)
    return Home(activity)
}

/** Every event posted to EventManager from now on. */
fun postedEvents(): List<Any> {
    val events = mutableListOf<Any>()
    // With Dispatchers.Unconfined the collector starts inside launch and reaches collect before
    // this function returns, so no later event is missed; events are appended on whichever thread
    // emits them.
    CoroutineScope(Dispatchers.Unconfined).launch { EventManager.events.collect { events.add(it) } }
    return events
}

/** Depth first, the first view showing [text]. */
fun View.withText(text: String): View? {
    if (this is TextView && this.text.toString() == text) return this
    // Children are searched in index order and the first match down any branch returns at once, so
    // an earlier sibling's descendant wins over a later sibling.
    if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).withText(text)?.let { return it }
    return null
}

/** Sends peaks of [perSecond] on a 1 g rest for [ms], two packets a peak, as the toy would; 0 rests. */
fun Toy.shake(perSecond: Float, ms: Long) {
    // Each packet is held for half, so a peak every other packet gives perSecond peaks: perSecond
    // 2 gives half 250 ms, and 1000 ms gives 4 packets, the second and fourth at 1.5 g. With 0,
    // packets of 1 g go out every 100 ms.
    val half = if (perSecond == 0f) 100L else (500f / perSecond).toLong()
    for (i in 0 until (ms / half).toInt()) {
        send(packet(0f, 0f, if (perSecond > 0f && i % 2 == 1) 1.5f else 1f), half)
    }
}

/** A toy advertising [btName] with the protocols' service; it records the bytes written to it. */
class Toy(btName: String, address: String = "00:11:22:33:44:55") {
    /**
     * Every Toy defaults to the same address, so two toys in one test need different addresses to
     * be told apart.
     */
    val device = adapter.getRemoteDevice(address)
    val service = BluetoothGattService("FFF0".toBluetoothUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
    val notify = BluetoothGattCharacteristic("FFF1".toBluetoothUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    val write = BluetoothGattCharacteristic(
        "FFF2".toBluetoothUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE
    )
    val cccd = BluetoothGattDescriptor("2902".toBluetoothUUID(), BluetoothGattDescriptor.PERMISSION_WRITE)
    /**
     * Hex of every write the app made to the toy, in order; writesDuring slices it by its size
     * before an action.
     */
    val written = mutableListOf<String>()
    /**
     * Set only when the app connects, so send before then throws, because this and callback are
     * lateinit.
     */
    lateinit var gatt: BluetoothGatt
    private lateinit var callback: BluetoothGattCallback

    init {
        // The descriptor is added to the notify characteristic before the service is assembled, so
        // discovery exposes it with the characteristic.
        notify.addDescriptor(cccd)
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadowOf(device).setName(btName)
        // The interceptor runs when the app opens a GATT connection to this device; registering
        // the service there is what lets the app's discovery find it.
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            shadowOf(g).addDiscoverableService(service)
            // The app's own callback, read before setGattCallback replaces it, so the wrapper
            // below can forward to it.
            val inner = shadowOf(g).gattCallback
            callback = object : BluetoothGattCallback() {
                override fun onConnectionStateChange(g: BluetoothGatt, s: Int, n: Int) = inner.onConnectionStateChange(g, s, n)
                override fun onServicesDiscovered(g: BluetoothGatt, s: Int) = inner.onServicesDiscovered(g, s)
                override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, s: Int) = inner.onDescriptorWrite(g, d, s)
                override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic, v: ByteArray) =
                    inner.onCharacteristicChanged(g, c, v)
                // Writes are only recorded from the characteristic's value; the app's own
                // onCharacteristicWrite is never called.
                override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, s: Int) {
                    written.add(hex(c.value))
                }
            }
            shadowOf(g).setGattCallback(callback)
        }
    }

    /**
     * Adds a scan result with RSSI -50, no scan record and timestamp 0; apply returns the toy so
     * it can be chained, as in connectedHome.
     */
    fun advertise() = apply { shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, null, -50, 0L)) }

    fun connect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // The 1000 ms idle gives the app time to react to the connection, for example by
        // discovering services and writing the descriptor, before the test goes on.
        idle(1000)
    }

    fun drop() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        idle()
    }

    fun send(hexString: String, thenMs: Long = 0) {
        // Delivered through the wrapper as a notification from the notify characteristic; the hex
        // string becomes the raw bytes the app parses.
        callback.onCharacteristicChanged(gatt, notify, hexString.hexStringToByteArray())
        idle(thenMs)
    }

    /** The writes from now on, after [ms] of the toy's time. */
    fun writesDuring(ms: Long, action: () -> Unit): List<String> {
        // Example: with 3 writes recorded before and 2 made during the action and the idle, the
        // result is just those 2.
        val before = written.size
        action()
        idle(ms)
        return written.drop(before)
    }
}

/** Signs in with a recent toy of that name in the user's list, opens home and connects the toy. */
fun connectedHome(btName: String): Pair<Home, Toy> {
    // The device is added to the user's list and set as the recent toy before home opens, so home
    // knows the toy when it starts.
    PreferencesManager.recentUserDevice = StubBackend.addDevice(EMAIL, btName)
    val toy = Toy(btName).advertise()
    val home = openHome()
    // Captured before connecting; the wait below compares by identity, so it ends as soon as a new
    // thresholds object replaces this one.
    val ranges = home.motionRanges()
    toy.connect()
    // The board detail's reply, or its refusal, replaces the thresholds a little later.
    StubBackend.waitFor { home.motionRanges() !== ranges }
    return home to toy
}

/** The thresholds object of the screen's MotionAnalyzer, which only the board detail's answer replaces. */
private fun Home.motionRanges(): Any {
    // Reads private fields by reflection, so renaming motionAnalyzer or strengthRanges breaks this
    // helper at run time, not at compile time.
    val analyzer = HomeFragment::class.java.getDeclaredField("motionAnalyzer").apply { isAccessible = true }.get(fragment)
    return analyzer.javaClass.getDeclaredField("strengthRanges").apply { isAccessible = true }.get(analyzer)
}
