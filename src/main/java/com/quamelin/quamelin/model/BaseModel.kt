/*
 * Generic envelope decoded from JSON that pairs an integer code and a nullable message with a
 * payload of type T.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BaseModel<T>(
    val code: Int,
    val msg: String?,
    val data: T
)
