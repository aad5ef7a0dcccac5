package com.quamelin.quamelin.activity.common

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity

/**
 * Shows the page given by the "extra_url" extra, with the "extra_title" extra as the toolbar
 * title.
 */
class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        applyTopInsets(findViewById(R.id.app_bar_layout))
        setupToolbar(toolbar)
        findViewById<TextView>(R.id.toolbar_title_text_view).text = intent.getStringExtra("extra_title")

        val webView = findViewById<WebView>(R.id.web_view)
        // Links open inside this view instead of an outside browser.
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("extra_url")?.let { webView.loadUrl(it) }
    }
}
