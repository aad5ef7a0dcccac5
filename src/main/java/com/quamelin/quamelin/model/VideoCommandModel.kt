/*
 * Pairs an inclusive second range with funName and funVal; for from 5, to 10, contains matches 5
 * and 10 but not 11.
 */
package com.quamelin.quamelin.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoCommandModel(val from: Int, val to: Int, val funName: String, val funVal: String) {
    fun contains(second: Int): Boolean{
        return (second in from..to)
    }
}
