/*
 * Suspending wrapper that passes the version and Bluetooth name prefix unchanged to the API
 * service, returning its BaseModel-wrapped board details.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.model.BluetoothBoardModel
import com.quamelin.quamelin.network.RetrofitClient

// 获取蓝牙板详情的请求函数
suspend fun fetchBluetoothBoardDetail(version: String, btNamePrefix: String): BaseModel<BluetoothBoardModel> {
    return RetrofitClient.apiService.getBluetoothBoardDetail(version, btNamePrefix)
}
