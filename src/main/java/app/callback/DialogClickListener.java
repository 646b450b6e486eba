/*
 * Dispatches a dialog button press to one of eight actions selected by kind, using two captured
 * values whose roles depend on that kind. For kinds 0 to 4 the first value is the callback or
 * owning screen and the second is its data; from kind 5 on the order is reversed, with the
 * captured value first and the owner second. Most branches report an outcome to the calling screen
 * through setResult and then finish, or hand text or data on to a consumer or view model.
 */
package app.callback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.ccia.ui.activity.CertManageActivity;
import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.fendetra.ccia.ui.activity.PasswordActivity;
import com.fendetra.ccia.ui.activity.PcConnectActivity;
import com.fendetra.fidota.error.FidoResult;
import com.google.android.material.textfield.TextInputEditText;

import java.util.function.Consumer;

import app.auth.CertViewModel;
import app.auth.FidoAuthViewModel;
import app.crypto.DataEntry;
import app.fido.log.PreferenceStore;
import app.fido.passcode.SecurePrefs;
import app.history.ExportV1Fragment;
import app.history.ImportV1Fragment;
import model.CertOperation;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Meaning depends on kind: a Consumer, an activity, a URL holder or a message string.
     */
    public final Object first;
    /**
     * Meaning depends on kind: an input field, a result holder, a certificate entry, a response
     * string, or the owning screen or fragment.
     */
    public final Object second;

    public DialogClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            case 0:
                ((Consumer) first).accept(StringsKt.trim(String.valueOf(((TextInputEditText) second).getText())).toString());
                break;
            case 1: {
                int requestCode = BiometricActivity.DEFAULT_FLAG;
                BiometricActivity activity = (BiometricActivity) first;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Ref.ObjectRef fidoResult = (Ref.ObjectRef) second;
                activity.checked = false;
                // The holder's element must be filled before the button is pressed; a null element
                // throws on toString below.
                FidoResult error = (FidoResult) fidoResult.element;
                Intent intent = new Intent();
                intent.putExtra("result", error.toString());
                // The caller receives result code 1 with the error text under "result"; setResult
                // has to come before finish for the result to be delivered.
                activity.setResult(1, intent);
                activity.finish();
                break;
            }
            case 2: {
                int requestCode = CertManageActivity.REQUEST_CODE;
                CertManageActivity activity = (CertManageActivity) first;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // An expired certificate is deleted straight away; otherwise the password
                // screen is launched for a DELETE operation.
                if (activity.hasExpired) {
                    CertViewModel viewModel = activity.getViewModel();
                    DataEntry dataEntry = (DataEntry) second;
                    // Deleting needs a concrete entry, so a null entry throws here instead of
                    // reaching the view model.
                    Intrinsics.checkNotNull(dataEntry);
                    viewModel.deleteCert(dataEntry);
                } else {
                    CertOperation certOperation = CertOperation.DELETE;
                    Intent intent = new Intent(activity, PasswordActivity.class);
                    intent.putExtra("CERT_OPERATION", certOperation);
                    activity.getOperationLauncher().launch(intent);
                }
                break;
            }
            case 3: {
                int state = FidoActivity.STATE_NONE;
                FidoActivity activity = (FidoActivity) first;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                FidoAuthViewModel viewModel = activity.getViewModel();
                SecurePrefs securePrefs = viewModel.uafInterface;
                // The value 4 is written under the pending request key only when secure storage
                // exists; the response below is processed either way.
                if (securePrefs != null) {
                    String requestKey = viewModel.requestKey;
                    securePrefs.putPref(requestKey, String.valueOf(4));
                    securePrefs.getPref(requestKey);
                }
                FidoAuthViewModel viewModel2 = activity.getViewModel();
                FidoResultHandler uafResponseCallback = activity.uiHandler;
                // The response string goes on together with the activity's handler, which receives
                // the outcome.
                viewModel2.processResponse((String) second, uafResponseCallback);
                break;
            }
            case 4: {
                int defaultValue = PasscodeActivity.DEFAULT_VALUE;
                PasscodeActivity activity = (PasscodeActivity) first;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Ref.ObjectRef fidoResult = (Ref.ObjectRef) second;
                Intrinsics.checkNotNullParameter(fidoResult, "$fidoResult");
                // The flag is reset first, then the captured result is returned with result code
                // 1.
                activity.stateFlag = false;
                activity.finishWithResult(1, (FidoResult) fidoResult.element);
                break;
            }
            case 5: {
                Ref.ObjectRef url = (Ref.ObjectRef) first;
                Intrinsics.checkNotNullParameter(url, "$url");
                PcConnectActivity activity = (PcConnectActivity) second;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The URL is stored before the screen closes, so it is kept after the activity is
                // gone.
                PreferenceStore.putString("PC_CONNECT_URL", (String) url.element);
                activity.finish();
                break;
            }
            case 6: {
                String msg = (String) first;
                Intrinsics.checkNotNullParameter(msg, "$msg");
                ExportV1Fragment fragment = (ExportV1Fragment) second;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intent intent = new Intent();
                // resultState 1 and the message travel together in the same result intent.
                intent.putExtra("resultState", 1);
                intent.putExtra("result", msg);
                // getActivity returns null once the fragment is detached; in that case neither the
                // result nor the finish happens.
                Activity hostActivity = fragment.getActivity();
                if (hostActivity != null) {
                    hostActivity.setResult(1, intent);
                }
                Activity hostActivity2 = fragment.getActivity();
                if (hostActivity2 != null) {
                    hostActivity2.finish();
                }
                break;
            }
            default: {
                String msg = (String) first;
                Intrinsics.checkNotNullParameter(msg, "$msg");
                // Same steps as kind 6, for the import screen; any kind above 6 or below 0 lands
                // here.
                ImportV1Fragment fragment = (ImportV1Fragment) second;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intent intent = new Intent();
                intent.putExtra("resultState", 1);
                intent.putExtra("result", msg);
                Activity hostActivity = fragment.getActivity();
                if (hostActivity != null) {
                    hostActivity.setResult(1, intent);
                }
                Activity hostActivity2 = fragment.getActivity();
                if (hostActivity2 != null) {
                    hostActivity2.finish();
                }
                break;
            }
        }
    }
}
