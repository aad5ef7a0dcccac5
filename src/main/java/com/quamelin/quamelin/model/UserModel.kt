/*
 * Account record from JSON; id and token are fixed, the other fields reassignable.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserModel(val id: String, var email: String?, var name: String?, var avatar: String?, var encryptedPassword: String?, val token: String?)
