package com.fendetra.android.view.custom

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns RecyclerView touches into item click and long-click callbacks through a GestureDetector.
 */
class RecyclerViewOnItemClickListener(
    context: Context,
    recyclerView: RecyclerView,
    listener: OnItemClickListener?
) : RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector: GestureDetector
    private val listener: OnItemClickListener?

    /**
     * Interface for Item click
     */
    interface OnItemClickListener {

        /**
         * Single Item Click Event
         *
         * @param v view
         * @param position item position
         */
        fun onItemClick(v: View, position: Int)

        /**
         * Long Item Click Event
         *
         * @param v view
         * @param position item position
         */
        fun onItemLongClick(v: View?, position: Int)
    }

    init {
        this.listener = listener
        gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true marks a completed single tap, which onInterceptTouchEvent turns
                // into onItemClick.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                override fun onLongPress(e: MotionEvent) {

                    // Long presses fire from the detector, not from onInterceptTouchEvent, so the
                    // child is looked up here.
                    val childView = recyclerView.findChildViewUnder(e.x, e.y)

                    if (childView != null && listener != null) {
                        listener.onItemLongClick(
                            childView,
                            recyclerView.getChildAdapterPosition(childView)
                        )
                    }
                }
            })
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val childView = rv.findChildViewUnder(e.x, e.y)

        // Every event is passed to the detector, including touches that move off a child, so its
        // pending gestures always see the whole sequence.
        if (gestureDetector.onTouchEvent(e) && childView != null && listener != null) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView))
            // Consumes the event after a tap so the RecyclerView does not also handle it.
            return true
        }

        return false
    }
}
