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

    private val retrofit = Retrofit.Builder()
        .baseUrl("https://backend.example")
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(Json.moshi))
        .build()

    val apiService: ApiService = retrofit.create(ApiService::class.java)
}
