/*
 * Lets a user reset a forgotten password. One button asks the server to email a verification code
 * and then starts a 60-second cooldown; another checks the form, RSA-encrypts the new password to
 * Base64 and posts it with the email and code. Both requests run in lifecycleScope through
 * ApiClient.post, and their success callbacks update the screen. countdownSecond is shared by the
 * send button's click guard, the CountDownTimer and updateSendVerificationCodeButton, which draws
 * the button from it.
 */
package com.quamelin.quamelin.activity.main

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivityResetPasswordBinding
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import com.quamelin.quamelin.security.RsaEncryptor

import kotlinx.coroutines.launch

class ResetPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityResetPasswordBinding

    /**
     * Kept so a later successful send can cancel the running countdown, and onDestroy can stop it
     * before ticks reach a destroyed view.
     */
    private var timer: CountDownTimer? = null
    /**
     * Seconds left before another code may be requested; 0 means sending is allowed.
     */
    internal var countdownSecond: Int = 0

    // ==========================================================================
    // 重写父类方法

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTopInsets(binding.scrollView, false)
        applyBottomInsets(binding.scrollView)
        contentViewCenterInScrollView(binding.contentLayout, binding.topSpace, binding.scrollView)

        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this cancel, onTick and onFinish could keep writing to binding after the
        // activity is gone.
        timer?.cancel()
    }

    // ==========================================================================
    // 初始化

    private fun initView() {
    }

    fun initListener() {

        binding.sendVerificationCodeButton.setOnClickListener {
            // Taps during the cooldown are ignored here, as well as by the button being disabled.
            if (countdownSecond > 0) {
                return@setOnClickListener
            }

            // Only emptiness is checked, with no trimming, so an email of spaces passes through to
            // the server.
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.signUp_emailRequired))
                return@setOnClickListener
            }
            sendVerificationCodeRequest(email)
        }

        binding.resetPasswordButton.setOnClickListener {
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.signUp_emailRequired))
                return@setOnClickListener
            }

            val verificationCode = binding.verificationCodeEditText.text.toString()
            if (verificationCode.isEmpty()) {
                showToast(getString(R.string.signUp_verificationCodeRequired))
                return@setOnClickListener
            }

            val password = binding.passwordEditText.text.toString()
            if (password.isEmpty()) {
                showToast(getString(R.string.signUp_passwordRequired))
                return@setOnClickListener
            }

            val confirmPassword = binding.confirmPasswordEditText.text.toString()
            if (confirmPassword.isEmpty()) {
                showToast(getString(R.string.signUp_confirmPasswordRequired))
                return@setOnClickListener
            }

            // The match check runs only after all four fields are non-empty, so the user sees the
            // first missing field's message first.
            if (password != confirmPassword) {
                showToast(getString(R.string.signUp_passwordsDoNotMatch))
                return@setOnClickListener
            }

            // Encryption runs before any request. If it throws, the user sees the exception
            // message (or an empty toast), and nothing is sent.
            val encryptedPassword: String = try {
                RsaEncryptor.encryptToBase64(password)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(e.localizedMessage ?: "")
                return@setOnClickListener
            }
            resetPasswordRequest(email, verificationCode, encryptedPassword)
        }

        binding.toSignInButton.setOnClickListener {
            // Finishing this activity returns to the screen underneath, with no data passed back.
            this.finish()
        }
    }

    // ==========================================================================

    internal fun updateSendVerificationCodeButton() {
        // With countdownSecond 42, the button is disabled, shows "42s" and its icon is hidden.
        // With 0, it is enabled with empty text and the icon is visible.
        if (this.countdownSecond > 0) {
            binding.sendVerificationCodeButton.isEnabled = false
            binding.sendVerificationCodeButton.text = "${this.countdownSecond}s"
            binding.sendVerificationCodeImageView.visibility = View.INVISIBLE
        } else {
            binding.sendVerificationCodeButton.isEnabled = true
            binding.sendVerificationCodeButton.text = ""
            binding.sendVerificationCodeImageView.visibility = View.VISIBLE
        }
    }

    // ==========================================================================
    // 请求网络

    private fun sendVerificationCodeRequest(email: String) {
        // The cooldown starts only in the success callback, so a failed request leaves the button
        // usable. The count is set to 60 at once, then any earlier timer is replaced.
        lifecycleScope.launch {
            ApiClient.post(request = {
                val apiService = RetrofitClient.apiService
                apiService.sendVerificationCode(
                    mapOf(
                        "email" to email
                    )
                )
            }, activity = this@ResetPasswordActivity, success = {
                this@ResetPasswordActivity.countdownSecond = 60
                updateSendVerificationCodeButton()

                timer?.cancel()
                timer = object : CountDownTimer(60000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division truncates, so a tick with 59,400 ms left shows "59s".
                        this@ResetPasswordActivity.countdownSecond = (millisUntilFinished / 1000).toInt()
                        updateSendVerificationCodeButton()
                    }

                    override fun onFinish() {
                        // The last onTick can leave a value like 1, so onFinish forces 0 to
                        // re-enable the button.
                        this@ResetPasswordActivity.countdownSecond = 0
                        updateSendVerificationCodeButton()
                    }
                }.start()
            })
        }
    }

    /**
     * The server receives the Base64 ciphertext under "password", never the typed text.
     */
    private fun resetPasswordRequest(email: String, verificationCode: String, encryptedPassword: String) {
        lifecycleScope.launch {
            ApiClient.post(request = {
                val apiService = RetrofitClient.apiService
                apiService.userResetPassword(
                    mapOf(
                        "email" to email,
                        "verificationCode" to verificationCode,
                        "password" to encryptedPassword
                    )
                )
            }, activity = this@ResetPasswordActivity, success = {
                this@ResetPasswordActivity.showAlert(
                    getString(R.string.resetPassword_resetPasswordSuccessful), null
                ) {
                    // The activity closes only when the success alert's action runs.
                    this@ResetPasswordActivity.finish()
                }
            })
        }
    }
}
