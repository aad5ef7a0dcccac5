/*
 * Lets a user delete their account by entering an email and an emailed verification code. Tapping
 * the send button posts the email, and on success a 60-second countdown, kept in countdownSecond
 * and timer, blocks resends and relabels the button. Tapping the delete area checks both fields,
 * asks for confirmation, then posts the deletion. On success the session is logged out, and the
 * alert's callback opens sign-in as a fresh task. The timer is cancelled when the activity is
 * destroyed.
 */
package com.quamelin.quamelin.activity.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.databinding.ActivityDeleteMyAccountBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import kotlinx.coroutines.launch

class DeleteMyAccountActivity : BaseActivity() {
    private lateinit var binding: ActivityDeleteMyAccountBinding
    private var timer: android.os.CountDownTimer? = null
    /**
     * Seconds left before another code may be requested, where 0 means sending is allowed. The
     * send click handler and updateSendVerificationCodeButton both read it, and the timer
     * callbacks write it.
     */
    private var countdownSecond = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDeleteMyAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)

        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.scrollView)
        setupToolbar(binding.toolbar)

        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks after destruction, because they would otherwise keep updating this
        // activity's views.
        timer?.cancel()
    }

    fun initListener() {
        binding.sendVerificationCodeButton.setOnClickListener {
            // The button is also disabled while the countdown runs, and this check drops any tap
            // that still arrives.
            if (countdownSecond > 0) return@setOnClickListener

            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.deleteMyAccount_emailRequired))
                return@setOnClickListener
            }

            sendVerificationCodeRequest(email)
        }

        binding.deleteLayout.setOnClickListener {
            val email = binding.emailEditText.text.toString()
            if (email.isEmpty()) {
                showToast(getString(R.string.deleteMyAccount_emailRequired))
                return@setOnClickListener
            }

            val code = binding.verificationCodeEditText.text.toString()
            if (code.isEmpty()) {
                showToast(getString(R.string.deleteMyAccount_verificationCodeRequired))
                return@setOnClickListener
            }

            // The delete request is sent only from the confirmed callback, so cancelling the
            // dialog sends nothing.
            showConfirm(getString(R.string.deleteMyAccount_confirmBeforeDelete), getString(R.string.deleteMyAccount_confirmDetailBeforeDelete), confirmed = {
                deleteAccountRequest(email, code)
            })
        }
    }

    private fun initView() {

    }

    private fun deleteAccountRequest(email: String, code: String) {
        lifecycleScope.launch {
            ApiClient.post(
                {
                    val body = mapOf(
                        "email" to email,
                        "verificationCode" to code
                    )
                    RetrofitClient.apiService.userDeleteAccount(body)
                },
                activity = this@DeleteMyAccountActivity,
                success = { response ->
                    SessionManager.logout()
                    showAlert(getString(R.string.common_deletedSuccessfully), null) {
                        val intent = Intent(this@DeleteMyAccountActivity, SignInActivity::class.java)
                        // Clearing the task removes this screen and any earlier screens, so Back
                        // cannot return to views of the deleted account.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(intent)
                    }
                }
            )
        }
    }

    private fun sendVerificationCodeRequest(email: String) {
        // The countdown starts only in the success callback, so a failed send leaves the button
        // usable at once.
        lifecycleScope.launch {
            ApiClient.post(
                {
                    val params = mapOf("email" to email)
                    RetrofitClient.apiService.sendVerificationCode(params)
                },
                activity = this@DeleteMyAccountActivity,
                success = {
                    countdownSecond = 60
                    updateSendVerificationCodeButton()
                    timer?.cancel()
                    timer = object : android.os.CountDownTimer(60000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            // Integer division truncates, so 59 400 ms left shows as 59.
                            countdownSecond = (millisUntilFinished / 1000).toInt()
                            updateSendVerificationCodeButton()
                        }

                        override fun onFinish() {
                            countdownSecond = 0
                            updateSendVerificationCodeButton()
                        }
                    }.start()
                }
            )
        }
    }

    /**
     * While counting down, the button is disabled and shows only the seconds, such as "42s", with
     * its icon hidden. At 0 the text is cleared and the icon shows again.
     */
    private fun updateSendVerificationCodeButton() {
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
}
