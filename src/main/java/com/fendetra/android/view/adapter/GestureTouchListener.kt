/*
 * Passes each touch on a view to a GestureDetector and always returns false, so the view's own
 * touch handling still runs.
 */
package com.fendetra.android.view.adapter

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class GestureTouchListener constructor(private val detector: GestureDetector): View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        detector.onTouchEvent(event!!)
        return false
    }
}
