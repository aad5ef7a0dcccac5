/*
 * Device record tied to a user; alias is its only reassignable field.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserDeviceModel(
    val id: String,
    val userId: String?,
    val btName: String?,
    var alias: String?
)
