/*
 * Presents the cloud-signing menu: fourteen buttons in a ScrollView, each registered to this
 * fragment's onClick. Most clicks open CloudHistoryActivity with a HISTORY_OPERATION extra or
 * CloudCertListActivity with a CERT_OPERATION extra. The connect-check and user-info buttons
 * instead call the cloud Client held by SignerClientViewModel. The disconnect button and the
 * button matched by a literal id first show a confirm dialog. onViewCreated wires the listeners,
 * hides four buttons, connects through the view model and, when a client is connected, requests
 * the certificate history; an InvalidLicenseException during this step is shown as a
 * missing-service error.
 */
package com.fendetra.ccia.ui.fragment;

import app.history.FragmentLambda;
import app.history.ViewModelFactoryLookup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.lifecycle.ViewModelLazy;

import app.ui.binding.CloudBinding;

import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.CloudHistoryActivity;
import androidx.appcompat.app.ActionBar;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.CloudResultConsumer;

import model.CloudCertOperation;
import com.fendetra.ccia.model.CloudHistoryOperation;

import app.history.BaseSigningFragment;
import app.callback.FragmentAction;
import app.callback.FragmentCallback;
import app.callback.StringFragmentCallback;
import kotlin.LazyKt;
import app.history.ViewModelStoreLookup;

import app.callback.ConfirmDialogListener;
import app.callback.PasscodeActivity2;

import app.fido.util.AppUtils;

import app.auth.SignerClientViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * 클라우드서명 Fragment. 클라우드 인증서 관련 작업을 해당 업무별 액티비티로 전이한다.
 */
public final class SignCloudFragment extends BaseSigningFragment implements View.OnClickListener {

    /**
     * Non-null only from onCreateView to onDestroyView; onViewCreated relies on it being set.
     */
    public CloudBinding binding;

    /**
     * Holds the SignerClientViewModel; it is read through getCloudViewModel, which creates it on
     * the first call.
     */
    public final ViewModelLazy viewModel;

    {
        FragmentLambda fragmentLambda = new FragmentLambda(20, this);
        // Mode NONE means no locking, so reads of this lazy must stay on one thread.
        Lazy lazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new FragmentLambda(21, fragmentLambda));
        KClass kClass = Reflection.getOrCreateKotlinClass(SignerClientViewModel.class);
        ViewModelFactoryLookup ownerLambda = new ViewModelFactoryLookup(18, lazy);
        ViewModelStoreLookup viewModelStoreLookup = new ViewModelStoreLookup(this, lazy, 9);
        // ViewModelLazy receives the class to build and the two lookup objects that supply its
        // store and factory; nothing is created until getValue() is called.
        this.viewModel = new ViewModelLazy(kClass, ownerLambda, viewModelStoreLookup);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View inflate = inflater.inflate(R.layout.fragment_cloud, container, false);

