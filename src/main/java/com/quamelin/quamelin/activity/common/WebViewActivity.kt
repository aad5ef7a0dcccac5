/*
 * Opens a web page inside the app. onCreate inflates the layout, places the app bar below the
 * system bars, sets the toolbar title from the intent and loads the URL extra into the WebView.
 */
package com.quamelin.quamelin.activity.common

import android.os.Bundle
import android.webkit.WebViewClient
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivityWebViewBinding

/**
 * Shows the page given by the "extra_url" extra, with the "extra_title" extra as the toolbar
 * title.
 */
class WebViewActivity : BaseActivity() {

    private lateinit var binding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyTopInsets(binding.appBarLayout)
        setupToolbar(binding.toolbar)
        binding.toolbarTitleTextView.text = intent.getStringExtra("extra_title")

        // Links open inside this view instead of an outside browser.
        binding.webView.webViewClient = WebViewClient()
        // With no URL extra nothing is loaded and the page stays blank.
        intent.getStringExtra("extra_url")?.let { binding.webView.loadUrl(it) }
    }
}
