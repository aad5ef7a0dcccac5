/*
 * Sends a device id and its new alias as a two-key map to the device-update API.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.network.RetrofitClient

suspend fun requestUpdateUserDevice(deviceId: String, alias: String) =
    RetrofitClient.apiService.updateUserDevice(
        mapOf(
            "id" to deviceId,
            "alias" to alias
        )
    )
