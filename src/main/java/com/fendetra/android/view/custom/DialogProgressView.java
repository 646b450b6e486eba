package com.fendetra.android.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.fendetra.android.R;

/**
 * Progress dialog of the long certificate and relay jobs: its own title, a message and a spinner
 * (layout dialog_progress). The title and message may be set before or after show().
 */
public class DialogProgressView extends Dialog {

    private final TextView titleView;
    private final TextView msgView;

    public DialogProgressView(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        titleView = findViewById(R.id.progress_title);
        msgView = findViewById(R.id.progress_msg);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public String getDialogMsg() {
        return msgView.getText().toString();
    }

    public void setDialogMsg(String msg) {
        msgView.setText(msg);
    }
}
