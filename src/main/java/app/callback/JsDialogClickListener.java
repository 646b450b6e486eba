/*
 * Answers a pending WebView JavaScript dialog when one of its buttons is clicked. The variant set
 * at construction alone decides between confirm and cancel; the button index passed to onClick is
 * not consulted.
 */
package app.callback;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsDialogClickListener implements DialogInterface.OnClickListener {
    // 0 and 1 confirm the JavaScript dialog, anything else cancels it
    public final int variant;
    public final JsResult result;

    public JsDialogClickListener(JsResult jsResult, int i2) {
        this.variant = i2;
        this.result = jsResult;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        int i3 = this.variant;
        JsResult jsResult = this.result;
        switch (i3) {
            case 0:
                jsResult.confirm();
                return;
            case 1:
                jsResult.confirm();
                return;
            default:
                jsResult.cancel();
                return;
        }
    }
}
