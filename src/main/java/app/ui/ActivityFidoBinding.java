package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.ui.binding.PasswordIdBinding;
import app.fido.util.AppUtils;

import com.fendetra.ccia.ui.activity.CustomerActivity;
import com.fendetra.ccia.ui.activity.PasswordChangeActivity;

import app.list.ItemClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityFidoBinding implements ItemClickListener {

    /**
     * Set only by the constructor; nothing in this class reads it, so behaviour depends solely on
     * which method is called and on the type held in value.
     */
    public final int kind;

    /**
     * Cast without a check in each method: onItemClick needs a CustomerActivity and moveFocusNext
     * needs a PasswordChangeActivity, so a different type fails there with ClassCastException.
     */
    public Object value;

    public ActivityFidoBinding(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Rejects a null view before value is cast, even though the view is never used afterwards.
        Intrinsics.checkNotNullParameter(view, "view");
        CustomerActivity customerActivity = (CustomerActivity) this.value;
        // Positions map to actions: 0 opens a fixed web page, 1 opens the dialer, 2 starts a
        // consultation email, 3 starts a partnership-inquiry email, and any other position does
        // nothing.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position == 3) {
                        // The recipient address comes from a string resource and the subject line
                        // is fixed text the user is expected to overwrite.
                        String string = customerActivity.getString(2131951806);
                        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                        AppUtils.sendEmail(customerActivity, string, "[업무제휴 및 구축문의] 제목입력");
                        return;
                    }
                    return;
                }
                String string2 = customerActivity.getString(2131951802);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                AppUtils.sendEmail(customerActivity, string2, "[상담] 제목입력");
                return;
            }
            String string3 = customerActivity.getString(2131951800);
            Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
            // The number resource gets the tel scheme prefixed, so a resource value of 0212345678
            // becomes tel:0212345678 for Uri.parse.
            String telUri = "tel:".concat(string3);
            // ACTION_DIAL only pre-fills the dialer and leaves placing the call to the user.
            Intent intent = new Intent("android.intent.action.DIAL");
            intent.setData(Uri.parse(telUri));
            AppUtils.startActivitySafely(customerActivity, intent);
            return;
        }
        AppUtils.openUrl(customerActivity, "http://www.vendor.example");
    }

    // The keypad's special-button callback (the keypad is out of the build, so no interface).
    public final void moveFocusNext(View view, int button) {
        // Moves focus one step along current password, new password, confirm password, and submits
        // from the last field; each call advances at most one step because every branch returns.
        Intrinsics.checkNotNullParameter(view, "view");
        // Button 0 always raises NullPointerException; only button 1 does anything, and every
        // other value returns without effect.
        if (button == 0) throw new NullPointerException("specialButton");
        if (button == 1) {
            PasswordChangeActivity passwordChangeActivity = (PasswordChangeActivity) this.value;
            // The binding is a late-initialised property, so each read is checked again and an
            // unset binding raises UninitializedPropertyAccessException instead of a plain
            // NullPointerException.
            PasswordIdBinding passwordIdBinding = passwordChangeActivity.binding;
            if (passwordIdBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            if (passwordIdBinding.currentPasswordInput.hasFocus()) {
                PasswordIdBinding passwordIdBinding2 = passwordChangeActivity.binding;
                if (passwordIdBinding2 != null) {
                    passwordIdBinding2.newPasswordInput.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            PasswordIdBinding passwordIdBinding3 = passwordChangeActivity.binding;
            if (passwordIdBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            if (passwordIdBinding3.newPasswordInput.hasFocus()) {
                PasswordIdBinding passwordIdBinding4 = passwordChangeActivity.binding;
                if (passwordIdBinding4 != null) {
                    passwordIdBinding4.confirmPasswordInput.requestFocus();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
            PasswordIdBinding passwordIdBinding5 = passwordChangeActivity.binding;
            if (passwordIdBinding5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // If none of the three fields has focus, the call falls through and does nothing.
            if (passwordIdBinding5.confirmPasswordInput.hasFocus()) {
                PasswordIdBinding passwordIdBinding6 = passwordChangeActivity.binding;
                if (passwordIdBinding6 != null) {
                    // performClick runs the change button's click listener as if the user had
                    // tapped it.
                    passwordIdBinding6.changeButton.performClick();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
            }
        }
    }
}
