/*
 * Sign-in screen that checks the account and password fields, RSA-encrypts the password to Base64
 * and posts both to the login endpoint from lifecycleScope. On success the returned user model
 * receives the encrypted password and goes to SessionManager.login, then the main tab screen opens
 * and this activity finishes. The other two buttons open the reset-password and sign-up screens
 * and leave this one on the back stack.
 */
package com.quamelin.quamelin.activity.main

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivitySignInBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import com.quamelin.quamelin.security.RsaEncryptor
import kotlinx.coroutines.launch

class SignInActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initListener runs, since every click listener reads views
     * through it.
     */
    private lateinit var binding: ActivitySignInBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignInBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Apply top insets
        applyTopInsets(binding.scrollView,false)
        // Apply bottom insets
        applyBottomInsets(binding.scrollView)

        contentViewCenterInScrollView(binding.contentLayout,binding.topSpace ,binding.scrollView)

        initView()
        initListener()
    }

    private fun initView(){

    }

    fun initListener() {
        binding.signInButton.setOnClickListener {
            val account = binding.accountEditText.text.toString()
            // Only emptiness is checked, so an account of spaces passes, and the account is
            // checked first, so at most one toast shows per click.
            if (account.isEmpty()) {
                showToast(getString(R.string.signIn_accountRequired))
                return@setOnClickListener
            }
            val password = binding.passwordEditText.text.toString()
            if (password.isEmpty()) {
                showToast(getString(R.string.signIn_passwordRequired))
                return@setOnClickListener
            }

            // 原始密码仅用于本地 UI 校验，发起登录请求前强制 RSA 加密。
            val encryptedPassword = try {
                RsaEncryptor.encryptToBase64(password)
            } catch (exception: Exception) {
                exception.printStackTrace()
                showToast(exception.localizedMessage.orEmpty())
                return@setOnClickListener
            }

            loginRequest(account, encryptedPassword)
        }
        // go to Reset Password page
        binding.toResetPasswordButton.setOnClickListener {
            val intent = Intent(this, ResetPasswordActivity::class.java)
            startActivity(intent)
        }
        // go to Sign Up page
        binding.toSignUpButton.setOnClickListener {
            val intent = Intent(this, SignUpActivity::class.java)
            startActivity(intent)
        }
    }

    private fun toMainTabBarActivity(){
        val intent = Intent(this, MainTabBarActivity::class.java)
        startActivity(intent)
        // Finishing keeps Back on the main screen from returning to this form.
        finish()
    }


    /**
     * The coroutine is tied to the activity's lifecycle and is cancelled if the activity is
     * destroyed before the call completes.
     */
    private fun loginRequest(account: String, encryptedPassword: String) {
        //Send POST request
        lifecycleScope.launch {
            //get user post data
            val postData = mapOf(
                "username" to account,
                "password" to encryptedPassword
            )

            // Only the encrypted password, never the plain text, is stored on the returned model
            // before the session starts.
            ApiClient.post(
                request = { RetrofitClient.apiService.userLogin(postData) },
                activity = this@SignInActivity,
                success = { userModel ->
                    //onSuccess
                    userModel!!.encryptedPassword = encryptedPassword
                    SessionManager.login(userModel)

                    //move to main page
                    toMainTabBarActivity()
                }
            )
        }
    }
}
