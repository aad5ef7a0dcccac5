/*
 * Suspends while fetching the sound list through the shared Retrofit service.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.network.RetrofitClient

suspend fun requestSoundList() = RetrofitClient.apiService.getSoundList()
