/*
 * Runs the password-reset screen: the user enters an email, asks for a verification code, then
 * submits that code with a new password that is RSA-encrypted to Base64 before it is sent. A
 * successful code request starts a 60-second countdown. The countdown lives in countdownSecond and
 * a CountDownTimer, and both the click guard and updateSendVerificationCodeButton read it. A
 * successful reset logs the session out and shows an alert. Closing the alert opens sign-in in a
 * cleared task.
 */
package com.quamelin.quamelin.activity.me

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.databinding.ActivityMeResetPasswordBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import com.quamelin.quamelin.security.RsaEncryptor
import kotlinx.coroutines.launch

class MeResetPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityMeResetPasswordBinding
    
    /**
     * Kept as a field so an older countdown can be cancelled before a new one replaces it, and
     * again in onDestroy.
     */
    private var timer: CountDownTimer? = null
    /**
     * Seconds left before another code may be requested, where 0 means a request is allowed. It is
     * set to 60 on success, lowered on each tick and reset to 0 on finish.
     */
    var countdownSecond: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMeResetPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Setup edge-to-edge insets
        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.scrollView)

        // Setup toolbar
        setupToolbar(binding.toolbar)

        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating the views of a destroyed activity.
        timer?.cancel()
    }

    fun initListener() {
        binding.sendVerificationCodeButton.setOnClickListener {
            // Ignores taps while a countdown is running, on top of the button being disabled.
            if (countdownSecond > 0) {
                return@setOnClickListener
            }
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.resetPassword_emailRequired))
                return@setOnClickListener
            }
            sendVerificationCodeRequest(email)
        }

        binding.resetPasswordLayout.setOnClickListener {
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.resetPassword_emailRequired))
                return@setOnClickListener
            }
            val verificationCode = binding.verificationCodeEditText.text.toString()
            if (verificationCode.isEmpty()) {
                showToast(getString(R.string.resetPassword_verificationCodeRequired))
                return@setOnClickListener
            }
            val password = binding.passwordEditText.text.toString()
            if (password.isEmpty()) {
                showToast(getString(R.string.resetPassword_passwordRequired))
                return@setOnClickListener
            }
            val confirmPassword = binding.confirmPasswordEditText.text.toString()
            if (confirmPassword.isEmpty()) {
                showToast(getString(R.string.resetPassword_confirmPasswordRequired))
                return@setOnClickListener
            }
            // Runs only after all four fields are non-empty, so the mismatch message never hides a
            // missing-field message.
            if (password != confirmPassword) {
                showToast(getString(R.string.resetPassword_passwordsDoNotMatch))
                return@setOnClickListener
            }

            // If encryption throws, the reset is not sent and the exception message is shown, or
            // an empty toast if it has none.
            val encryptedPassword = try {
                RsaEncryptor.encryptToBase64(password)
            } catch (e: Exception) {
                e.printStackTrace()
                showToast(e.localizedMessage ?: "")
                return@setOnClickListener
            }
            resetPasswordRequest(email, verificationCode, encryptedPassword)
        }
    }

    internal fun updateSendVerificationCodeButton() {
        if (countdownSecond > 0) {
            binding.sendVerificationCodeButton.isEnabled = false
            // For example, 42 seconds left shows the label "42s" on a disabled button.
            binding.sendVerificationCodeButton.text = "${countdownSecond}s"
            binding.sendVerificationCodeImageView.visibility = View.INVISIBLE
        } else {
            binding.sendVerificationCodeButton.isEnabled = true
            // The label is cleared and the image view is shown again to mark the button as ready.
            binding.sendVerificationCodeButton.text = ""
            binding.sendVerificationCodeImageView.visibility = View.VISIBLE
        }
    }

    private fun sendVerificationCodeRequest(email: String) {
        lifecycleScope.launch {
            // The countdown is started only from the success callback. It sets 60 seconds, cancels
            // any running timer and ticks once per second.
            ApiClient.post(
                request = {
                    RetrofitClient.apiService.sendVerificationCode(
                        mapOf("email" to email)
                    )
                },
                activity = this@MeResetPasswordActivity,
                success = {
                    countdownSecond = 60
                    updateSendVerificationCodeButton()
                    timer?.cancel()
                    timer = object : CountDownTimer(60_000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division truncates, so 41_700 ms becomes 41. A value under
                            // 1000 becomes 0, which re-enables the button.
                            countdownSecond = (millisUntilFinished / 1000).toInt()
                            updateSendVerificationCodeButton()
                        }

                        override fun onFinish() {
                            // Makes sure the button ends enabled once the timer finishes.
                            countdownSecond = 0
                            updateSendVerificationCodeButton()
                        }
                    }
                    timer?.start()
                }
            )
        }
    }

    private fun resetPasswordRequest(email: String, verificationCode: String, encryptedPassword: String) {
        lifecycleScope.launch {
            // The body carries the Base64 ciphertext under "password", never the plain text.
            ApiClient.post(
                request = {
                    RetrofitClient.apiService.userResetPassword(
                        mapOf(
                            "email" to email,
                            "verificationCode" to verificationCode,
                            "password" to encryptedPassword
                        )
                    )
                },
                activity = this@MeResetPasswordActivity,
                success = {
                    SessionManager.logout()
                    showAlert(getString(R.string.resetPassword_resetPasswordSuccessful), null, completion = {
                        val intent = Intent(this@MeResetPasswordActivity, SignInActivity::class.java).apply {
                            // Clearing the task removes this screen and everything below it from
                            // the back stack, so SignInActivity becomes the only activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        startActivity(intent)
                    })
                }
            )
        }
    }

    private fun initView() {

    }
}
