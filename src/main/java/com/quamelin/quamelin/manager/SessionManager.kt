package com.quamelin.quamelin.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.quamelin.quamelin.model.UserModel

/**
 * Persists the authenticated user session in SharedPreferences (JSON blob).
 *
 * Requires [init] to be called before any other method is used.
 */
object SessionManager {

    private const val PREF_NAME = "session_preferences"
    private const val USER_KEY = "User"

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()
    private val userAdapter = moshi.adapter(UserModel::class.java)

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Must be called once before any other method. */
    fun init(context: Context) {
        // Same double-checked init as PreferencesManager: the first context wins and later calls
        // do nothing.
        if (prefs == null) {
            synchronized(this) {
                if (prefs == null) {
                    prefs = context.applicationContext
                        .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                }
            }
        }
    }

    private val sharedPrefs: SharedPreferences
        get() = prefs
            ?: throw IllegalStateException("SessionManager not initialized. Call init(context) first.")

    /** The currently logged-in user, or null if not logged in. */
    val user: UserModel?
        get() {
            // Parses the stored JSON on every read with no caching, so userToken parses too.
            val json = sharedPrefs.getString(USER_KEY, null) ?: return null
            // Corrupt JSON is logged and treated as logged out rather than throwing.
            return try {
                userAdapter.fromJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

    /** Convenience accessor for the auth token. Returns null if not logged in. */
    val userToken: String?
        get() = user?.token

    /**
     * Overwrites any user already stored.
     */
    fun login(user: UserModel) {
        val json = userAdapter.toJson(user)
        sharedPrefs.edit { putString(USER_KEY, json) }
    }

    /**
     * Removes only the user entry; other keys in these preferences stay.
     */
    fun logout() {
        sharedPrefs.edit { remove(USER_KEY) }
    }
}
