/*
 * Adds JSON content-type and appId headers to every outgoing request. It also adds a token header,
 * read from SessionManager at call time, whenever a user token is set.
 */
package com.quamelin.quamelin.network

import com.quamelin.quamelin.manager.SessionManager

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("Content-Type", "application/json")
        builder.addHeader("appId", "YOUR_APP_ID")
        SessionManager.userToken?.let { token ->
            builder.addHeader("token", token)
        }
        return chain.proceed(builder.build())
    }
}
