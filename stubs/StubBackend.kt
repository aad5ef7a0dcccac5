// Stand-in for the app's backend server: starts the stub of StubRoutes on this machine (okhttp's
// MockWebServer), points the app at it through the quamelin.baseUrl system property that
// network/RetrofitClient reads, and gives tests and the start a way to read and set its state.
package com.quamelin.stubs

import android.os.Looper
import com.quamelin.quamelin.model.UserDeviceModel
import com.quamelin.quamelin.model.UserModel
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress

object StubBackend {
    const val BASE_URL_PROPERTY = "quamelin.baseUrl"

    private var server: MockWebServer? = null
    private var routes: StubRoutes? = null

    /** Starts the stub once for this class loader and points the app at it; returns its base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = MockWebServer()
            s.start(InetAddress.getByName("127.0.0.1"), 0)
            val url = "http://127.0.0.1:${s.port}/"
            routes = StubRoutes(url)
            s.dispatcher = routes!!
            server = s
            println("[stub] backend at $url")
        }
        System.setProperty(BASE_URL_PROPERTY, baseUrl)
        return baseUrl
    }

    val baseUrl: String get() = "http://127.0.0.1:${(server ?: start().let { server!! }).port}/"

    private val r: StubRoutes get() = routes ?: start().let { routes!! }

    fun url(path: String): String = r.url(path)

    /** Forgets every user, token, code, like, follow, toy, upload, refusal, put file and count. */
    fun reset() = synchronized(r) {
        listOf(r.users, r.tokens, r.codes, r.files, r.refusals, r.counts, r.soundVersions).forEach { it.clear() }
        listOf(r.likes, r.follows).forEach { it.clear() }
        r.devices.clear()
    }

    fun codeFor(email: String): String? = synchronized(r) { r.codes[email] }

    /** Registers [email] if unknown and answers the app's UserModel with a fresh token. */
    fun signIn(email: String, name: String = "Tester"): UserModel = synchronized(r) {
        val user = r.users[email] ?: r.addUser(email, name, "stub")
        UserModel(user.id, user.email, user.name, user.avatar, user.password, r.newToken(user))
    }

    fun user(email: String): UserModel? = synchronized(r) {
        r.users[email]?.let { UserModel(it.id, it.email, it.name, it.avatar, it.password, null) }
    }

    fun addDevice(email: String, btName: String): UserDeviceModel = synchronized(r) {
        val d = r.addDevice(r.users.getValue(email), btName)
        UserDeviceModel(d.id, d.userId, d.btName, d.alias)
    }

    fun devices(email: String): List<UserDeviceModel> = synchronized(r) {
        val id = r.users[email]?.id
        r.devices.filter { it.userId == id }.map { UserDeviceModel(it.id, it.userId, it.btName, it.alias) }
    }

    fun isLiked(email: String, videoId: String): Boolean = synchronized(r) {
        r.users[email]?.let { (it.id to videoId) in r.likes } ?: false
    }

    fun isFollowing(email: String, streamerId: String): Boolean = synchronized(r) {
        r.users[email]?.let { (it.id to streamerId) in r.follows } ?: false
    }

    /** The next request to [path] (e.g. "/api/user/like") is refused with [msg] and changes nothing. */
    fun refuseNext(path: String, msg: String = "Refused by the stub") = synchronized(r) { r.refusals[path] = msg }

    /** Serves [bytes] at [path] (e.g. "/files/sounds/rain-v1.zip") in place of what the stub makes. */
    fun putFile(path: String, bytes: ByteArray) = synchronized(r) { r.files["/" + path.removePrefix("/")] = bytes }

    fun setSoundVersion(soundId: String, version: Int) = synchronized(r) { r.soundVersions[soundId] = version }

    fun requestCount(path: String): Int = synchronized(r) { r.counts["/" + path.removePrefix("/")] ?: 0 }

    /** Runs the main looper's tasks in short steps until [condition] holds, for at most [timeoutMs]. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Condition not met within $timeoutMs ms")
            Thread.sleep(10)
        }
    }
}
