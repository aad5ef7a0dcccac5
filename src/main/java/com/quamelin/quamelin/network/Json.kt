/*
 * Holds one shared Moshi instance with Kotlin reflection support, plus a Map<String, Any> type for
 * reading loosely typed JSON.
 */
package com.quamelin.quamelin.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.lang.reflect.ParameterizedType

object Json {
    val moshi: Moshi =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    val mapType: ParameterizedType = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
}
