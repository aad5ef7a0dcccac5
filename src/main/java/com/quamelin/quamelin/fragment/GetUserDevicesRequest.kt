/*
 * Suspending wrapper with no arguments that returns the API service's BaseModel-wrapped list of
 * the user's devices.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.UserDeviceModel
import com.quamelin.quamelin.network.RetrofitClient

// 用户设备列表 API 请求函数
suspend fun getUserDevicesRequest(): BaseModel<List<UserDeviceModel>> {
    return RetrofitClient.apiService.getUserDevices()
}
