/*
 * Reacts to integer values for the certificate-management screen, and the kind picks the reaction.
 * Kind 0 sets the footer progress bar's visibility to the value. Any other kind joins the view
 * model's message resource and detail text and shows them in a dialog titled with the activity's
 * dialog title. A value of -1 suppresses that dialog. Both paths read activity properties that
 * must already be initialized, or an uninitialized-property exception is thrown.
 */
package app.callback;

import android.widget.ProgressBar;

import com.fendetra.ccia.R;
import com.fendetra.ccia.ui.activity.CertManageActivity;

import app.ui.binding.CertManageBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CertManageCallback implements Function1 {
    public final int kind;
    public final CertManageActivity activity;

    public CertManageCallback(CertManageActivity certManageActivity, int kind) {
        this.kind = kind;
        this.activity = certManageActivity;
    }

    @Override
    public final Object invoke(Object value) {
        // A non-Integer value fails this cast; null passes it.
        Integer value2 = (Integer) value;
        switch (this.kind) {
            case 0:
                CertManageActivity activity = this.activity;
                CertManageActivity activity2 = activity;
                int statusConstant = CertManageActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                // Kind 0 rejects a null value here. The other kind treats null like any value
                // other than -1 and still shows the dialog.
                Intrinsics.checkNotNull(value2);
                // The integer goes straight to setVisibility, so callers must supply one of the
                // View visibility constants.
                int visibility = value2.intValue();
                CertManageBinding binding = activity2.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                ((ProgressBar) binding.footerView).setVisibility(visibility);
                break;
            default:
                CertManageActivity activity3 = this.activity;
                CertManageActivity activity4 = activity3;
                int statusConstant2 = CertManageActivity.DEFAULT_STATE;
                Intrinsics.checkNotNullParameter(activity4, "this$0");
                // Only a non-null -1 skips the dialog; the method then just returns Unit.
                if (value2 == null || value2.intValue() != -1) {
                    StringBuilder sb = new StringBuilder();
                    Number value3 = (Integer) activity4.getViewModel().messageText.getValue();
                    StringBuilder append = sb.append(value3 != null ? activity4.getString(value3.intValue()) : null).append('\n');
                    String value4 = (String) activity4.getViewModel().detailText.getValue();
                    // The text is the message string, a newline, then the detail; for example,
                    // message text "Failed" with detail "E1" gives "Failed\nE1", and a missing
                    // detail leaves "Failed\n".
                    String aString = append.append(value4 == null ? "" : value4).toString();
                    Integer value5 = (Integer) activity4.getViewModel().messageText.getValue();
                    // Only the msg_sidsvc message attaches a click listener (ActionClickListener
                    // kind 2) to the dialog; every other message shows the dialog with no
                    // listener.
                    if (value5 != null && value5.intValue() == R.string.msg_sidsvc) {
                        String mDialogTitle = activity4.mDialogTitle;
                        if (mDialogTitle == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                            throw null;
                        }
                        PasscodeActivity2.showSimpleDialog(activity4, mDialogTitle, aString, new ActionClickListener(2, activity4), null, null, 116);
                        break;
                    } else {
                        String mDialogTitle2 = activity4.mDialogTitle;
                        if (mDialogTitle2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("mDialogTitle");
                            throw null;
                        }
                        PasscodeActivity2.showSimpleDialog(activity4, mDialogTitle2, aString, null, null, null, 124);
                        break;
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
