/*
 * Binds one of two password screens, the password change form or the password-and-ID form, into a
 * single holder. inflate looks up each required view in a fixed order and throws
 * NullPointerException naming the first one that is missing. The constructor then stores every
 * view both under generic names and under screen-specific aliases, so the two screens share one
 * class. Three title views are looked up afterwards without any check.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrador.likey.R;
import com.garrador.likey.components.keyboard.CustomKeyboardView;

import app.views.CertificateCardBinding;
import toolbar.AppBarBinding;

public final class PasswordIdBinding {
    public final CustomKeyboardView keyboardView;
    public final Button actionButton;
    public final CertificateCardBinding contentBinding;
    public final AppBarBinding toolbarBinding;
    /**
     * These generic names follow the layout ids inputField1 to inputField4.
     */
    public final TextInputEditText inputField4;
    public final TextInputEditText inputField3;
    public final TextInputEditText inputField2;
    public final TextInputEditText inputField1;
    /**
     * inputLayout1 to inputLayout4 come from the layout ids input1 to input4, in that order.
     */
    public final TextInputLayout inputLayout4;
    public final TextInputLayout inputLayout3;
    public final TextInputLayout inputLayout2;
    public final TextInputLayout inputLayout1;
    public final ConstraintLayout rootLayout;
    // The same views under the names PasswordChangeActivity and PasswordIdActivity (and their
    // listeners) read: 1 current password, 2 new password or password, 4 confirmation or ID.
    public final ConstraintLayout root;
    public final AppBarBinding appBar, toolbarLayout;
    public final CertificateCardBinding cardInfo, infoBlock;
    public final CustomKeyboardView keyboard;
    public final Button changeButton;
    public final TextInputEditText currentPasswordInput, newPasswordInput, confirmPasswordInput, passwordInput, idInput;
    public final TextInputEditText editOldPw, editPw, editPwConfirm, editPassword, editIdentification;
    public final TextInputLayout oldPasswordLayout, passwordLayout, confirmLayout, idLayout;
    /**
     * Looked up without a check, so each is null when the inflated layout has no view with that
     * id.
     */
    public final TextView hintLayout, passwordTitle, idTitle;

    public PasswordIdBinding(ConstraintLayout constraintLayout, AppBarBinding toolbarBinding, CertificateCardBinding contentBinding,
                             Button actionButton, CustomKeyboardView keyboardView, TextInputEditText inputField1,
                             TextInputEditText inputField2, TextInputEditText inputField3, TextInputEditText inputField4,
                             TextInputLayout inputLayout1, TextInputLayout inputLayout2, TextInputLayout inputLayout3,
                             TextInputLayout inputLayout4) {
        this.rootLayout = constraintLayout;
        this.toolbarBinding = toolbarBinding;
        this.contentBinding = contentBinding;
        this.actionButton = actionButton;
        this.keyboardView = keyboardView;
        this.inputField1 = inputField1;
        this.inputField2 = inputField2;
        this.inputField3 = inputField3;
        this.inputField4 = inputField4;
        this.inputLayout1 = inputLayout1;
        this.inputLayout2 = inputLayout2;
        this.inputLayout3 = inputLayout3;
        this.inputLayout4 = inputLayout4;
        this.root = constraintLayout;
        // All aliases refer to the same instances, so a change made through one name shows under
        // every other name.
        this.appBar = this.toolbarLayout = toolbarBinding;
        this.cardInfo = this.infoBlock = contentBinding;
        this.keyboard = keyboardView;
        this.changeButton = actionButton;
        // inputField3 and inputLayout3 get no alias; only the generic names expose them.
        this.currentPasswordInput = this.editOldPw = inputField1;
        this.newPasswordInput = this.passwordInput = this.editPw = this.editPassword = inputField2;
        this.confirmPasswordInput = this.idInput = this.editPwConfirm = this.editIdentification = inputField4;
        this.oldPasswordLayout = inputLayout1;
        this.passwordLayout = inputLayout2;
        this.confirmLayout = this.idLayout = inputLayout4;
        this.hintLayout = constraintLayout.findViewById(R.id.hintLayout);
        this.passwordTitle = constraintLayout.findViewById(R.id.passwordTitle);
        this.idTitle = constraintLayout.findViewById(R.id.idTitle);
    }

    public static PasswordIdBinding inflate(LayoutInflater inflater) {
        // This form uses a fixed layout resource, given as a number, and the confirm_btn button
        // id; callers that need another layout or button use the three-argument form.
        return inflate(inflater, 2131492906, R.id.confirm_btn);
    }

    /** The same views in the layout of PasswordChangeActivity or PasswordIdActivity, whose button has its own id. */
    public static PasswordIdBinding inflate(LayoutInflater inflater, int layout, int buttonId) {
        // Inflated without a parent and left unattached, so the caller installs the returned root.
        View root = inflater.inflate(layout, null, false);
        // id always holds the id of the last lookup, so at the first null result the throw at the
        // end names exactly that view.
        int id = R.id.idBack;
        // The back image only has to exist; it is not stored in the binding.
        ImageView imageView = (ImageView) root.findViewById(R.id.idBack);
        if (imageView != null) {
            id = R.id.bodyToolbarBinding;
            View bodyToolbar = root.findViewById(id);
            if (bodyToolbar != null) {
                // The found toolbar view is passed to AppBarBinding.bind, and the result becomes
                // both toolbarBinding and its aliases.
                AppBarBinding toolbarBinding = AppBarBinding.bind(bodyToolbar);
                id = R.id.dispatcherView;
                View dispatcherView = root.findViewById(id);
                if (dispatcherView != null) {
                    CertificateCardBinding dispatcher = CertificateCardBinding.bind(dispatcherView);
                    id = buttonId;
                    // The button id comes from the caller, so each layout can give its button its
                    // own id while every other lookup stays shared.
                    Button errorButton = (Button) root.findViewById(id);
                    if (errorButton != null) {
                        id = R.id.keyboardView;
                        CustomKeyboardView keyboardView = (CustomKeyboardView) root.findViewById(id);
                        if (keyboardView != null) {
                            id = R.id.inputField1;
                            TextInputEditText inputField1 = (TextInputEditText) root.findViewById(id);
                            if (inputField1 != null) {
                                id = R.id.inputField2;
                                TextInputEditText inputField2 = (TextInputEditText) root.findViewById(id);
                                if (inputField2 != null) {
                                    id = R.id.inputField3;
                                    TextInputEditText inputField3 = (TextInputEditText) root.findViewById(id);
                                    if (inputField3 != null) {
                                        id = R.id.inputField4;
                                        TextInputEditText inputField4 = (TextInputEditText) root.findViewById(id);
                                        if (inputField4 != null) {
                                            id = R.id.input1;
                                            TextInputLayout input1 = (TextInputLayout) root.findViewById(id);
                                            if (input1 != null) {
                                                id = R.id.input2;
                                                TextInputLayout input2 = (TextInputLayout) root.findViewById(id);
                                                if (input2 != null) {
                                                    id = R.id.input3;
                                                    TextInputLayout input3 = (TextInputLayout) root.findViewById(id);
                                                    if (input3 != null) {
                                                        id = R.id.input4;
                                                        TextInputLayout input4 = (TextInputLayout) root.findViewById(id);
                                                        if (input4 != null) {
                                                            id = R.id.inputForm;
                                                            // The form's ScrollView is also only checked for
                                                            // presence and is not stored.
                                                            ScrollView formScroll = (ScrollView) root.findViewById(id);
                                                            if (formScroll != null) {
                                                                // Reached only when all fourteen lookups succeed;
                                                                // the root is cast to ConstraintLayout here.
                                                                return new PasswordIdBinding((ConstraintLayout) root, toolbarBinding, dispatcher, errorButton, 
                                                                    keyboardView, inputField1, inputField2, inputField3, inputField4, 
                                                                    input1, input2, input3, input4);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if inputField2 is absent, id was set to R.id.inputField2 just before that
        // lookup, so its resource name appears in the message.
        String resName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resName));
    }
}
