package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View binding of the certificate-move fragments' layouts (ExportV1 2131492944, ExportV2 2131492945, ImportV1
 * 2131492946), written from its callers: the three parts of the move code (DispatchHandler) and the countdown text
 * (CountdownTickTimer).
 */
public final class CountdownBinding {
    public final LinearLayout root;
    public final TextView codeFirst;
    public final TextView codeSecond;
    public final TextView codeThird;
    public final TextView timerText;

    public CountdownBinding(LinearLayout root, TextView codeFirst, TextView codeSecond, TextView codeThird, TextView timerText) {
        this.root = root;
        this.codeFirst = codeFirst;
        this.codeSecond = codeSecond;
        this.codeThird = codeThird;
        this.timerText = timerText;
    }
}
