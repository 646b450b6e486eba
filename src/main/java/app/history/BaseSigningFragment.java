/*
 * Base for the signing fragments. It looks up the hosting activity as a PasscodeActivity2 and
 * sends alerts, error dialogs and messages through it, and it forwards back presses to the
 * activity's dispatcher. Each dialog helper calls getDialogHost first and returns quietly when
 * that gives null, so a call made while the fragment is detached is dropped instead of throwing.
 */
package app.history;

import android.content.DialogInterface;

import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.PasscodeActivity2;
import app.fido.log.Logger;

import kotlin.jvm.internal.Intrinsics;

public class BaseSigningFragment extends Fragment {
    /**
     * Taken from the runtime class for each instance, so every subclass logs under its own simple
     * name rather than BaseSigningFragment.
     */
    public final String logTag = getClass().getSimpleName();

    public final PasscodeActivity2 getDialogHost() {
        // requireActivity throws IllegalStateException when the fragment is not attached, and that
        // case is logged and turned into null. A host of another activity type is not caught here
        // and fails the cast with ClassCastException.
        try {
            return (PasscodeActivity2) requireActivity();
        } catch (IllegalStateException e) {
            Logger.log(this.logTag, e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bit 8 of i forces the first listener to null and bit 32 forces the second, whatever was
     * passed. For example i = 40 (8 + 32) drops both and i = 0 keeps both.
     */
    public static void showAlert(BaseSigningFragment fragment, String title, String message, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener2, int i) {
        if ((i & 8) != 0) {
            onClickListener = null;
        }
        if ((i & 32) != 0) {
            onClickListener2 = null;
        }
        PasscodeActivity2 dialogHost = fragment.getDialogHost();
        if (dialogHost == null) {
            return;
        }
        dialogHost.showDialogInternal(title, message, null, onClickListener, null, onClickListener2, false);
    }

    /**
     * Bit 8 of i clears the listener and bit 16 clears str. Both resource IDs are unboxed and
     * resolved through the host, so a null num or num2 throws NullPointerException whenever a host
     * exists.
     */
    public static void showAlertByResources(BaseSigningFragment baseSigningFragment, Integer num, Integer num2, DialogInterface.OnClickListener onClickListener, String str, int i) {
        if ((i & 8) != 0) {
            onClickListener = null;
        }
        if ((i & 16) != 0) {
            str = null;
        }
        PasscodeActivity2 dialogHost = baseSigningFragment.getDialogHost();
        if (dialogHost == null) {
            return;
        }
        dialogHost.showDialogInternal(dialogHost.getString(num.intValue()), dialogHost.getString(num2.intValue()), (String) null, onClickListener, str, (DialogInterface.OnClickListener) null, false);
    }

    public final void showError(Exception exception, int i, Runnable runnable) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            return;
        }
        dialogHost.handleCloudError(exception, dialogHost.getString(i), runnable);
    }

    public final void showMessage(int i) {
        PasscodeActivity2 dialogHost = getDialogHost();
        if (dialogHost == null) {
            return;
        }
        // The title always comes from one fixed string resource, and only the message resource
        // changes with i.
        String string = dialogHost.getString(2131951773);
        String string2 = dialogHost.getString(i);
        dialogHost.showMessageDialog(string, string2);
    }

    public final void dispatchBackPress() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
            if (dispatcher != null) {
                dispatcher.onBackPressed();
            }
        }
    }
}
