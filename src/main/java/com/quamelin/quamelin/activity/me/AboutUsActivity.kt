/*
 * Shows the app version and opens the user agreement or privacy policy in WebViewActivity.
 * onCreate inflates the layout and applies window insets, with the top going to the app bar and
 * the bottom to the scroll view. It then sets up the toolbar and runs initView, initData and
 * initListener in that order.
 */
package com.quamelin.quamelin.activity.me

import android.content.Intent
import android.os.Bundle
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.activity.common.WebViewActivity
import com.quamelin.quamelin.databinding.ActivityAboutUsBinding

class AboutUsActivity : BaseActivity() {

    private lateinit var binding: ActivityAboutUsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyTopInsets(binding.appBarLayout)
        applyBottomInsets(binding.scrollView)  // 只处理底部，AppBarLayout自己处理顶部
        setupToolbar(binding.toolbar)

        initView()
        initData()
        initListener()
    }

    /**
     * 初始化视图和页面内容
     */
    private fun initView() {
        // 显示版本号
        binding.versionTextView.text = "Version " + appVersionName
    }

    private fun initData() {

    }

    /**
     * 初始化所有按钮和交互的点击/切换监听器
     */

    private fun initListener() {
        // 用户协议部分
        binding.userAgreementLayout.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // The path from the string resource is appended straight to the host, which has no
            // trailing slash, so the resource must supply its own leading slash.
            intent.putExtra("extra_url", "https://app.sample.example" + getString(R.string.endpoint_userAgreement))
            intent.putExtra(
                "extra_title",
                getString(R.string.aboutUs_userAgreement)
            )
            // This activity is not finished, so pressing back in the web page returns here.
            startActivity(intent)
        }

        // 隐私政策部分
        binding.privacyPolicyLayout.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            // Built the same way as the user agreement URL, from the privacy policy endpoint
            // resource.
            intent.putExtra("extra_url", "https://app.sample.example" + getString(R.string.endpoint_privacyPolicy))
            intent.putExtra(
                "extra_title",
                getString(R.string.aboutUs_privacyPolicy)
            )
            startActivity(intent)
        }
    }

}
