package com.fendetra.android.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The home banner pager: a ViewPager that moves to the next page every interval milliseconds while auto-scroll
 * runs, wrapping from the last page to the first. (The code named the pzienowicz auto-scroll pager, which is not
 * served; this is written from MainActivity's calls.)
 */
public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000L;
    private boolean running;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (!running || adapter == null || adapter.getCount() == 0) {
                return;
            }
            int next = (getCurrentItem() + 1) % adapter.getCount();
            setCurrentItem(next, next != 0);
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Time in milliseconds between two pages. */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /** Starts (or restarts) moving on, the first move after delayTimeInMills milliseconds. */
    public void startAutoScroll(int delayTimeInMills) {
        handler.removeCallbacks(scrollStep);
        running = true;
        handler.postDelayed(scrollStep, delayTimeInMills);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(scrollStep);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
