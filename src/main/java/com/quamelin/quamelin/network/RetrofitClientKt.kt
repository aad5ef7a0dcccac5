package com.quamelin.quamelin.network

/**
 * Same value as the tag literal passed to Log.d in LoggingInterceptor.
 */
private const val LOG_TAG = "Retrofit"
