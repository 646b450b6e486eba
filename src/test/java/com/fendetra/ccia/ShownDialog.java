package com.fendetra.ccia;

import android.app.Dialog;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What the ccia screen tests read of a screen's dialog. */
final class ShownDialog {
    private ShownDialog() {
    }

    /** The message of the dialog on top, or null when none (or one without a message) is showing. */
    static String message() {
        Dialog top = ShadowDialog.getLatestDialog();
        if (top == null || !top.isShowing()) return null;
        TextView text = top.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }
}
