/*
 * Handles results from activities launched by the FIDO screen, with the branch chosen by the type
 * given at construction. Type 0 sends a RESPONSE map from the returned extras to the view model's
 * server request. If there is no map, it hands back a non-empty result string, or else shows an
 * error dialog that closes the activity. Any other type continues authentication only when
 * resultState is 0, and finishes the activity otherwise.
 */
package app.callback;

import android.content.Intent;
import android.os.BaseBundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.fendetra.ccia.ui.activity.FidoActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FidoResultCallback implements ActivityResultCallback {
    public final int type;
    public final FidoActivity activity;

    public FidoResultCallback(FidoActivity fidoActivity, int i) {
        this.type = i;
        this.activity = fidoActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        Integer num = null;
        String str = null;
        ActivityResult activityResultData = (ActivityResult) obj;
        switch (this.type) {
            case 0: {
                int i = FidoActivity.STATE_NONE;
                FidoActivity fidoActivity = this.activity;
                Intrinsics.checkNotNullParameter(fidoActivity, "this$0");
                Intrinsics.checkNotNullParameter(activityResultData, "result");
                Intent intent = activityResultData.getData();
                BaseBundle extras;
                Object response;
                // A null intent or a null extras bundle both give a null response, which leads to
                // the result-string path below.
                if (intent != null && (extras = intent.getExtras()) != null) {
                    response = extras.get("RESPONSE");
                } else {
                    response = null;
                }
                // A RESPONSE extra that is not a HashMap makes this cast throw ClassCastException.
                HashMap map = (HashMap) response;
                if (map == null) {
                    if (intent != null) {
                        str = intent.getStringExtra("result");
                    }
                    if (str != null && str.length() != 0) {
                        fidoActivity.returnResult(str);
                    } else {
                        // Reached for a null intent, a missing result extra or an empty string;
                        // listener type 14 closes the activity when the dialog button is pressed.
                        PasscodeActivity2.showResourceDialog(fidoActivity, 2131951815, 2131952047, new FidoDialogClickListener(fidoActivity, 14), null, null, 116);
                    }
                } else {
                    // Only this map path changes the status; the string and dialog paths leave
                    // currentStatus as it was.
                    fidoActivity.currentStatus = fidoActivity.statusError;
                    fidoActivity.getViewModel().requestServer(map);
                }
                return;
            }
            default: {
                int i2 = FidoActivity.STATE_NONE;
                FidoActivity fidoActivity = this.activity;
                Intrinsics.checkNotNullParameter(fidoActivity, "this$0");
                Intrinsics.checkNotNullParameter(activityResultData, "result");
                Intent intent = activityResultData.getData();
                if (intent != null) {
                    // A missing resultState defaults to 1, so only an explicit 0 continues; for
                    // example an intent with no extras gives 1 and the activity finishes, as a
                    // null intent does.
                    num = Integer.valueOf(intent.getIntExtra("resultState", 1));
                }
                if (intent != null) {
                    intent.getStringExtra("result");
                }
                if (num == null || num.intValue() != 0) {
                    fidoActivity.finish();
                } else {
                    fidoActivity.processAuthState();
                }
                return;
            }
        }
    }
}
