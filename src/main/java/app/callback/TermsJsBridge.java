/*
 * Exposes agree and cancel to JavaScript running in a WebView for the terms activity. Each call
 * posts its work to the main looper, because JavaScript interface methods are called on a thread
 * other than the UI thread.
 */
package app.callback;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.fendetra.ccia.ui.activity.TermsActivity;

import common.ArgsRunnable;

import kotlin.jvm.internal.Intrinsics;

public final class TermsJsBridge {
    public final TermsActivity activity;

    public TermsJsBridge(TermsActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void agree(String termsOfUseVer, String privacyPolicyVer) {
        Intrinsics.checkNotNullParameter(termsOfUseVer, "termsOfUseVer");
        Intrinsics.checkNotNullParameter(privacyPolicyVer, "privacyPolicyVer");
        // Null version strings throw before anything is posted; ArgsRunnable gets both versions,
        // the activity and kind 8.
        new Handler(Looper.getMainLooper()).post(new ArgsRunnable(termsOfUseVer, privacyPolicyVer, activity, 8));
    }

    @JavascriptInterface
    public final void cancel() {
        // The decline is handled later by TermsRunnable kind 0 on the main thread.
        new Handler(Looper.getMainLooper()).post(new TermsRunnable(activity, 0));
    }
}
