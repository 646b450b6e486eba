package app.list;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of the title row (a LinearLayout with a title and an optional content line).
 */
public final class TitleRowBinding {
    public final LinearLayout rootView;
    public final TextView titleText;
    public final TextView contentText;

    public TitleRowBinding(LinearLayout rootView, TextView titleText, TextView contentText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.contentText = contentText;
    }
}
