/*
 * Builds an intent that carries a URL and a JavaScript flag, and the activity reads both back in
 * setupViews to show that page in its WebView. It hides the loading view when a page finishes
 * loading.
 */
package com.brarora.androidapp.krush.presentation.web

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.brarora.androidapp.krush.R
import com.brarora.androidapp.krush.presentation.base.KrushActivity
import com.brarora.androidapp.krush.presentation.brisk.base.BaseApplication
import com.brarora.androidapp.krush.presentation.brisk.view.LoadingView

class WebActivity : KrushActivity(R.layout.activity_web) {

    companion object {
        private const val EXTRA_URL         = "url"
        private const val EXTRA_JAVASCRIPT  = "javascript"

        fun newInstance(
            url: String,
            javaScriptEnabled: Boolean = false,
            context: Context = BaseApplication.appContext
        ): Intent {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_JAVASCRIPT, javaScriptEnabled)
            return intent
        }
    }

    /**
     * The !! throws if the activity starts without the url extra, so start it through newInstance,
     * which always sets it.
     */
    private fun getUrl() = intent.getStringExtra(EXTRA_URL)!!

    /**
     * JavaScript stays off when the extra is absent.
     */
    private fun hasJavascript() = intent.getBooleanExtra(EXTRA_JAVASCRIPT, false)

    override fun setupViews() {
        val web = findViewById<WebView>(R.id.webView)
        web.webViewClient = object : WebViewClient() {
            // Runs for every finished page, including later navigations. Hiding the view again
            // changes nothing.
            override fun onPageFinished(view: WebView, url: String) {
                findViewById<LoadingView>(R.id.loading).visibility = View.GONE
            }
        }
        web.loadUrl(getUrl())
        web.settings.javaScriptEnabled = hasJavascript()
        web.setBackgroundColor(BaseApplication.getColor(R.color.background_dark))
    }
}
