/*
 * Shows a page in a WebView under a title bar. The title and url come from the intent extras set
 * by TaoShopHelper.openWebView, and the back layout closes the screen.
 */
package com.utils

import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.base.activity.BaseActivity
import com.yb2020.hmb.R

class WebViewActivity : BaseActivity() {
    override fun getLayoutResource(): Int = R.layout.activity_web_view

    override fun initView() {
        // A WebViewClient keeps followed links loading inside this view instead of handing them to
        // a browser.
        findViewById<WebView>(R.id.webView)?.webViewClient = WebViewClient()
    }

    override fun initData() {
        findViewById<TextView>(R.id.centerText)?.text = intent.getStringExtra("title")
        // A missing url extra loads an empty string.
        findViewById<WebView>(R.id.webView)?.loadUrl(intent.getStringExtra("url") ?: "")
    }

    override fun setListener() {
        findViewById<android.view.View>(R.id.backLayout)?.setOnClickListener { finish() }
    }
}
