// Stand-in for the app's HTTP backend (every path of network/ApiService plus the files it links to),
// answering in the envelope of model/BaseModel: {"code": 0, "msg": ..., "data": ...}; a refusal has a
// non-zero code, a readable msg and an empty data, and a signed-in call without a known "token" header
// gets HTTP 401.
// Sign-in is a plain stand-in: the app RSA-encrypts passwords with config/AppConfig's public key and no
// private key exists here, so the stub keeps the ciphertext it got at register/reset and accepts any
// non-empty password for a known email. Streamers, videos, boards and sounds come from
// stubs/data/stub-data.json; users, codes, tokens, likes, follows and toys live in memory.
package com.quamelin.stubs

import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.random.Random

internal class StubRoutes(private val baseUrl: String) : Dispatcher() {
    class User(val id: String, val email: String, var name: String, var avatar: String?, var password: String)
    class Device(val id: String, val userId: String, val btName: String, var alias: String)
    private class Refusal(val msg: String) : Exception(msg)
    private class Unauthorized : Exception()

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    private val data = json.fromJson(
        StubRoutes::class.java.getResource("/stub-data.json")!!.readText()
    ) as Map<String, List<Map<String, Any?>>>
    private val streamers = data.getValue("streamers").associateBy { it["id"] as String }
    private val videos = data.getValue("videos")
    private val videosById = videos.associateBy { it["id"] as String }

    val users = mutableMapOf<String, User>()          // by email
    val tokens = mutableMapOf<String, String>()       // token -> user id
    val codes = mutableMapOf<String, String>()        // email -> last code
    val likes = mutableSetOf<Pair<String, String>>()  // (user id, video id)
    val follows = mutableSetOf<Pair<String, String>>() // (user id, streamer id)
    val devices = mutableListOf<Device>()
    val files = mutableMapOf<String, ByteArray>()     // uploads and files put by tests, by path
    val refusals = mutableMapOf<String, String>()
    val counts = mutableMapOf<String, Int>()
    val soundVersions = mutableMapOf<String, Int>()
    private var nextId = 1

