/*
 * Declares the backend's HTTP calls as suspend functions. They cover the video feed, user
 * accounts, streamers, follows and likes, the Bluetooth board, sounds and user devices. Each call
 * returns its payload wrapped in BaseModel. Every POST except the image upload sends a loose
 * key-value map that the Moshi converter turns into JSON, so field names are checked only by the
 * server.
 */
package com.quamelin.quamelin.network

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.BluetoothBoardModel
import com.quamelin.quamelin.model.SoundModel
import com.quamelin.quamelin.model.StreamerModel
import com.quamelin.quamelin.model.StreamerVideoModel
import com.quamelin.quamelin.model.UserDeviceModel
import com.quamelin.quamelin.model.UserModel
import com.quamelin.quamelin.model.VideoModel

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Paths start with "/", so Retrofit resolves them from the host root and drops any path in the
 * base URL. Wildcards are suppressed so that Retrofit accepts the Map<String, Any> bodies.
 */
@JvmSuppressWildcards
interface ApiService {
    /**
     * The size argument is sent as the limit query parameter, and a null label is left out of the
     * URL.
     */
    @GET("/api/video/getHomeVideoPage")
    suspend fun getVideos(
        @Query("page") page: Int,
        @Query("limit") size: Int,
        @Query("label") label: String? = null,
    ): BaseModel<List<VideoModel>>

    /**
     * Of the account calls that take a body, only login returns a typed user; register, code
     * sending and password reset return an untyped payload.
     */
    @POST("/api/user/login")
    suspend fun userLogin(
        @Body body: Map<String, Any>,
    ): BaseModel<UserModel>

    @POST("/api/user/register")
    suspend fun userRegister(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/user/sendVerificationCode")
    suspend fun sendVerificationCode(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/user/resetPassword")
    suspend fun userResetPassword(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/user/checkQrcode")
    suspend fun checkQrcode(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    /**
     * Takes no arguments, so the user is identified by request headers rather than by parameters.
     */
    @GET("/api/user/getUserInfo")
    suspend fun getUserInfo(): BaseModel<UserModel>

    @POST("/api/user/updateUserInfo")
    suspend fun updateUserInfo(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    /**
     * The file goes up as a single multipart part, and the result is a raw map whose fields
     * callers read by key.
     */
    @Multipart
    @POST("/api/file/uploadImage")
    suspend fun uploadImage(
        @Part file: MultipartBody.Part,
    ): BaseModel<Map<String, Any>>

    @POST("/api/user/deleteAccount")
    suspend fun userDeleteAccount(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @GET("/api/streamer/getDetail")
    suspend fun getStreamer(@Query("streamerId") streamerId: String): BaseModel<StreamerModel>

    /**
     * Follow and unfollow are separate endpoints rather than one toggle.
     */
    @POST("/api/user/follow")
    suspend fun followStreamer(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/user/unfollow")
    suspend fun unfollowStreamer(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    /**
     * Liking and unliking are likewise separate calls, the second one at disLike.
     */
    @POST("/api/user/like")
    suspend fun likeVideo(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/user/disLike")
    suspend fun unlikeVideo(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    /**
     * Pages the same way as getVideos, with size sent as limit, but only over one streamer's
     * videos.
     */
    @GET("/api/video/getVideosByStreamer")
    suspend fun getStreamerVideos(
        @Query("page") page: Int,
        @Query("limit") size: Int,
        @Query("streamerId") streamerId: String,
    ): BaseModel<List<StreamerVideoModel>>

    /**
     * Both query values are required and are sent as given.
     */
    @GET("/api/bluetoothBoard/getDetail")
    suspend fun getBluetoothBoardDetail(
        @Query("version") version: String,
        @Query("btNamePrefix") btNamePrefix: String,
    ): BaseModel<BluetoothBoardModel>

    @GET("/api/voice/getVoiceList")
    suspend fun getSoundList(): BaseModel<List<SoundModel>>

    @GET("/api/userDevice/getUserDevices")
    suspend fun getUserDevices(): BaseModel<List<UserDeviceModel>>

    /**
     * Unlike the update and delete calls, adding a device returns the stored device record.
     */
    @POST("/api/userDevice/addUserDevice")
    suspend fun addUserDevice(
        @Body body: Map<String, Any>,
    ): BaseModel<UserDeviceModel>

    @POST("/api/userDevice/updateUserDevice")
    suspend fun updateUserDevice(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>

    @POST("/api/userDevice/deleteUserDevice")
    suspend fun deleteUserDevice(
        @Body body: Map<String, Any>,
    ): BaseModel<Any>
}
