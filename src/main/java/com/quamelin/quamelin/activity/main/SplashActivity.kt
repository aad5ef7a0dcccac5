/*
 * Decides where the app goes after launch, based on the user stored in SessionManager. If there is
 * no stored user, or its email or encrypted password is empty, it opens the sign-in page.
 * Otherwise it logs in again with the stored credentials. A successful login saves the returned
 * user and opens the main tab bar, and a failed one falls back to sign-in. Both routes wait one
 * second on a background thread, then start the next screen on the UI thread and finish the
 * splash.
 */
package com.quamelin.quamelin.activity.main

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivitySplashBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import kotlinx.coroutines.launch

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    private lateinit var binding: ActivitySplashBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // initView does nothing yet, so initData alone chooses the route.
        initView()
        initData()
    }

    // 初始化数据
    private fun initData() {
        // 读取本地用户信息
        val user = SessionManager.user
        // No saved session means nothing to log in with, so go straight to sign-in.
        if (user == null) {
            toSignInActivity()
            return
        }

        //账号或密码为空，就返回登录页面
        val account = user.email
        val password = user.encryptedPassword
        // TextUtils.isEmpty is true for both null and "", so the two fields are non-null past this
        // check, which the !! on the next call relies on.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            toSignInActivity()
            return
        }

        this.loginRequest(user.email!!, user.encryptedPassword!!)
    }


    // 跳转至登录页面
    private fun toSignInActivity() {
        val activity = this
        // Sleeping here keeps the one-second splash delay off the UI thread, while runOnUiThread
        // does the navigation; finish() keeps the splash out of the back stack.
        Thread {
            try {
                Thread.sleep(1000)
                activity.runOnUiThread {
                    startActivity(Intent(activity, SignInActivity::class.java))
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    // 跳转至主界面
    private fun toMainTabBarActivity() {
        val activity = this
        // Same delay and hand-off as toSignInActivity, but it targets the main tab bar.
        Thread {
            try {
                Thread.sleep(1000)
                activity.runOnUiThread {
                    startActivity(Intent(activity, MainTabBarActivity::class.java))
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * 重新登录
     */
    private fun loginRequest(account: String, encryptedPassword: String) {
        lifecycleScope.launch {
            // No loading overlay is shown over the splash. On success, the stored encrypted
            // password is copied into the returned user before SessionManager.login, and any
            // failure goes back to sign-in.
            ApiClient.post(
                request = {
                    RetrofitClient.apiService.userLogin(
                        mapOf(
                            "username" to account,
                            "password" to encryptedPassword
                        )
                    )
                },
                activity = this@SplashActivity,
                showLoading = false,
                success = {
                    it!!.encryptedPassword = encryptedPassword
                    SessionManager.login(it)
                    // 跳转至主页
                    toMainTabBarActivity()
                },
                failure = {
                    //  转登录页面
                    toSignInActivity()
                }
            )
        }
    }

    private fun initView() {


    }
}