        // The first two lookups use literal ids. onClick compares against the same literals, so
        // changing either value means changing both places.
        int i = 2131296364;
        Button button = (Button) inflate.findViewById(2131296364);
        if (button != null) {
            i = 2131296366;
            Button button2 = (Button) inflate.findViewById(2131296366);
            if (button2 != null) {
                i = R.id.buttonCertChangePw;
                Button button3 = (Button) inflate.findViewById(R.id.buttonCertChangePw);
                if (button3 != null) {
                    i = R.id.buttonCertDelete;
                    Button button4 = (Button) inflate.findViewById(R.id.buttonCertDelete);
                    if (button4 != null) {
                        i = R.id.buttonCertExport;
                        Button button5 = (Button) inflate.findViewById(R.id.buttonCertExport);
                        if (button5 != null) {
                            i = R.id.buttonCertSelectShow;
                            Button button6 = (Button) inflate.findViewById(R.id.buttonCertSelectShow);
                            if (button6 != null) {
                                i = R.id.buttonCertRegister;
                                Button button7 = (Button) inflate.findViewById(R.id.buttonCertRegister);
                                if (button7 != null) {
                                    i = R.id.buttonCertSign;
                                    Button button8 = (Button) inflate.findViewById(R.id.buttonCertSign);
                                    if (button8 != null) {
                                        i = R.id.buttonCertUnlock;
                                        Button button9 = (Button) inflate.findViewById(R.id.buttonCertUnlock);
                                        if (button9 != null) {
                                            i = R.id.buttonConnect;
                                            Button button10 = (Button) inflate.findViewById(R.id.buttonConnect);
                                            if (button10 != null) {
                                                i = R.id.buttonConnectShow;
                                                Button button11 = (Button) inflate.findViewById(R.id.buttonConnectShow);
                                                if (button11 != null) {
                                                    i = R.id.buttonCloudDisconnect;
                                                    Button button12 = (Button) inflate.findViewById(R.id.buttonCloudDisconnect);
                                                    if (button12 != null) {
                                                        i = R.id.buttonServiceUseShow;
                                                        Button button13 = (Button) inflate.findViewById(R.id.buttonServiceUseShow);
                                                        if (button13 != null) {
                                                            i = R.id.buttonUserInfo;
                                                            Button button14 = (Button) inflate.findViewById(R.id.buttonUserInfo);
                                                            if (button14 != null) {
                                                                // The layout root must be a ScrollView for this cast
                                                                // to succeed.
                                                                ScrollView scrollView = (ScrollView) inflate;
                                                                this.binding = new CloudBinding(scrollView, button, button2, button3, button4, button5, button6,
                                                                        button7, button8, button9, button10, button11, button12, button13, button14);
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
                    }
                }
            }
        }
        // i is updated before every lookup, so the message names the first missing button: if
        // buttonCertExport is absent, i already equals R.id.buttonCertExport.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");

        CloudBinding fragmentCloudBinding = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding);
        // Every button gets this fragment as its listener, so onClick receives the ids of all
        // fourteen buttons.
        fragmentCloudBinding.buttonCertRegister.setOnClickListener(this);

        CloudBinding fragmentCloudBinding2 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding2);
        fragmentCloudBinding2.buttonCertExport.setOnClickListener(this);

        CloudBinding fragmentCloudBinding3 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding3);
        fragmentCloudBinding3.buttonCertSelectShow.setOnClickListener(this);

        CloudBinding fragmentCloudBinding4 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding4);
        fragmentCloudBinding4.buttonCertChangePw.setOnClickListener(this);

        CloudBinding fragmentCloudBinding5 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding5);
        fragmentCloudBinding5.buttonCertUnlock.setOnClickListener(this);

        CloudBinding fragmentCloudBinding6 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding6);
        fragmentCloudBinding6.buttonCertDelete.setOnClickListener(this);

        CloudBinding fragmentCloudBinding7 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding7);
        fragmentCloudBinding7.buttonCertSign.setOnClickListener(this);

        CloudBinding fragmentCloudBinding8 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding8);
        fragmentCloudBinding8.buttonAutoConnectShow.setOnClickListener(this);

        CloudBinding fragmentCloudBinding9 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding9);
        fragmentCloudBinding9.buttonConnectShow.setOnClickListener(this);

        CloudBinding fragmentCloudBinding10 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding10);
        fragmentCloudBinding10.buttonServiceUseShow.setOnClickListener(this);

