/*
 * Runs a suspending request that returns a BaseModel through one shared flow: an optional loading
 * indicator, the request itself, then a branch on the response code or on the exception thrown.
 * The get, post and upload wrappers all pass their arguments unchanged to performRequest. Every
 * callback, toast and loading change is switched to the Main dispatcher, while the request runs in
 * the caller's context. A 401, whether in the body code or as an HTTP status, goes to
 * handleUnauthorized, which logs out through SessionManager and opens sign-in.
 */
package com.quamelin.quamelin.network

import android.content.Intent
import android.widget.Toast
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.model.BaseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

object ApiClient {

    /**
     * Set while handleUnauthorized runs and set back when it is done, so every later 401 again
     * signs out and opens sign-in.
     */
    private var isHandlingUnauthorized = false
    /**
     * 通用请求方法
     */
    suspend fun <T> performRequest(
        request: suspend () -> BaseModel<T>,
        activity: BaseActivity?,
        showLoading: Boolean = true,
        success: ((T) -> Unit)? = null,
        failure: ((String?) -> Unit)? = null,
        completion: (() -> Unit)? = null
    ) {
        // The loading indicator is shown only when showLoading is set and an activity exists, and
        // it is shown on Main because the caller may be on a background dispatcher.
        if (showLoading && activity != null) {
            withContext(Dispatchers.Main) { activity.showLoading() }
        }

        try {
            // The request is not moved to another dispatcher, so it runs on whatever context the
            // caller is using.
            val response = request()

            if (response.code == 401) {
                // 未授权，清除会话并跳转登录页
                handleUnauthorized(activity)
                // Returning here still runs the finally block, so the loading indicator is hidden
                // and completion runs even on a 401.
                return
            }

            // A code of 0 means success. Any other code except 401 is a failure: for example, code
            // 500 with msg "busy" calls failure("busy"), or shows a toast when failure is null.
            if (response.code == 0) {
                // 请求成功
                if (success != null) {
                    withContext(Dispatchers.Main) { success(response.data) }
                }
            } else {
                // 请求失败，返回自定义错误
                if (failure != null) {
                    withContext(Dispatchers.Main) { failure(response.msg) }
                } else if (activity != null) {
                    // With neither a failure callback nor an activity, the error is dropped
                    // silently.
                    withContext(Dispatchers.Main) { Toast.makeText(activity, response.msg ?: "Error occurred", Toast.LENGTH_SHORT).show() }
                }
            }
        } catch (e: HttpException) {
            // HTTP 401 捕获逻辑
            if (e.code() == 401) {
                handleUnauthorized(activity)
            } else {
                if (failure != null) {
                    withContext(Dispatchers.Main) { failure(e.message) }
                } else {
                    withContext(Dispatchers.Main) { activity?.showToast(e.message ?: "Unknown error") }
                }
            }
        } catch (e: Exception) {
            // 其他异常，返回错误信息
            if (failure != null) {
                withContext(Dispatchers.Main) { failure(e.message) }
            } else {
                withContext(Dispatchers.Main) { activity?.showToast(e.message ?: "Unknown error") }
            }
        } finally {
            // The finally block runs on success, failure, the early return and caught exceptions,
            // so each showLoading is matched by a hideLoading.
            if (showLoading && activity != null) {
                withContext(Dispatchers.Main) { activity.hideLoading() }
            }
            if (completion != null) {
                withContext(Dispatchers.Main) { completion() }
            }
        }
    }

    /**
     * GET 请求
     */
    suspend fun <T> get(
        request: suspend () -> BaseModel<T>,
        activity: BaseActivity? = null,
        showLoading: Boolean = true,
        success: ((T) -> Unit)? = null,
        failure: ((String?) -> Unit)? = null,
        completion: (() -> Unit)? = null
    ) {
        // The get, post and upload methods behave identically and differ only in name.
        performRequest(request, activity, showLoading, success, failure, completion)
    }

    /**
     * POST 请求
     */
    suspend fun <T> post(
        request: suspend () -> BaseModel<T>,
        activity: BaseActivity? = null,
        showLoading: Boolean = true,
        success: ((T) -> Unit)? = null,
        failure: ((String?) -> Unit)? = null,
        completion: (() -> Unit)? = null
    ) {
        performRequest(request, activity, showLoading, success, failure, completion)
    }

    /**
     * Upload 请求
     */
    suspend fun <T> upload(
        request: suspend () -> BaseModel<T>,
        activity: BaseActivity? = null,
        showLoading: Boolean = true,
        success: ((T) -> Unit)? = null,
        failure: ((String?) -> Unit)? = null,
        completion: (() -> Unit)? = null
    ) {
        performRequest(request, activity, showLoading, success, failure, completion)
    }

    /**
     * 处理未授权情况，清除会话并跳转登录页
     */
    private fun handleUnauthorized(activity: BaseActivity?) {
        if (!isHandlingUnauthorized) {
            isHandlingUnauthorized = true
            // The session is cleared before navigation.
            SessionManager.logout()
            activity?.apply {
                val intent = Intent(this, SignInActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK makes sign-in the only activity in a fresh
                // task, so Back cannot return to screens that need a session.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
            isHandlingUnauthorized = false
        }
    }
}
