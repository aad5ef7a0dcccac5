package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

/**
 * Generic response envelope. Parsing fails when "code" is missing, but "msg" and "data" may be
 * missing or null, as in a refusal.
 */
@JsonClass(generateAdapter = true)
data class BaseModel<T>(
    val code: Int,
    val msg: String?,
    val data: T?
)
