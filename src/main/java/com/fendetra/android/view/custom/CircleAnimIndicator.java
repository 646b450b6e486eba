package com.fendetra.android.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots under the home banner pager: one dot per page, the selected one drawn with the "on"
 * drawable and faded in over the animation duration.
 */
public class CircleAnimIndicator extends LinearLayout {

    private int itemMargin = 10;
    private int animDuration = 250;
    private int defaultCircle;
    private int selectCircle;
    private ImageView[] dots = new ImageView[0];

    public CircleAnimIndicator(Context context) {
        super(context);
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Space in pixels on each side of a dot. */
    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /** Fade-in time in milliseconds of a newly selected dot. */
    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Replaces the dots by count new ones, all drawn with defaultCircle, then selects the first.
     */
    public void createDotPanel(int count, int defaultCircle, int selectCircle) {
        this.defaultCircle = defaultCircle;
        this.selectCircle = selectCircle;
        removeAllViews();
        dots = new ImageView[count];
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            dot.setLayoutParams(params);
            dot.setImageResource(defaultCircle);
            dots[i] = dot;
            addView(dot);
        }
        if (count > 0) {
            selectDot(0);
        }
    }

    /** Draws the dot at position as selected and every other as not; a position out of range selects none. */
    public void selectDot(int position) {
        for (int i = 0; i < dots.length; i++) {
            if (i == position) {
                dots[i].setImageResource(selectCircle);
                dots[i].setAlpha(0f);
                dots[i].animate().alpha(1f).setDuration(animDuration).start();
            } else {
                dots[i].animate().cancel();
                dots[i].setAlpha(1f);
                dots[i].setImageResource(defaultCircle);
            }
        }
    }
}
