package common;

import android.app.Activity;

import com.fendetra.ccia.ui.activity.TermsActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * The terms page's agreement, posted to the main thread by TermsJsBridge (kind 8), written from its
 * callers: hands the two agreed versions to the cloud client's callback, then closes the terms
 * screen with RESULT_OK like TermsRunnable's agree branch.
 */
public final class ArgsRunnable implements Runnable {
    public final String first;
    public final String second;
    public final TermsActivity activity;
    public final int kind;

    public ArgsRunnable(String first, String second, TermsActivity activity, int kind) {
        this.first = first;
        this.second = second;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        if (TermsActivity.resultCallback != null) {
            TermsActivity.resultCallback.accept(first, second);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
