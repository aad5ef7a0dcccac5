/*
 * Keeps user preferences in one private SharedPreferences file, with per-sound and per-device
 * values stored under a fixed prefix followed by the id. init must run first, because every
 * accessor goes through sharedPrefs, which throws until prefs is set. The recent device is stored
 * as Moshi JSON, calibration and baseline as fixed-locale decimal text, and sound and demo
 * versions as ints. Stored data that can't be parsed reads back as null rather than throwing.
 */
package com.quamelin.quamelin.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.quamelin.quamelin.bluetooth.AccelCalibration
import com.quamelin.quamelin.model.UserDeviceModel
import java.util.Locale

object PreferencesManager {
    private const val PREF_NAME = "user_preferences"

    private const val RECENT_USER_DEVICE_KEY = "RecentUserDevice"
    private const val RECENT_SOUND_ID_KEY = "RecentSoundId"
    private const val SOUND_VERSION_PREFIX = "SoundVersion_"
    private const val DEMO_VERSION_PREFIX = "DemoVersion_"
    private const val SENSOR_ACCEL_CALIB_PREFIX = "SensorAccelCalib_"
    private const val SENSOR_MOTION_MAG_BASELINE_PREFIX = "SensorMotionMagBaseline_"

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val userDeviceAdapter = moshi.adapter(UserDeviceModel::class.java)

    @Volatile
    private var prefs: SharedPreferences? = null

    /** Must be called once before any other method. */
    fun init(context: Context) {
        // Double-checked locking: the second check inside synchronized stops two racing callers
        // from both assigning, and @Volatile makes the assigned value visible to other threads.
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
            ?: throw IllegalStateException(
                "PreferencesManager not initialized. Call init(context) first."
            )

    var recentUserDevice: UserDeviceModel?
        get() {
            val json = sharedPrefs.getString(RECENT_USER_DEVICE_KEY, null) ?: return null
            // A blob that no longer parses into UserDeviceModel reads as null but stays stored
            // until the setter overwrites or removes it.
            return try {
                userDeviceAdapter.fromJson(json)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        set(value) {
            sharedPrefs.edit {
                if (value != null) {
                    putString(RECENT_USER_DEVICE_KEY, userDeviceAdapter.toJson(value))
                } else {
                    remove(RECENT_USER_DEVICE_KEY)
                }
            }
        }

    /**
     * Reads as an empty string when nothing has been saved.
     */
    var recentSoundId: String
        get() = sharedPrefs.getString(RECENT_SOUND_ID_KEY, "") ?: ""
        set(value) = sharedPrefs.edit { putString(RECENT_SOUND_ID_KEY, value) }

    /**
     * -1 is returned when no version was ever stored for this id, so any real stored version
     * differs from it.
     */
    fun getLocalSoundVersion(soundId: String): Int =
        sharedPrefs.getInt(SOUND_VERSION_PREFIX + soundId, -1)

    fun setLocalSoundVersion(soundId: String, version: Int) {
        sharedPrefs.edit { putInt(SOUND_VERSION_PREFIX + soundId, version) }
    }

    fun getLocalDemoVersion(soundId: String): Int =
        sharedPrefs.getInt(DEMO_VERSION_PREFIX + soundId, -1)

    fun setLocalDemoVersion(soundId: String, version: Int) {
        sharedPrefs.edit { putInt(DEMO_VERSION_PREFIX + soundId, version) }
    }

    /**
     * Both keys are removed in one edit, so the sound and demo versions are cleared together.
     */
    fun removeLocalSound(soundId: String) {
        sharedPrefs.edit {
            remove(SOUND_VERSION_PREFIX + soundId)
            remove(DEMO_VERSION_PREFIX + soundId)
        }
    }

    fun getSensorAccelCalibration(userDeviceId: String): AccelCalibration? {
        val packed = sharedPrefs.getString(SENSOR_ACCEL_CALIB_PREFIX + userDeviceId, null)
            ?: return null
        // Any unparsable component invalidates the whole stored calibration
        val values = packed.split(',').map { it.toFloatOrNull() ?: return null }
        // Six values are passed to fromDiagonal and twelve (the count the setter writes) to the
        // full constructor in stored order. Any other count, such as 7, gives null.
        return when (values.size) {
            6 -> AccelCalibration.fromDiagonal(
                values[0], values[1], values[2],
                values[3], values[4], values[5]
            )
            12 -> AccelCalibration(
                values[0], values[1], values[2],
                values[3], values[4], values[5],
                values[6], values[7], values[8],
                values[9], values[10], values[11]
            )
            else -> null
        }
    }

    fun setSensorAccelCalibration(userDeviceId: String, cal: AccelCalibration) {
        // Locale.US keeps the decimal point a dot, so joining with commas stays splittable and
        // toFloatOrNull can parse each part. For example, 1.0 is written as "1.000000".
        val packed = listOf(
            cal.bx, cal.by, cal.bz,
            cal.m00, cal.m01, cal.m02,
            cal.m10, cal.m11, cal.m12,
            cal.m20, cal.m21, cal.m22
        ).joinToString(",") { String.format(Locale.US, "%.6f", it) }
        sharedPrefs.edit { putString(SENSOR_ACCEL_CALIB_PREFIX + userDeviceId, packed) }
    }

    fun getSensorMotionMagnitudeBaseline(userDeviceId: String): Float? {
        val raw = sharedPrefs.getString(SENSOR_MOTION_MAG_BASELINE_PREFIX + userDeviceId, null)
            ?: return null
        val value = raw.toFloatOrNull() ?: return null
        // A stored value outside 0.65 to 1.55, or one that is NaN or infinite, is treated as
        // absent. For example, "1.7000" reads as null.
        if (!value.isFinite() || value < 0.65f || value > 1.55f) return null
        return value
    }

    fun setSensorMotionMagnitudeBaseline(userDeviceId: String, baseline: Float) {
        sharedPrefs.edit {
            // Four decimals in Locale.US, so 1.0 is stored as "1.0000" and toFloatOrNull reads it
            // back.
            putString(
                SENSOR_MOTION_MAG_BASELINE_PREFIX + userDeviceId,
                String.format(Locale.US, "%.4f", baseline)
            )
        }
    }

}
