/*
 * Runs on the main looper and reposts its event through the shared bus, so it takes the direct
 * path.
 */
package com.fendetra.android.permission.busevent

internal class PostEventRunnable internal constructor(private val event: Any) : Runnable {

    override fun run() {
        PermissionBusProvider.getInstance().post(event)
    }
}
