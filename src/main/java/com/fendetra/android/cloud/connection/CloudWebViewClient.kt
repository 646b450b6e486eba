/*
 * Keeps every WebView navigation inside the same view and keeps the hosting activity's tab image
 * in step with the loaded page. When a page finishes, its URL is mapped to one of three tab names.
 * The activity's tab image and the stored "webviewTab" preference are updated only when that name
 * differs from the stored one. The activity passed in must be a CloudMainActivity, or the cast in
 * updateTabForUrl fails.
 */
package com.fendetra.android.cloud.connection

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fendetra.android.cloud.common.CloudConstants
import com.fendetra.android.cloud.view.CloudMainActivity
import com.fendetra.android.common.FendetraSign

class CloudWebViewClient(context: Activity?) : WebViewClient() {

    private var activity: Activity? = null

    init {
        this.activity = context
    }

    /**
     * Checks run in order, so a URL containing both paths gets "my_info". Any URL matching neither
     * path, such as the portal root, falls through to "encrypt".
     */
    private fun updateTabForUrl(url: String) {
        val context = this.activity
        val key = "webviewTab"

        // The stored tab name lets a reload of the same section skip redrawing the tab image.
        val saved = FendetraSign.getSharedPreferenceData(context, CloudConstants.SECAAS_DATABASE, key)

        if (url.contains("/member/information/")) {
            if (saved != "my_info") {
                (activity as CloudMainActivity).changeTabImg("my_info")
                FendetraSign.setSharedPreferenceData(context, CloudConstants.SECAAS_DATABASE, key, "my_info")
            }

        } else if (url.contains("/pdf/decrypt/")) {

            if (saved != "decrypt") {
                (activity as CloudMainActivity).changeTabImg("decrypt")
                FendetraSign.setSharedPreferenceData(context, CloudConstants.SECAAS_DATABASE, key, "decrypt")
            }
        } else {

            if (saved != "encrypt") {
                (activity as CloudMainActivity).changeTabImg("encrypt")
                FendetraSign.setSharedPreferenceData(context, CloudConstants.SECAAS_DATABASE, key, "encrypt")
            }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        if (url != null) {
            updateTabForUrl(url)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true after loading the URL here keeps the navigation in this WebView instead
        // of passing it to another app.
        val url = request!!.url.toString()
        view!!.loadUrl(url)
        return true
    }

    /**
     * Overload used by the framework on older API levels; it behaves the same as the request-based
     * version.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view!!.loadUrl(url!!)

        return true
    }
}
