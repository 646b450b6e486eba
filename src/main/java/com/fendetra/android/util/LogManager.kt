/*
 * Writes messages to the Android log in pieces of at most 4000 characters, each prefixed with
 * "#####". error writes at warning priority through Log.w, and the two-argument log writes at
 * debug priority through Log.d.
 */
package com.fendetra.android.util

import android.util.Log

object LogManager {

    fun error(tag: String, message: String) {
        var msg = message
        // An empty message logs nothing. A 9000-character message becomes pieces of 4000, 4000 and
        // 1000.
        while (msg.length > 0) {
            if (msg.length > 4000) {
                val sRtn = msg.substring(0, 4000)
                // Commas in a full 4000-character piece get a line break after them. The last,
                // shorter piece is written unchanged.
                Log.w(tag, "##### " + sRtn.replace(",", ",\n"))
                msg = msg.substring(4000)
            } else {
                Log.w(tag, "##### $msg")
                break
            }
        }
    }

    fun log(message: String) {
    }

    fun log(tag: String, message: String) {
        var msg = message
        while (msg.length > 0) {
            if (msg.length > 4000) {
                val sRtn = msg.substring(0, 4000)
                Log.d(tag, "##### " + sRtn.replace(",", ",\n"))
                msg = msg.substring(4000)
            } else {
                Log.d(tag, "##### $msg")
                break
            }
        }
    }
}
