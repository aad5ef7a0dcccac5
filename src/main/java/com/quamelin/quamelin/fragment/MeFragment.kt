/*
 * Shows the signed-in user's nickname and round avatar, and opens screens for personal info,
 * password reset, about and sign-out. onViewCreated first fills the header from the cached session
 * user. Each onResume then refetches the user from the server, saves the new name and avatar back
 * into the session, and redraws the header. The host activity must be a BaseActivity, which
 * supplies insets, the confirm dialog and request handling.
 */
package com.quamelin.quamelin.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.main.SignInActivity
import com.quamelin.quamelin.activity.me.AboutUsActivity
import com.quamelin.quamelin.activity.me.MeResetPasswordActivity
import com.quamelin.quamelin.activity.me.PersonalInfoActivity
import com.quamelin.quamelin.databinding.FragmentMeBinding
import com.quamelin.quamelin.manager.SessionManager
import com.quamelin.quamelin.network.ApiClient
import com.quamelin.quamelin.network.RetrofitClient
import kotlinx.coroutines.launch

class MeFragment : Fragment() {
    private var _binding: FragmentMeBinding? = null
    /**
     * Throws if read while _binding is null, so it may only be used after onCreateView has
     * assigned it.
     */
    private val binding get() = _binding!!
    private lateinit var baseActivity: BaseActivity

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentMeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the host is not a BaseActivity; the lateinit field must be
        // set here before the listeners and requests use it.
        baseActivity = activity as BaseActivity

        baseActivity.applyTopInsets(binding.appBarLayout)

        initView()
        initData()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and again on returning from PersonalInfoActivity, so edits made
        // there appear here.
        getUserInfoRequest()
    }


    private fun initView() {

    }

    private fun initData() {
        // Requires a stored session user; the fragment crashes if none is signed in.
        val user = SessionManager.user!!
        binding.nicknameTextView.text = user.name
        Glide.with(requireContext()).load(user.avatar)
            .placeholder(R.mipmap.avatar_placeholder)
            .circleCrop()
            .into(binding.avatarImageView)
    }

    private fun initListener() {
        binding.personalInfoLayout.setOnClickListener {
            startActivity(Intent(requireContext(), PersonalInfoActivity::class.java))
        }
        binding.resetPasswordLayout.setOnClickListener {
            startActivity(Intent(requireContext(), MeResetPasswordActivity::class.java))
        }
        binding.aboutUsLayout.setOnClickListener {
            startActivity(Intent(requireContext(), AboutUsActivity::class.java))
        }
        binding.signOutLayout.setOnClickListener {
            val message = getString(R.string.me_confirmBeforeSignOut)
            baseActivity.showConfirm("", message,
                confirmed = {
                    SessionManager.logout()
                    val intent = Intent(requireContext(), SignInActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                })
        }
    }


    private fun getUserInfoRequest() {
        lifecycleScope.launch {
            ApiClient.get(
                request = {
                    RetrofitClient.apiService.getUserInfo()
                },
                baseActivity,
                showLoading = false,
                success = { userModel ->
                    val user = SessionManager.user!!
                    user.name = userModel!!.name
                    user.avatar = userModel.avatar
                    SessionManager.login(user)
                    binding.nicknameTextView.text = user.name
                    Glide.with(requireContext()).load(user.avatar)
                        .placeholder(R.mipmap.avatar_placeholder)
                        .circleCrop()
                        .into(binding.avatarImageView)
                }
            )
        }
    }
}
