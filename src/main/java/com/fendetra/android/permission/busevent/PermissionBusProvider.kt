/*
 * Makes the Otto Bus a single lazily created instance and delivers every post on the main thread.
 * A post made on the main looper goes straight to Bus.post. Any other post is wrapped in a
 * PostEventRunnable and queued on a Handler for the main looper, which posts it again from there.
 */
package com.fendetra.android.permission.busevent

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus

class PermissionBusProvider : Bus() {
    companion object {
        private var INSTANCE: PermissionBusProvider? = null

        fun getInstance(): PermissionBusProvider {
            if (INSTANCE == null) {
                INSTANCE = PermissionBusProvider()
            }
            return INSTANCE as PermissionBusProvider
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event)
        } else {
            mainHandler.post(PostEventRunnable(event))
        }
    }

}
