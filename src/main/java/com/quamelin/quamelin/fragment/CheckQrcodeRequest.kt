/*
 * Wraps the QR code in a one-key map and returns the API service's BaseModel reply.
 */
package com.quamelin.quamelin.fragment

import com.quamelin.quamelin.model.BaseModel
import com.quamelin.quamelin.network.RetrofitClient

// 对应的API请求函数
suspend fun checkQrcodeRequest(qrcode: String): BaseModel<Any> {
    return RetrofitClient.apiService.checkQrcode(mapOf("qrcode" to qrcode))
}
