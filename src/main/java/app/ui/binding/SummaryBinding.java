/*
 * Holds the four text views of a layout whose root is a LinearLayout, each set once by the
 * constructor.
 */
package app.ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class SummaryBinding {
    public final TextView text1;
    public final TextView text2;
    public final TextView text3;
    public final TextView text4;

    public SummaryBinding(LinearLayout linearLayout, TextView text1, TextView text2, 
                         TextView text3, TextView text4) {
        this.text1 = text1;
        this.text2 = text2;
        this.text3 = text3;
        this.text4 = text4;
    }
}
