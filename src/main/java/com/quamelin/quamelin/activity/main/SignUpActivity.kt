/*
 * Drives a sign-up screen: button clicks check the form fields in order, request an emailed
 * verification code, and submit registration with the password RSA-encrypted to Base64. The
 * countdownSecond field and timer are shared state. A successful code request sets a 60-second
 * cooldown, the timer counts it down each second, and updateSendVerificationCodeButton redraws the
 * button from it. The click handler ignores taps until the cooldown reaches zero. onCreate must
 * inflate binding before initListener, since every handler reads it, and onDestroy cancels the
 * timer.
 */
package com.quamelin.quamelin.activity.main

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivitySignUpBinding
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import com.quamelin.quamelin.security.RsaEncryptor
import kotlinx.coroutines.launch

class SignUpActivity : BaseActivity() {

    private lateinit var binding: ActivitySignUpBinding

    /**
     * Seconds left before another code may be requested; 0 allows requests, while any positive
     * value disables the button and makes its click handler return early.
     */
    var countdownSecond = 0
    /**
     * Kept so a new successful request can cancel the previous countdown and onDestroy can stop
     * it; null until the first successful send.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignUpBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 상단 safe-area → scrollView
        applyTopInsets(binding.scrollView, false)

        // 하단 safe-area → scrollView
        applyBottomInsets(binding.scrollView)

        contentViewCenterInScrollView(binding.contentLayout, binding.topSpace, binding.scrollView)

        initView()

        // Runs after binding is assigned, because every listener reads views through it.
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops pending ticks so they no longer update this activity's views after it is
        // destroyed.
        timer?.cancel()
    }

    fun initListener() {
        binding.sendVerificationCodeButton.setOnClickListener {
            // Mirrors the disabled button state, so no second request starts during the cooldown.
            if (countdownSecond > 0) {
                return@setOnClickListener
            }
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.signUp_emailRequired))
                return@setOnClickListener
            }
            sendVerificationCodeRequest(email)
        }
        // Fields are checked top to bottom and only the first failing one is reported; for
        // example, with nickname and email both empty, only the nickname message appears.
        binding.signUpButton.setOnClickListener {
            val nickname = binding.nicknameEditText.text.toString()
            if (nickname.isEmpty()) {
                showToast(getString(R.string.signUp_nicknameRequired))
                return@setOnClickListener
            }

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
            // Reached only when both password fields are non-empty, so a blank confirmation gets
            // its own message instead of a mismatch.
            if (password != confirmPassword) {
                showToast(getString(R.string.signUp_passwordsDoNotMatch))
                return@setOnClickListener
            }
            var encryptedPassword = ""
            // If encryption throws, its message (or an empty toast when there is none) is shown
            // and no registration request is sent.
            try {
                encryptedPassword = RsaEncryptor.encryptToBase64(password)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(e.localizedMessage ?: "")
                return@setOnClickListener
            }

            // The invitation code is not checked, so an empty string is sent when it is left
            // blank.
            registerRequest(nickname, email, verificationCode, encryptedPassword, binding.invitationCodeEditText.text.toString())
        }

        binding.toSignInButton.setOnClickListener {
            finish()
        }
    }

    /**
     * Called after every change to countdownSecond; at 42 the button shows "42s", is disabled and
     * hides its icon (INVISIBLE keeps the space); at 0 the text clears and the icon returns.
     */
    fun updateSendVerificationCodeButton() {
        if (countdownSecond > 0) {
            binding.sendVerificationCodeButton.isEnabled = false
            binding.sendVerificationCodeButton.text = "${countdownSecond}s"
            binding.sendVerificationCodeImageView.visibility = View.INVISIBLE
        } else {
            binding.sendVerificationCodeButton.isEnabled = true
            binding.sendVerificationCodeButton.text = ""
            binding.sendVerificationCodeImageView.visibility = View.VISIBLE
        }
    }

    private fun sendVerificationCodeRequest(
        email: String
    ) {
        lifecycleScope.launch {
            ApiClient.post({
                val apiService = RetrofitClient.apiService
                // The cooldown starts only in the success callback, so a failed request leaves the
                // button usable at once; the new 60000 ms timer ticks every 1000 ms.
                apiService.sendVerificationCode(
                    body = mapOf("email" to email)
                )
            }, activity = this@SignUpActivity, success = { result ->
                countdownSecond = 60
                updateSendVerificationCodeButton()
                timer?.cancel()
                timer = object : CountDownTimer(60000, 1000){
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division truncates, e.g. 59400 ms remaining shows "59s".
                        countdownSecond = (millisUntilFinished / 1000).toInt()
                        updateSendVerificationCodeButton()
                    }
                    override fun onFinish() {
                        // Set explicitly because the last tick may not have reached zero.
                        countdownSecond = 0
                        updateSendVerificationCodeButton()
                    }
                }.start()
            })
        }
    }

    private fun registerRequest(
        nickname: String,
        email: String,
        verificationCode: String,
        encryptedPassword: String,
        invitationCode: String
    ) {
        lifecycleScope.launch {
            ApiClient.post({
                val apiService = RetrofitClient.apiService
                // primaryLanguage is always sent as "en-US"; the password arrives already
                // encrypted from the click handler.
                apiService.userRegister(
                    body = mapOf(
                        "name" to nickname,
                        "email" to email,
                        "verificationCode" to verificationCode,
                        "password" to encryptedPassword,
                        "invitationCode" to invitationCode,
                        "primaryLanguage" to "en-US"
                    )
                )
            }, activity = this@SignUpActivity, success = { result ->
                showAlert(getString(R.string.signUp_signUpSuccessful), null) {
                    // The screen closes from the alert's callback rather than as soon as the
                    // request succeeds.
                    finish()
                }
            })
        }
    }

    private fun initView() {

    }
}
