/*
 * Gear settings paired with lowercase strings; fromString returns the exact, case-sensitive match
 * or null.
 */
package com.quamelin.quamelin.fragment

enum class Gear(private val stringValue: String) {
    AUTO("auto"),
    GENTLE("gentle"),
    NORMAL("normal"),
    STRONG("strong");

    fun getStringValue(): String = stringValue

    companion object {
        fun fromString(value: String): Gear? {
            return values().find { it.getStringValue() == value }
        }
    }
}
