package com.quamelin.quamelin.network

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object RetrofitClient {
    /**
     * Only AuthInterceptor is installed, so every call gets the appId and, when available, token
     * headers.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor())
        .build()

    /**
     * The system property quamelin.baseUrl, when set, replaces the default backend; the README's
     * start and the tests set it to the stub backend in stubs/.
     */
    private val retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("quamelin.baseUrl") ?: "https://backend.example")
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(Json.moshi))
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
}

/**
 * Same value as the tag literal passed to Log.d in LoggingInterceptor.
 */
private const val LOG_TAG = "Retrofit"
