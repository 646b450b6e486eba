/*
 * Receives results from screens launched by CertManageActivity and, only for RESULT_OK, starts a
 * certificate operation on the entry currently selected in FileRegistry. The variant given at
 * construction picks one of three bodies. Variant 0 checks the certificate with the returned
 * "result" value and continues through a CloudActionConsumer. Variant 1 hands a result and
 * password pair to a CloudTaskBiConsumer. Any other value identifies the certificate with a result
 * and id. Each body first stores a title in the activity's mDialogTitle, which the last body reads
 * back for its dialog.
 */
package app.callback;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fendetra.ccia.ui.activity.CertManageActivity;

import java.util.Objects;

import app.auth.CertViewModel;
import app.crypto.DataEntry;
import app.crypto.FileRegistry;

public final class CertManageResultHandler implements ActivityResultCallback {
    // Selects which result callback body runs
    public final int variant;
    public final CertManageActivity activity;

    public CertManageResultHandler(CertManageActivity certManageActivity, int i2) {
        this.variant = i2;
        this.activity = certManageActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        CertManageActivity activity = this.activity;
        // Defaults to empty, so a missing intent or a missing extra reaches the operations as ""
        // rather than null.
        String str = "";
        ActivityResult result = (ActivityResult) obj;
        switch (this.variant) {
            case 0:
                {
                    int busComponent = CertManageActivity.busComponent;
                    Intent j = result.getData();
                    if (j != null) {
                        String stringExtra = j.getStringExtra("result");
                        if (stringExtra != null) {
                            str = stringExtra;
                        }
                    }
                    // Any code other than RESULT_OK, including a cancel, leaves the screen unchanged.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        activity.mDialogTitle = activity.getString(2131951768);
                        DataEntry entry = FileRegistry.getInstance().selected;
                        // The consumer is built before the null check, but requireNonNull throws
                        // NullPointerException on an absent selection before checkCert is ever
                        // called.
                        com.seltavel.cloud.CloudActionConsumer dataEntry = new com.seltavel.cloud.CloudActionConsumer(7, activity, entry);
                        int busComponent2 = CertManageActivity.busComponent;
                        CertViewModel n = activity.getViewModel();
                        Objects.requireNonNull(entry);
                        n.checkCert(entry, str, dataEntry);
                    }
                    return;
                }
            case 1:
                {
                    int busComponent = CertManageActivity.busComponent;
                    Intent j = result.getData();
                    String stringExtra;
                    // Short-circuit: with a null intent the assignment is skipped and stringExtra
                    // becomes ""; otherwise it holds the "result" extra, or "" if that extra is
                    // absent. In this body str collects the "password" extra instead.
                    if (j == null || (stringExtra = j.getStringExtra("result")) == null) {
                        stringExtra = "";
                    }
                    if (j != null) {
                        String password = j.getStringExtra("password");
                        if (password != null) {
                            str = password;
                        }
                    }
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        activity.mDialogTitle = activity.getString(2131951767);
                        DataEntry entry = FileRegistry.getInstance().selected;
                        // The result and password go straight to the consumer in that order, not
                        // through the view model, and the selected entry is passed without a
                        // check.
                        new com.seltavel.cloud.CloudTaskBiConsumer(2, activity, entry).accept(stringExtra, str);
                    }
                    return;
                }
            default:
                {
                    int busComponent = CertManageActivity.busComponent;
                    Intent j2 = result.getData();
                    String stringExtra;
                    if (j2 == null || (stringExtra = j2.getStringExtra("result")) == null) {
                        stringExtra = "";
                    }
                    if (j2 != null) {
                        // In this body str carries the "id" extra, which identifyCert receives
                        // right after the result value.
                        String id = j2.getStringExtra("id");
                        if (id != null) {
                            str = id;
                        }
                    }
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        activity.mDialogTitle = activity.getString(2131951770);
                        DataEntry entry2 = FileRegistry.getInstance().selected;
                        // An entry whose policyOid equals this fixed identifier only gets an
                        // informational dialog and is never passed to identifyCert.
                        if (entry2.policyOid.equals("1.2.410.200087.90.2.1")) {
                            String str2 = activity.mDialogTitle;
                            // All three listener slots are null, so the dialog only informs and
                            // the selected certificate is left untouched.
                            PasscodeActivity2.showSimpleDialog(activity, str2, activity.getString(2131951985), null, null, null, 124);
                        } else {
                            int busComponent2 = CertManageActivity.busComponent;
                            // Both strings fall back to "": for example, an OK result with no data
                            // calls identifyCert(entry2, "", "", true).
                            activity.getViewModel().identifyCert(entry2, stringExtra, str, true);
                        }
                    }
                    return;
                }
        }
    }
}
