/*
 * Displays the conditions-of-use page in a WebView whose address comes from the application's
 * manifest meta-data. onCreate inflates and binds the layout, then calls runIntegrityChecks.
 * runIntegrityChecks enables JavaScript, exposes a TermsJsBridge to the page under the name
 * conditionsOfUse, attaches a TermsWebChromeClient and loads the URL. The static resultCallback
 * and acknowledgeReason are cleared in onDestroy once the activity is finishing.
 */
package com.fendetra.ccia.ui.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import app.callback.PasscodeActivity2;
import app.callback.TermsJsBridge;
import app.callback.TermsWebChromeClient;

import com.fendetra.ccia.R;
import androidx.appcompat.app.ActionBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.seltavel.cloud.AcknowledgeConditionsOfUseReason;

import app.ui.binding.BannerBinding;

import app.fido.log.Logger;

import toolbar.AppBarBinding;

import java.util.function.BiConsumer;

/**
 * 클라우드 공인인증서 이용약관을 보여주는 Activity 입니다.
 */
public final class TermsActivity extends PasscodeActivity2 {
    /**
     * These are static so they can be set before this screen starts. onDestroy clears both once
     * the screen finishes (not when it is recreated) so no reference outlives the screen.
     */
    public static BiConsumer resultCallback;
    public static AcknowledgeConditionsOfUseReason acknowledgeReason;

    /**
     * Name of the meta-data entry, read from the application's manifest info, that holds the terms
     * page URL.
     */
    public final String conditionsUrlKey = "Cloud NPKI Conditions of Use URL";
    public BannerBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // missingId tracks the view being checked; the WebView id is assigned only after its
        // lookup fails, which still makes the exception name the WebView.
        View view = getLayoutInflater().inflate(2131492909, null, false);
        int missingId = 2131296327;
        if ((FragmentContainerView) view.findViewById(2131296327) != null) {
            missingId = 2131296342;
            View toolbarView = view.findViewById(2131296342);
            if (toolbarView != null) {
                AppBarBinding toolbarBinding = AppBarBinding.bind(toolbarView);
                WebView webView = (WebView) view.findViewById(2131296930);
                if (webView != null) {
                    ConstraintLayout layout = (ConstraintLayout) view;
                    binding = new BannerBinding(layout, toolbarBinding, webView, 4);
                    setContentView(layout);
                    setSupportActionBar((MaterialToolbar) ((AppBarBinding) binding.toolbar).toolbar);

                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    actionBar = getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(R.string.title_terms);
                    }

                    // Called last because runIntegrityChecks reads binding.webView.
                    runIntegrityChecks();
                    return;
                }
                missingId = 2131296930;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public final void onDestroy() {
        if (isFinishing()) {
            resultCallback = null;
            acknowledgeReason = null;
        }

        super.onDestroy();
    }

    @Override
    public final void runIntegrityChecks() {
        WebView webView = (WebView) binding.webView;
        // JavaScript is turned on before the bridge is added, so page scripts can reach the
        // TermsJsBridge methods through the conditionsOfUse name.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new TermsJsBridge(this), "conditionsOfUse");
        webView.setWebChromeClient(new TermsWebChromeClient(this));
        String url = "";
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns an absent key into the text null rather than a Java null, so
            // loadUrl always receives a non-null string.
            url = String.valueOf(ai.metaData.getString(conditionsUrlKey));
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only logged; the page load below still runs with url at
            // its initial value.
            Logger.error(logTag, e.toString());
            e.printStackTrace();
        }
        webView.loadUrl(url);
    }
}
