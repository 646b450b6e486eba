/*
 * Shows a certificate menu screen of ten buttons and sends each tap to the matching screen or
 * page. onCreateView inflates the layout, looks up every button and stores them in the binding
 * field. onViewCreated then registers this fragment as the click listener on all ten buttons,
 * which relies on the lifecycle running onCreateView first, because it reads binding without a
 * null check. onClick resolves the host through getDialogHost and either opens an external page or
 * fills one Intent with a target activity and an extra, then starts it. onDestroyView clears
 * binding, so the field is only set while the view exists.
 */
package com.fendetra.ccia.ui.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import app.ui.binding.FendetraBoxBinding;
import android.os.Bundle;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CertIssueActivity;
import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.CertMoveActivity;
import com.fendetra.ccia.ui.activity.GuideActivity;

import model.CertOperation;

import app.callback.PasscodeActivity2;

import app.history.BaseSigningFragment;

import app.fido.util.AppUtils;

/**
 * The fragment is its own click listener, so one onClick handles every button by switching on the
 * tapped view's id.
 */
public final class SignFendetraFragment extends BaseSigningFragment implements View.OnClickListener {

    /**
     * Set only between onCreateView and onDestroyView and null outside that window, so code that
     * reads it must run while the view exists.
     */
    public FendetraBoxBinding binding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, inflate returns the layout's own root instead of container, and
        // the ScrollView cast below depends on that.
        View rootView = inflater.inflate(R.layout.fendetra_box, container, false);

        // Each button is looked up in turn; the first one missing is reported below.
        int buttonId = R.id.btn_how_to_use;
        Button btnHowToUse = (Button) rootView.findViewById(buttonId);
        if (btnHowToUse != null) {
            buttonId = R.id.btn_guide;
            Button btnGuide = (Button) rootView.findViewById(buttonId);
            if (btnGuide != null) {
                buttonId = R.id.btn_issue;
                Button btnIssue = (Button) rootView.findViewById(buttonId);
                if (btnIssue != null) {
                    buttonId = R.id.btn_manage;
                    Button btnManage = (Button) rootView.findViewById(buttonId);
                    if (btnManage != null) {
                        buttonId = R.id.btn_import1;
                        Button btnImport1 = (Button) rootView.findViewById(buttonId);
                        if (btnImport1 != null) {
                            buttonId = R.id.btn_import2;
                            Button btnImport2 = (Button) rootView.findViewById(buttonId);
                            if (btnImport2 != null) {
                                buttonId = R.id.btn_export1;
                                Button btnExport1 = (Button) rootView.findViewById(buttonId);
                                if (btnExport1 != null) {
                                    buttonId = R.id.btn_export2;
                                    Button btnExport2 = (Button) rootView.findViewById(buttonId);
                                    if (btnExport2 != null) {
                                        buttonId = R.id.btn_revoke;
                                        Button btnRevoke = (Button) rootView.findViewById(buttonId);
                                        if (btnRevoke != null) {
                                            buttonId = R.id.btn_renew;
                                            Button btnRenew = (Button) rootView.findViewById(buttonId);
                                            if (btnRenew != null) {
                                                // The layout root must be the ScrollView itself; the
                                                // cast fails with ClassCastException if the root
                                                // element of fendetra_box changes type.
                                                ScrollView scrollView = (ScrollView) rootView;
                                                // Built only after every lookup succeeded, so none
                                                // of the Button arguments is null.
                                                binding = new FendetraBoxBinding(scrollView, btnHowToUse, btnGuide,
                                                        btnIssue, btnManage, btnImport1, btnImport2, btnExport1,
                                                        btnExport2, btnRevoke, btnRenew);
                                                // This is the same object as rootView, returned for
                                                // the fragment host to attach.
                                                return scrollView;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // buttonId still holds the id last looked up, so the message names the first missing
        // button: if btn_issue is absent, the lookups for btn_how_to_use and btn_guide succeed,
        // buttonId is R.id.btn_issue, and getResourceName gives its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(buttonId)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after the view is torn down stops the fragment from holding the
        // destroyed buttons, since the fragment can outlive its view.
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs each time the view is recreated, so a screen view is logged per view rather
        // than once per fragment instance.
        AppUtils.logScreenView("CERTORA", logTag);

        // Every button gets this fragment as its listener, so all taps reach onClick; the binding
        // was set by onCreateView just before this call.
        FendetraBoxBinding viewBinding = this.binding;
        ((Button) viewBinding.btnImport1).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnExport1).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnImport2).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnExport2).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnHowToUse).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnIssue).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnRenew).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnRevoke).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnManage).setOnClickListener(this);

        viewBinding = this.binding;
        ((Button) viewBinding.btnGuide).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // When getDialogHost returns null, the tap does nothing: no Intent is built or started.
        PasscodeActivity2 activity = getDialogHost();
        if (activity != null) {
            // The switch fills in this single Intent, and it is launched once after the switch.
            Intent intent = new Intent();

            switch (view.getId()) {
                case R.id.btn_how_to_use:
                    // Opens an external page and returns early, so startActivitySafely below is
                    // skipped for this button only.
                    AppUtils.openUrl(activity, "https://m.certora.example/apply.html");
                    return;

                case R.id.btn_guide:
                    intent.setClass(activity, GuideActivity.class);
                    // GuideActivity receives GUIDE_TYPE as an int extra, and this screen passes 0.
                    intent.putExtra("GUIDE_TYPE", 0);
                    break;

                case R.id.btn_issue:
                    intent.setClass(activity, CertIssueActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.ISSUE);
                    break;

                case R.id.btn_import1:
                    // Both import buttons open CertMoveActivity, and only the CertOperation value
                    // (IMPORT_V1 or IMPORT_V2) tells the two launches apart.
                    intent.setClass(activity, CertMoveActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.IMPORT_V1);
                    break;

                case R.id.btn_manage:
                    // Manage, renew, revoke and both export buttons all open CertListActivity, and
                    // the CERT_OPERATION extra is the only difference between these five launches.
                    intent.setClass(activity, CertListActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.MANAGE);
                    break;

                case R.id.btn_renew:
                    intent.setClass(activity, CertListActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.UPDATE);
                    break;

                case R.id.btn_revoke:
                    intent.setClass(activity, CertListActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.REVOKE);
                    break;

                case R.id.btn_import2:
                    intent.setClass(activity, CertMoveActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.IMPORT_V2);
                    break;

                case R.id.btn_export1:
                    intent.setClass(activity, CertListActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.EXPORT_V1);
                    break;

                case R.id.btn_export2:
                    intent.setClass(activity, CertListActivity.class);
                    intent.putExtra("CERT_OPERATION", CertOperation.EXPORT_V2);
                    break;

                default:
                    break;
            }

            AppUtils.startActivitySafely(activity, intent);
        }
    }
}
