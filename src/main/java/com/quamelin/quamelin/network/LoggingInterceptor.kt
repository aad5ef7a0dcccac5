/*
 * Logs each request's method, URL and body, then the response code and body, to the debug log
 * under the Retrofit tag. Both bodies are read in full for logging. The request and response are
 * then rebuilt with new bodies made from the read text, so later interceptors and the converter
 * can still read them.
 */
package com.quamelin.quamelin.network

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

import okio.Buffer

class LoggingInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.toString()
        val method = request.method
        val requestBody = request.body
        val loggedRequest: Request
        if (requestBody != null) {
            val buffer = Buffer()
            // Copies the whole body into memory before anything is sent. The request forwarded
            // below therefore carries the rebuilt body and not this one.
            requestBody.writeTo(buffer)
            val bodyText = buffer.readUtf8()
            Log.d("Retrofit", "[Request] $method $url")
            if (bodyText.isNotEmpty()) {
                Log.d("Retrofit", "[Request Body] $bodyText")
            }
            // Rebuild the request with a fresh body from the text read for logging
            loggedRequest =
                request.newBuilder()
                    .method(method, bodyText.toRequestBody(requestBody.contentType()))
                    .build()
        } else {
            Log.d("Retrofit", "[Request] $method $url")
            loggedRequest = request
        }

        val response = chain.proceed(loggedRequest)
        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        // string() reads the whole response into memory. A null body becomes empty text, so the
        // returned response always has a body, possibly an empty one.
        val responseBodyText = responseBody?.string()
        val rawResponse = responseBodyText ?: ""
        Log.d("Retrofit", "[Response] ${response.code} $url")
        if (rawResponse.isNotEmpty()) {
            Log.d("Retrofit", "[Response Body] $rawResponse")
        }
        // The original body was consumed by string(), so hand back a copy
        val bodyForResponse = rawResponse.toResponseBody(mediaType)
        return response.newBuilder()
            .body(bodyForResponse)
            .build()
    }
}
