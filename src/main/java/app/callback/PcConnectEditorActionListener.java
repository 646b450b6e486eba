/*
 * Turns the soft keyboard's Done action into a button click. Kind 0 expects a PcConnectActivity
 * owner; any other kind expects an AuthCodeFragment. Each clicks the button held by the owner's
 * binding. Other action ids return false so default handling continues, and an owner of the wrong
 * type makes the cast throw ClassCastException.
 */
package app.callback;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.fendetra.ccia.ui.activity.PcConnectActivity;

import app.binding.ActivityBinding;

import app.history.AuthCodeFragment;

import kotlin.jvm.internal.Intrinsics;

public final class PcConnectEditorActionListener implements TextView.OnEditorActionListener {

    public final int kind;

    public final Object owner;

    public PcConnectEditorActionListener(int i, Object obj) {
        this.kind = i;
        this.owner = obj;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                int i2 = PcConnectActivity.DEFAULT_FLAGS;
                PcConnectActivity pcConnectActivity = (PcConnectActivity) this.owner;
                Intrinsics.checkNotNullParameter(pcConnectActivity, "this$0");
                // 6 is EditorInfo.IME_ACTION_DONE.
                if (i != 6) {
                    return false;
                }
                // This ActivityBinding is a different class from the imported one used in the
                // fragment branch; only its button field is read.
                app.messaging.token.ActivityBinding activityBinding = pcConnectActivity.binding;
                if (activityBinding != null) {
                    ((Button) activityBinding.button).performClick();
                    return true;
                }
                // binding is late-initialized, so an action before it is assigned throws instead
                // of returning false.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            default:
                AuthCodeFragment authCodeFragment = (AuthCodeFragment) this.owner;
                Intrinsics.checkNotNullParameter(authCodeFragment, "this$0");
                if (i != 6) {
                    return false;
                }
                ActivityBinding binding = authCodeFragment.binding;
                // The fragment's binding uses a plain non-null check, so an action while it is
                // null throws NullPointerException.
                Intrinsics.checkNotNull(binding);
                ((Button) binding.button).performClick();
                return true;
        }
    }
}
