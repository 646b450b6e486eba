/*
 * Processes results returned to UniSignActivity from the screens it launches, with the variant
 * picking one of three bodies. Variant 0 acts only on RESULT_OK and routes the entry selected in
 * FileRegistry, by the ordinal of the activity's current CertOperation, to a check, a selection, a
 * revoke, an update or a cloud action. Variant 1 forwards a returned state and message to
 * finishWithResult. Any other variant first copies the signing extras into the CertViewModel and
 * then finishes with the returned state. Variants 1 and 2 never look at the result code.
 */
package app.callback;

import android.app.Activity;
import kotlin.jvm.internal.Ref;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fendetra.ccia.ui.activity.UniSignActivity;

import java.util.Objects;

import app.auth.CertViewModel;
import app.crypto.DataEntry;
import app.crypto.FileRegistry;
import model.CertOperation;
import app.strings.ConstantStrings;

public final class UniSignResultHandler implements ActivityResultCallback {
    // Selects which result callback body runs
    public final int variant;
    public final UniSignActivity activity;

    public UniSignResultHandler(UniSignActivity uniSignActivity, int i2) {
        this.variant = i2;
        this.activity = uniSignActivity;
    }

    @Override
    public final void onActivityResult(Object obj) {
        String str;
        boolean z = true;
        Boolean bool = null;
        UniSignActivity activity = this.activity;
        ActivityResult result = (ActivityResult) obj;
        switch (this.variant) {
            case 0:
                {
                    int busComponent = UniSignActivity.DEFAULT_STATE;
                    Intent j = result.getData();
                    // With no data or no "result" extra, str is "", and that empty value is still
                    // passed to the operations below.
                    if (j == null || (str = j.getStringExtra("result")) == null) {
                        str = "";
                    }
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        DataEntry entry = FileRegistry.getInstance().selected;
                        CertOperation certOperation = activity.mOperation;
                        int ordinal = certOperation.ordinal();
                        // Routing depends on the enum's declaration order. Ordinal 2 checks and
                        // then continues with the operation, 5 selects the entry directly, 7 and 8
                        // check and then revoke or update, and 10, 14 and 15 share one cloud
                        // action. Any other ordinal does nothing, and reordering CertOperation
                        // changes this routing.
                        if (ordinal != 2) {
                            if (ordinal != 5) {
                                if (ordinal != 10) {
                                    if (ordinal == 7) {
                                        Objects.requireNonNull(entry);
                                        // The holders are filled before the consumer is built and
                                        // are read only when its accept runs, so this fixed text
                                        // and the code 4502 are what revokeCert receives.
                                        Ref.ObjectRef resultHolder = new Ref.ObjectRef();
                                        resultHolder.element = ConstantStrings.primaryText;
                                        Ref.IntRef intHolder = new Ref.IntRef();
                                        intHolder.element = 4502;
                                        UniSignConsumer dataEntry = new UniSignConsumer(activity, resultHolder, intHolder, entry, 0);
                                        activity.getViewModel().checkCert(entry, str, dataEntry);
                                        return;
                                    }
                                    if (ordinal == 8) {
                                        Objects.requireNonNull(entry);
                                        Ref.ObjectRef resultHolder2 = new Ref.ObjectRef();
                                        resultHolder2.element = ConstantStrings.primaryText;
                                        Ref.IntRef intHolder2 = new Ref.IntRef();
                                        intHolder2.element = 4502;
                                        // The setup matches ordinal 7 except for variant 1, which
                                        // makes the consumer call updateCert instead of
                                        // revokeCert.
                                        UniSignConsumer dataEntry2 = new UniSignConsumer(activity, resultHolder2, intHolder2, entry, 1);
                                        activity.getViewModel().checkCert(entry, str, dataEntry2);
                                        return;
                                    }
                                    if (ordinal != 14 && ordinal != 15) {
                                        return;
                                    }
                                }
                                Objects.requireNonNull(entry);
                                // For ordinals 10, 14 and 15 the result string goes to the
                                // consumer directly, with no checkCert call first.
                                new com.seltavel.cloud.CloudActionConsumer(16, activity, entry).accept(str);
                            } else {
                                Objects.requireNonNull(entry);
                                activity.onCertSelected(entry);
                            }
                        } else {
                            Objects.requireNonNull(entry);
                            CertOperation certOperation2 = activity.mOperation;
                            // Unlike the revoke and update paths, this continuation is given the
                            // current operation rather than the entry.
                            com.seltavel.cloud.CloudActionConsumer dataEntry3 = new com.seltavel.cloud.CloudActionConsumer(15, activity, certOperation2);
                            activity.getViewModel().checkCert(entry, str, dataEntry3);
                        }
                    }
                    return;
                }
            case 1:
                {
                    int busComponent = UniSignActivity.DEFAULT_STATE;
                    Intent j2 = result.getData();
                    // The state defaults to 1 when the intent exists but lacks the extra; a null
                    // intent yields null, and the activity then uses plain finish() without
                    // passing a result.
                    Integer valueOf = j2 != null ? Integer.valueOf(j2.getIntExtra("resultState", 1)) : null;
                    String stringExtra = j2 != null ? j2.getStringExtra("result") : null;
                    if (valueOf != null) {
                        activity.finishWithResult(valueOf.intValue(), stringExtra);
                        return;
                    } else {
                        activity.finish();
                        return;
                    }
                }
            default:
                {
                    int busComponent = UniSignActivity.DEFAULT_STATE;
                    Intent j3 = result.getData();
                    // The defaults differ from variant 1: a present intent missing the extra gives
                    // 0, while no intent at all gives 1. For example, a result with no intent ends
                    // with finishWithResult(1, null).
                    int intExtra = j3 != null ? j3.getIntExtra("resultState", 0) : 1;
                    String stringExtra2 = j3 != null ? j3.getStringExtra("result") : null;
                    String stringExtra3 = j3 != null ? j3.getStringExtra("signData") : null;
                    String stringExtra4 = j3 != null ? j3.getStringExtra("certdn") : null;
                    String stringExtra5 = j3 != null ? j3.getStringExtra("vidr") : null;
                    if (j3 != null) {
                        bool = Boolean.valueOf(j3.getBooleanExtra("idCheck", false));
                    }
                    CertViewModel n2 = activity.getViewModel();
                    // Each string extra is copied only when non-empty, so an absent or empty value
                    // leaves the view model's current value in place.
                    if (!(stringExtra3 == null || stringExtra3.length() == 0)) {
                        n2.signData.setValue(stringExtra3);
                    }
                    if (!(stringExtra4 == null || stringExtra4.length() == 0)) {
                        n2.trustState.setValue(stringExtra4);
                    }
                    // z starts true and becomes false only for a non-empty "vidr" extra, so
                    // statusState is set only in that case.
                    if (stringExtra5 != null && stringExtra5.length() != 0) {
                        z = false;
                    }
                    if (!z) {
                        n2.statusState.setValue(stringExtra5);
                    }
                    // bool is null only when there is no intent; with an intent but no "idCheck"
                    // extra it is false, and inputEmpty is still set.
                    if (bool != null) {
                        n2.inputEmpty.setValue(bool);
                    }
                    // Runs whatever the result code was, and only after the values above have been
                    // stored in the view model.
                    activity.finishWithResult(intExtra, stringExtra2);
                    return;
                }
        }
    }
}
