/*
 * Click handler for PasswordIdActivity's input fields that binds the tapped field to the
 * activity's Likey instance. Kind 0 binds the password field; any other kind binds the
 * identification field. Both binding and likey must be assigned before a click arrives, or an
 * UninitializedPropertyAccessException is thrown.
 */
package app.callback;

import android.view.View;

import com.fendetra.ccia.ui.activity.PasswordIdActivity;
import com.google.android.material.textfield.TextInputEditText;

import app.ui.binding.PasswordIdBinding;

import kotlin.jvm.internal.Intrinsics;

import keypad.Likey;

public final class PasswordIdFieldClickListener implements View.OnClickListener {

    public final int kind;

    public final PasswordIdActivity activity;

    public PasswordIdFieldClickListener(PasswordIdActivity passwordIdActivity, int i) {
        this.kind = i;
        this.activity = passwordIdActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int i = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                PasswordIdBinding binding = this.activity.binding;
                // binding is checked first, so a click before it is assigned throws before likey
                // is read.
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                TextInputEditText textInputEditText = binding.editPassword;
                Likey likey = this.activity.likey;
                // A missing likey throws with the property named "mLikey", although the field read
                // here is likey.
                if (likey != null) {
                    likey.bind(textInputEditText);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                    throw null;
                }
            default:
                int i2 = PasswordIdActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                PasswordIdBinding binding2 = this.activity.binding;
                if (binding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                // This field and the password field both go through the same Likey instance, so
                // the two fields share one keypad binding path.
                TextInputEditText textInputEditText2 = binding2.editIdentification;
                Likey likey2 = this.activity.likey;
                if (likey2 != null) {
                    likey2.bind(textInputEditText2);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("mLikey");
                    throw null;
                }
        }
    }
}
