/*
 * One click listener whose behaviour is chosen by kind, with target cast to a different activity
 * on each path. For kind 13, a click on row position runs the action picked by the list activity's
 * current operation, mostly by opening a passcode or confirmation dialog whose consumer later acts
 * on that row. Any other kind treats target as a VersionActivity and opens the licences screen,
 * but only for row 2. onSpecialButtonClick ignores kind and treats target as a PasswordActivity,
 * so kind, target type and the method in use must agree, or a ClassCastException is thrown at
 * click time.
 */
package app.messaging.token;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.adapter.CallbackAdapter;
import app.auth.CertificateViewModel;
import app.callback.CloudCertCallback;
import app.callback.ConfirmCallback;
import app.callback.ErrorCallback;
import app.callback.CertExportCallbackConsumer;
import app.callback.PasscodeActivity2;
import app.callback.SuccessCallback;
import kotlin.NoWhenBranchMatchedException;
import app.fido.util.AppUtils;
import app.fido.util.ButtonPanelBinding;
import kotlin.jvm.internal.Intrinsics;
import app.list.ItemClickListener;
import model.CloudCertOperation;
import app.ui.binding.PasswordIdBinding;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.PasswordActivity;
import com.fendetra.ccia.ui.activity.VersionActivity;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudActionConsumer;
import com.seltavel.cloud.ErrorHandlingConsumer;
import com.seltavel.cloud.PinEntryConsumer;
import com.seltavel.cloud.models.CertificateInfo;

public final class ToolbarHolder implements ItemClickListener {

    // Selects which of the implemented behaviours this instance provides
    public final int kind;
    /**
     * Unchecked until a click arrives; each path casts it to the activity type that path needs.
     */
    public final Object target;

    public ToolbarHolder(int i, Object obj) {
        kind = i;
        this.target = obj;
    }

