/*
 * Empty WebChromeClient subclass that adds no behavior of its own.
 */
package com.fendetra.android.cloud.connection

import android.webkit.WebChromeClient

class CloudWebChromeClient() : WebChromeClient()
