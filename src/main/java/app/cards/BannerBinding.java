package app.cards;

import android.widget.TextView;

/**
 * View binding of a row that is a single TextView (the date row).
 */
public final class BannerBinding {
    public final TextView rootView;
    public final TextView textView;

    public BannerBinding(TextView rootView, TextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }
}