    @Override
    public void onItemClick(View view, int position) {
        Object obj = this.target;
        int kind = this.kind;
        // A null view throws here, before any branch runs.
        Intrinsics.checkNotNullParameter(view, "view");
        switch (kind) {
            case 13:
                CloudCertListActivity cloudCertListActivity = (CloudCertListActivity) obj;
                CloudCertOperation operation = cloudCertListActivity.mOperation;
                // A null mOperation means it was never set; the helper always throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached.
                if (operation == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                    throw null;
                }
                // Branching on ordinal ties each action to the declaration order of
                // CloudCertOperation; reordering its constants changes what a row click does.
                switch (operation.ordinal()) {
                    case 0: {
                        // Case 0 passes false where cases 1, 2 and 5 to 7 pass true, and 30 rather
                        // than 28 as the last argument; the callbacks carry the clicked row
                        // position.
                        SuccessCallback onSuccess = new SuccessCallback(cloudCertListActivity, 0);
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 0);
                        CloudCertCallback callback = new CloudCertCallback(cloudCertListActivity, position, onSuccess, onError, 0);
                        // mOperation is read from the activity again here, with the same null
                        // rule, rather than reusing operation.
                        CloudCertOperation current = cloudCertListActivity.mOperation;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                            throw null;
                        }
                        PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, current.getTitle(), false, false, false, new CloudActionConsumer(8, cloudCertListActivity, callback), 30);
                        break;
                    }
                    case 1: {
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 7);
                        // The export consumer receives the row position and an error callback, but
                        // no success callback.
                        CertExportCallbackConsumer callback = new CertExportCallbackConsumer(cloudCertListActivity, position, onError);
                        CloudCertOperation current = cloudCertListActivity.mOperation;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                            throw null;
                        }
                        PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, current.getTitle(), true, false, false, new CloudActionConsumer(13, cloudCertListActivity, callback), 28);
                        break;
                    }
                    case 2: {
                        SuccessCallback onSuccess = new SuccessCallback(cloudCertListActivity, 1);
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 1);
                        CloudCertCallback callback = new CloudCertCallback(cloudCertListActivity, position, onSuccess, onError, 1);
                        CloudCertOperation current = cloudCertListActivity.mOperation;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                            throw null;
                        }
                        PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, current.getTitle(), true, false, false, new CloudActionConsumer(9, cloudCertListActivity, callback), 28);
                        break;
                    }
                    case 3: {
                        // The only case with no dialog: it shows progress, then asks the client to
                        // unlock the row's certificate directly.
                        SuccessCallback onSuccess = new SuccessCallback(cloudCertListActivity, 4);
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 6);
                        cloudCertListActivity.setProgressVisibility(0);
                        CertificateViewModel viewModel = cloudCertListActivity.getViewModel();
                        // When not connected, neither the client nor either callback is called.
                        if (!viewModel.isConnected()) {
                            break;
                        }
                        CertificateInfo info = viewModel.getCertificate(position);
                        Client client = viewModel.client;
                        if (client != null) {
                            // Sends a one-element id array; the adapter gets the row position, the
                            // view model and onSuccess, while failures go to onError; a null
                            // client sends nothing.
                            client.unlockCertificate(new String[]{info.getId()}, new CallbackAdapter(position, 5, viewModel, onSuccess), onError);
                        }
                        break;
                    }
                    case 4: {
                        SuccessCallback onSuccess = new SuccessCallback(cloudCertListActivity, 2);
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 4);
                        CloudCertOperation current = cloudCertListActivity.mOperation;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                            throw null;
                        }
                        // Case 4 asks for confirmation instead of a passcode; both texts come from
                        // string resources and ConfirmCallback acts on the row if confirmed.
                        PasscodeActivity2.showSimpleDialog(cloudCertListActivity, current.getTitle(), cloudCertListActivity.getString(2131951938), new ConfirmCallback(cloudCertListActivity, position, onSuccess, onError), cloudCertListActivity.getString(17039360), null, 100);
                        break;
                    }
                    case 5:
                    case 6:
                    case 7: {
                        // Cases 5 to 7 share this path; each click builds a fresh binding for the
                        // PIN consumer, which ErrorHandlingConsumer wraps before the dialog
                        // receives it.
                        ButtonPanelBinding holder = new ButtonPanelBinding(0);
                        ErrorCallback onError = new ErrorCallback(cloudCertListActivity, 5);
                        PinEntryConsumer consumer = new PinEntryConsumer(cloudCertListActivity, position, holder, onError, 2);
                        CloudCertOperation current = cloudCertListActivity.mOperation;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mOperation");
                            throw null;
                        }
                        PasscodeActivity2.showPasscodeDialog(cloudCertListActivity, current.getTitle(), true, false, false, new ErrorHandlingConsumer(3, consumer), 28);
                        break;
                    }
                    default:
                        // Any ordinal above 7 lands here, so a new CloudCertOperation constant
                        // needs its own branch.
                        throw new NoWhenBranchMatchedException();
                }
                // Without this return, execution would fall through into the default branch and
                // cast target to VersionActivity.
                return;
            default:
                // Every position other than 2 is ignored.
                if (position == 2) {
                    Context context = (VersionActivity) obj;
                    OssLicensesMenuActivity.S = context.getString(2131951808);
                    Intent intent = new Intent(context, OssLicensesMenuActivity.class);
                    AppUtils.startActivitySafely(context, intent);
                }
                return;
        }
    }

    /**
     * i must be non-zero, and only 1 does anything. Then the action button is clicked, but only
     * while inputField3 has focus. The binding must already be set.
     */
    // The keypad's special-button callback (the keypad is out of the build, so no interface).
    public void onSpecialButtonClick(View view, int i) {
        Intrinsics.checkNotNullParameter(view, "view");
        if (i == 0) throw new NullPointerException("specialButton");
        if (i != 1) {
            return;
        }
        // Cast without checking kind, so this holder must have been built with a PasswordActivity
        // target.
        PasswordActivity passwordActivity = (PasswordActivity) this.target;
        PasswordIdBinding binding = passwordActivity.binding;
        if (binding != null) {
            // The binding is read again and null-checked before the click, with the same throw if
            // it is missing.
            if (binding.inputField3.hasFocus()) {
                PasswordIdBinding currentBinding = passwordActivity.binding;
                if (currentBinding != null) {
                    // performClick runs whatever click listener the action button already has, as
                    // if the user tapped it.
                    currentBinding.actionButton.performClick();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