        CloudBinding fragmentCloudBinding11 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding11);
        fragmentCloudBinding11.buttonUserInfo.setOnClickListener(this);

        CloudBinding fragmentCloudBinding12 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding12);
        fragmentCloudBinding12.buttonConnect.setOnClickListener(this);

        CloudBinding fragmentCloudBinding13 = this.binding;
        Intrinsics.checkNotNull(fragmentCloudBinding13);
        fragmentCloudBinding13.buttonCloudDisconnect.setOnClickListener(this);

        CloudBinding cloudBinding = this.binding;
        Intrinsics.checkNotNull(cloudBinding);
        cloudBinding.buttonConfirm.setOnClickListener(this);

        CloudBinding cloudBinding2 = this.binding;
        Intrinsics.checkNotNull(cloudBinding2);
        // These four buttons start hidden; the rest of the menu keeps the visibility set by the
        // layout.
        cloudBinding2.buttonCertSign.setVisibility(View.GONE);

        CloudBinding cloudBinding3 = this.binding;
        Intrinsics.checkNotNull(cloudBinding3);
        cloudBinding3.buttonConnectShow.setVisibility(View.GONE);

        CloudBinding cloudBinding4 = this.binding;
        Intrinsics.checkNotNull(cloudBinding4);
        cloudBinding4.buttonConnect.setVisibility(View.GONE);

        CloudBinding cloudBinding5 = this.binding;
        Intrinsics.checkNotNull(cloudBinding5);
        cloudBinding5.buttonCloudDisconnect.setVisibility(View.GONE);

        try {
            // declares the checked exception for the catch below
            if (false) {
                throw (InvalidLicenseException) null;
            }
            // With no dialog host, both the connect call and the history request are skipped.
            PasscodeActivity2 activity = getDialogHost();
            if (activity != null) {
                SignerClientViewModel cloudViewModel = getCloudViewModel();
                // The host activity is passed for both parameters of connect.
                cloudViewModel.connect(activity, activity);
                CloudResultConsumer cloudResultConsumer = new CloudResultConsumer(1);
                FragmentCallback fragmentCallback = new FragmentCallback(this, 1);
                SignerClientViewModel authViewModel = getCloudViewModel();
                // The history request is sent only when the view model reports a connection and
                // holds a non-null client; otherwise nothing is requested and no error is shown.
                if (authViewModel.isConnected()) {
                    Client client = authViewModel.client;
                    if (client != null) {
                        client.getCertificateHistory(cloudResultConsumer, fragmentCallback);
                    }
                }
            }
        } catch (InvalidLicenseException e) {
            // A license failure from any call in the try block is reported with the
            // missing-service message rather than propagating out of onViewCreated.
            showError(e, R.string.interr_missing_service, new FragmentAction(this, 0));
        }
    }

    public final SignerClientViewModel getCloudViewModel() {
        // The cast matches the class given to ViewModelLazy; the first call creates the instance
        // and later calls return the same one.
        return (SignerClientViewModel) this.viewModel.getValue();
    }

    @Override
    public final void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Clicks are dropped entirely when there is no dialog host.
        PasscodeActivity2 context = getDialogHost();
        if (context != null) {
            // A single Intent is filled by the branches that open an activity; the branches that
            // call the client or show a dialog return before it is used.
            Intent intent = new Intent();
            int id = view.getId();
            if (id == R.id.buttonConnect) {
                FragmentCallback fragmentCallback = new FragmentCallback(this, 4);
                FragmentCallback fragmentCallback2 = new FragmentCallback(this, 0);
                SignerClientViewModel authViewModel = getCloudViewModel();
                // checkConnect is called only when the view model reports a connection and a
                // client exists; otherwise the click has no effect.
                if (authViewModel.isConnected()) {
                    Client client = authViewModel.client;
                    if (client != null) {
                        client.checkConnect(fragmentCallback, fragmentCallback2);
                    }
                }
                // Returns so that the unfilled Intent is never launched.
                return;
            } else if (id == R.id.buttonConnectShow) {
                intent.setClass(context, CloudHistoryActivity.class);
                intent.putExtra("HISTORY_OPERATION", CloudHistoryOperation.ONLINE_SIGN);
            } else if (id == R.id.buttonServiceUseShow) {
                intent.setClass(context, CloudHistoryActivity.class);
                intent.putExtra("HISTORY_OPERATION", CloudHistoryOperation.FIDO_LIST);
            } else if (id == R.id.buttonCertSelectShow) {
                intent.setClass(context, CloudHistoryActivity.class);
                intent.putExtra("HISTORY_OPERATION", CloudHistoryOperation.ISSUED_CERT);
            } else if (id == R.id.buttonUserInfo) {
                String ownerResId = getString(R.string.interr_profile_viewinfo);
                Intrinsics.checkNotNullExpressionValue(ownerResId, "getString(...)");
                StringFragmentCallback callback = new StringFragmentCallback(this, ownerResId, 0);
                // Both callbacks receive the same profile string and differ only in their last
                // argument.
                StringFragmentCallback callback2 = new StringFragmentCallback(this, ownerResId, 1);
                SignerClientViewModel authViewModel = this.getCloudViewModel();
                if (authViewModel.isConnected()) {
                    Client client = authViewModel.client;
                    if (client != null) {
                        // Guarded the same way as checkConnect: nothing happens unless the view
                        // model reports a connection and a client exists.
                        client.getUserInfo(callback, callback2);
                    }
                }
                return;
            } else if (id == 2131296366) {
                intent.setClass(context, CloudHistoryActivity.class);
                intent.putExtra("HISTORY_OPERATION", CloudHistoryOperation.LOGIN);
            } else if (id == R.id.buttonCertUnlock) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.UNLOCK);
            } else if (id == R.id.buttonCertSign) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.SIGN);
                // The sign operation also carries sign=true and a fixed inputData string for
                // CloudCertListActivity.
                intent.putExtra("sign", true);
                intent.putExtra("inputData", "This is original data.");
            } else if (id == R.id.buttonCertChangePw) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.CHANGE_PIN);
            } else if (id == R.id.buttonCertDelete) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.DELETE);
            } else if (id == R.id.buttonCertExport) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.EXPORT);
            } else if (id == R.id.buttonCertRegister) {
                intent.setClass(context, CloudCertListActivity.class);
                intent.putExtra("CERT_OPERATION", CloudCertOperation.REGISTER);
            } else if (id == R.id.buttonCloudDisconnect) {
                FragmentAction fragmentAction = new FragmentAction(this, 2);
                FragmentCallback fragmentCallback = new FragmentCallback(this, 2);
                // Shows a confirm dialog instead of disconnecting directly. The
                // ConfirmDialogListener wraps a FragmentAction and a FragmentCallback, and the
                // second button uses the platform's cancel label.
                BaseSigningFragment.showAlertByResources(this, R.string.interr_disconnectcloud_title, R.string.interr_disconnectcloud_message,
                        new ConfirmDialogListener(this, fragmentAction, fragmentCallback, 3),
                        getString(android.R.string.cancel), 100);
                return;
            } else if (id == 2131296364) {
                FragmentAction fragmentAction = new FragmentAction(this, 3);
                FragmentCallback fragmentCallback = new FragmentCallback(this, 3);
                BaseSigningFragment.showAlertByResources(this, 2131952091, 2131952092,
                        new ConfirmDialogListener(this, fragmentAction, fragmentCallback, 4),
                        getString(android.R.string.cancel), 100);
                return;
            }
            // Every branch that does not return ends up here. An id that matches no branch also
            // arrives here, with an Intent that names no class.
            AppUtils.startActivitySafely(context, intent);
        }
    }

}