    fun url(path: String) = baseUrl + path.removePrefix("/")

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl!!.encodedPath
        counts[path] = (counts[path] ?: 0) + 1
        refusals.remove(path)?.let { return envelope(1, it, emptyData(path)) }
        return try {
            if (path.startsWith("/files/")) serveFile(path) else envelope(0, "ok", route(path, request))
        } catch (e: Refusal) {
            envelope(1, e.msg, emptyData(path))
        } catch (e: Unauthorized) {
            MockResponse().setResponseCode(401).setBody("""{"code":401,"msg":"Please sign in again"}""")
        }
    }

    private fun envelope(code: Int, msg: String, data: Any?): MockResponse =
        MockResponse().setHeader("Content-Type", "application/json")
            .setBody(json.serializeNulls().toJson(mapOf("code" to code, "msg" to msg, "data" to data)))

    private fun refuse(msg: String): Nothing = throw Refusal(msg)

    /**
     * BaseModel's data is not nullable, so a refusal carries the empty value of the path's type: an
     * empty list, a record whose only required field (id) is empty, or an empty object.
     */
    private fun emptyData(path: String): Any = when (path) {
        "/api/video/getHomeVideoPage", "/api/video/getVideosByStreamer", "/api/userDevice/getUserDevices",
        "/api/voice/getVoiceList" -> emptyList<Any>()
        "/api/user/login", "/api/user/getUserInfo", "/api/streamer/getDetail", "/api/userDevice/addUserDevice" ->
            mapOf("id" to "")
        else -> emptyMap<String, Any>()
    }

    private fun route(path: String, request: RecordedRequest): Any? {
        val q = request.requestUrl!!
        val token = request.getHeader("token")
        val me: User? = tokens[token]?.let { id -> users.values.firstOrNull { it.id == id } }
        fun signedIn(): User = me ?: throw Unauthorized()
        val body by lazy { parseBody(request) }
        fun arg(key: String): String = body[key]?.toString()?.trim().orEmpty()
        return when (path) {
            "/api/user/sendVerificationCode" -> {
                val email = arg("email").ifEmpty { refuse("Email is required") }
                val code = Random.nextInt(100000, 1000000).toString()
                codes[email] = code
                println("[stub] verification code for $email: $code")
                emptyMap<String, Any>()
            }
            "/api/user/register" -> {
                val email = arg("email")
                if (arg("name").isEmpty()) refuse("Name is required")
                if (email.isEmpty() || arg("password").isEmpty()) refuse("Email and password are required")
                if (users.containsKey(email)) refuse("This email is already registered")
                useCode(email, arg("verificationCode"))
                addUser(email, arg("name"), arg("password"))
                emptyMap<String, Any>()
            }
            "/api/user/login" -> {
                val user = users[arg("username")] ?: refuse("Unknown email or wrong password")
                if (arg("password").isEmpty()) refuse("Unknown email or wrong password")
                userJson(user, newToken(user))
            }
            "/api/user/resetPassword" -> {
                val user = users[arg("email")] ?: refuse("No account uses this email")
                if (arg("password").isEmpty()) refuse("Password is required")
                useCode(user.email, arg("verificationCode"))
                user.password = arg("password")
                emptyMap<String, Any>()
            }
            "/api/user/deleteAccount" -> {
                val user = signedIn()
                if (arg("email") != user.email) refuse("This email is not the signed-in account's")
                useCode(user.email, arg("verificationCode"))
                deleteUser(user)
                emptyMap<String, Any>()
            }
            "/api/user/getUserInfo" -> signedIn().let { userJson(it, token) }
            "/api/user/updateUserInfo" -> {
                val user = signedIn()
                if (arg("id") != user.id) refuse("You can only change your own profile")
                user.name = arg("name").ifEmpty { refuse("Name is required") }
                user.avatar = arg("avatar")
                emptyMap<String, Any>()
            }
            "/api/file/uploadImage" -> { signedIn(); mapOf("src" to upload(request)) }
            "/api/user/checkQrcode" -> { signedIn(); refuse("Unknown QR code") }
            "/api/video/getHomeVideoPage" -> {
                val label = q.queryParameter("label")
                page(videos.filter { label == null || label in labels(it) }, q.queryParameter("page"), q.queryParameter("limit"))
                    .map { videoJson(it, me, likeAsBoolean = false) }
            }
            "/api/video/getVideosByStreamer" -> {
                val streamerId = streamer(q.queryParameter("streamerId"))["id"]
                page(videos.filter { it["streamerId"] == streamerId }, q.queryParameter("page"), q.queryParameter("limit"))
                    .map { videoJson(it, me, likeAsBoolean = true) }
            }
            "/api/streamer/getDetail" -> streamerJson(streamer(q.queryParameter("streamerId")), me)
            "/api/user/like", "/api/user/disLike" -> {
                val user = signedIn()
                val video = videosById[arg("streamerVideoId")] ?: refuse("No such video")
                val key = user.id to video["id"] as String
                if (path == "/api/user/like") {
                    if (!likes.add(key)) refuse("You already like this video")
                } else if (!likes.remove(key)) refuse("You have not liked this video")
                emptyMap<String, Any>()
            }
            "/api/user/follow", "/api/user/unfollow" -> {
                val user = signedIn()
                val key = user.id to streamer(arg("streamerId"))["id"] as String
                if (path == "/api/user/follow") {
                    if (!follows.add(key)) refuse("You already follow this streamer")
                } else if (!follows.remove(key)) refuse("You do not follow this streamer")
                emptyMap<String, Any>()
            }
            "/api/userDevice/getUserDevices" -> signedIn().let { u -> devices.filter { it.userId == u.id }.map(::deviceJson) }
            "/api/userDevice/addUserDevice" -> deviceJson(addDevice(signedIn(), arg("btName").ifEmpty { refuse("btName is required") }))
            "/api/userDevice/updateUserDevice" -> {
                myDevice(signedIn(), arg("id")).alias = arg("alias").ifEmpty { refuse("Alias is required") }
                emptyMap<String, Any>()
            }
            "/api/userDevice/deleteUserDevice" -> {
                devices.remove(myDevice(signedIn(), arg("id")))
                emptyMap<String, Any>()
            }
            "/api/bluetoothBoard/getDetail" -> data.getValue("boards").firstOrNull {
                it["version"] == q.queryParameter("version") && it["btNamePrefix"] == q.queryParameter("btNamePrefix")
            } ?: refuse("No board for this version and name prefix")
            "/api/voice/getVoiceList" -> data.getValue("sounds").map {
                val id = it["id"] as String
                mapOf(
                    "id" to id, "displayName" to it["displayName"], "version" to soundVersion(id),
                    "sourceUrl" to url("files/sounds/$id-v${soundVersion(id)}.zip"),
                    "demoUrl" to url("files/sounds/$id-demo.wav"),
                )
            }
            else -> refuse("Unknown path $path")
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun parseBody(request: RecordedRequest): Map<String, Any?> {
        val text = request.body.clone().readUtf8()
        return if (text.isBlank()) emptyMap() else (json.fromJson(text) as? Map<String, Any?>) ?: emptyMap()
    }

    private fun useCode(email: String, code: String) {
        if (code.isEmpty() || codes[email] != code) refuse("Wrong or expired verification code")
        codes.remove(email)
    }

    fun addUser(email: String, name: String, password: String): User =
        User("u${nextId++}", email, name, null, password).also { users[email] = it }

    fun newToken(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user.id }

    private fun deleteUser(user: User) {
        users.remove(user.email)
        tokens.values.removeAll { it == user.id }
        likes.removeAll { it.first == user.id }
        follows.removeAll { it.first == user.id }
        devices.removeAll { it.userId == user.id }
    }

    fun userJson(user: User, token: String?) = mapOf(
        "id" to user.id, "email" to user.email, "name" to user.name, "avatar" to user.avatar, "token" to token,
    )

    fun addDevice(user: User, btName: String) = Device("d${nextId++}", user.id, btName, btName).also { devices.add(it) }

    private fun myDevice(user: User, id: String) =
        devices.firstOrNull { it.id == id && it.userId == user.id } ?: refuse("No such device")

    private fun deviceJson(d: Device) = mapOf("id" to d.id, "userId" to d.userId, "btName" to d.btName, "alias" to d.alias)

    private fun upload(request: RecordedRequest): String {
        val type = request.getHeader("Content-Type")?.toMediaTypeOrNull() ?: refuse("Multipart body expected")
        MultipartReader(request.body.clone().readByteArray().toResponseBody(type)).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                if (!disposition.contains("name=\"file\"")) continue
                val ext = Regex("filename=\"[^\"]*?\\.(\\w+)\"").find(disposition)?.groupValues?.get(1) ?: "jpg"
                val path = "files/upload/${nextId++}.$ext"
                files["/$path"] = part.body.readByteArray()
                return url(path)
            }
        }
        refuse("The part \"file\" is missing")
    }

    private fun labels(video: Map<String, Any?>) = (video["label"] as String).split(",").map { it.trim() }

    private fun page(list: List<Map<String, Any?>>, page: String?, limit: String?): List<Map<String, Any?>> {
        val size = limit?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val from = ((page?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size
        return list.drop(from).take(size)
    }

    private fun streamer(id: String?) = streamers[id] ?: refuse("No such streamer")

    private fun num(v: Any?) = (v as Number).toInt()

    private fun videoJson(v: Map<String, Any?>, me: User?, likeAsBoolean: Boolean): Map<String, Any?> {
        val id = v["id"] as String
        val s = streamer(v["streamerId"] as String)
        val liked = me != null && (me.id to id) in likes
        val followed = me != null && (me.id to s["id"]) in follows
        @Suppress("UNCHECKED_CAST")
        val command = (v["command"] as List<List<Any>>).map {
            mapOf("from" to num(it[0]), "to" to num(it[1]), "funName" to it[2], "funVal" to it[3])
        }
        return mapOf(
            "id" to id, "title" to v["title"], "detail" to v["detail"], "label" to v["label"],
            "videoUrl" to url("files/video/$id.wav"), "coverUrl" to url("files/cover/$id.png"),
            "streamerId" to s["id"], "streamerName" to s["name"], "streamerAvatar" to url("files/avatar/${s["id"]}.png"),
            "isFollow" to if (followed) 1 else 0, "isLike" to if (likeAsBoolean) liked else if (liked) 1 else 0,
            "likeCount" to num(v["likeCount"]) + likes.count { it.second == id },
            "commentCount" to num(v["commentCount"]), "command" to json.toJson(command),
        )
    }

    private fun streamerJson(s: Map<String, Any?>, me: User?): Map<String, Any?> {
        val id = s["id"] as String
        return s.mapValues { (k, v) -> if (v is Double && k != "score" && k != "unitCoin") v.toInt() else v } + mapOf(
            "avatar" to url("files/avatar/$id.png"),
            "fanCount" to num(s["fanCount"]) + follows.count { it.second == id },
            "likeCount" to num(s["likeCount"]) + likes.count { videosById[it.second]?.get("streamerId") == id },
            "isFollow" to (me != null && (me.id to id) in follows),
        )
    }

    fun soundVersion(id: String) = soundVersions[id]
        ?: num(data.getValue("sounds").first { it["id"] == id }["version"])

    private fun serveFile(path: String): MockResponse {
        val name = path.substringAfterLast('/')
        val id = name.substringBefore('.')
        val bytes: ByteArray? = files[path] ?: when {
            path.startsWith("/files/cover/") && id in videosById -> StubFiles.png(id)
            path.startsWith("/files/avatar/") && id in streamers -> StubFiles.png(id)
            path.startsWith("/files/video/") && id in videosById -> StubFiles.wav(num(videosById.getValue(id)["seconds"]).toDouble())
            path.startsWith("/files/sounds/") && name.endsWith("-demo.wav") -> {
                val sound = name.removeSuffix("-demo.wav")
                if (data.getValue("sounds").any { it["id"] == sound }) StubFiles.wav(1.0, 440.0) else null
            }
            path.startsWith("/files/sounds/") && name.endsWith(".zip") -> {
                val sound = name.substringBeforeLast("-v")
                val known = data.getValue("sounds").any { it["id"] == sound }
                if (known && name == "$sound-v${soundVersion(sound)}.zip") StubFiles.soundZip(sound) else null
            }
            else -> null
        }
        bytes ?: return MockResponse().setResponseCode(404)
        val type = when (name.substringAfterLast('.')) {
            "png" -> "image/png"; "wav" -> "audio/wav"; "zip" -> "application/zip"; "jpg", "jpeg" -> "image/jpeg"
            else -> "application/octet-stream"
        }
        val response = MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
        // A pack comes after a network's delay. From here, with none, the whole download could end
        // before SoundsActivity's coroutine suspends, and the progress posted during it would land
        // after the end, leaving the row downloading.
        return if (type == "application/zip") response.setHeadersDelay(100, TimeUnit.MILLISECONDS) else response
    }
}
