/*
 * Replaces the WebView's built-in alert and confirm boxes on TermsActivity with the app's own
 * dialog. The dialog uses a fixed string resource as its title and shows the page's message as its
 * text.
 */
package app.callback;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fendetra.ccia.ui.activity.TermsActivity;

public final class TermsWebChromeClient extends WebChromeClient {
    public final TermsActivity activity;

    public TermsWebChromeClient(TermsActivity termsActivity) {
        this.activity = termsActivity;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        TermsActivity termsActivity = this.activity;
        PasscodeActivity2.showSimpleDialog(termsActivity, termsActivity.getString(2131951817), str2, new JsDialogClickListener(jsResult, 0), null, null, 116);
        // Returning true tells the WebView the dialog is handled here, so the page's script waits
        // until a button listener answers the JsResult.
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        TermsActivity termsActivity = this.activity;
        // Confirm gets a confirming listener in the first slot and a cancelling one in the second;
        // alert above gets only the confirming one.
        PasscodeActivity2.showSimpleDialog(termsActivity, termsActivity.getString(2131951817), str2, new JsDialogClickListener(jsResult, 1), null, new JsDialogClickListener(jsResult, 2), 84);
        return true;
    }
}
