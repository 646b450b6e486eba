/*
 * Extends ViewPager so that a single tap reports the page currently shown. Both constructors
 * install a GestureDetector through a GestureTouchListener. That listener passes every touch to
 * the detector without consuming it, so swiping still changes pages as normal.
 */
package com.fendetra.android.view.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ClickableViewPager : ViewPager {
    private var onItemClickListener: OnItemClickListener? = null


    constructor(context: Context) : super(context) {
        initGestureDetector()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initGestureDetector()
    }

    private fun initGestureDetector() {
        val gestureDetector = GestureDetector(context, SingleTapListener())
        setOnTouchListener(GestureTouchListener(gestureDetector))
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private inner class SingleTapListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Fires only after the tap is known not to start a double tap. It reports currentItem, the
         * page on screen, and does nothing when no listener has been set.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onItemClickListener?.onItemClick(currentItem)
            return true
        }
    }
}
