package app.ui.binding;

import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrador.likey.components.keyboard.CustomKeyboardView;

import toolbar.AppBarBinding;

/**
 * Holds the views of one inflated layout. The ConstraintLayout passed to the constructor is not
 * stored, so a caller that needs the root must keep its own reference.
 */
public final class CertIssueBinding {
    public final CustomKeyboardView keyboardView;
    public final AppBarBinding contentBinding;
    public final TextInputEditText confirmInput;
    public final TextInputEditText pinInput;
    public final TextInputEditText passwordInput;
    public final TextInputLayout inputLayout1;
    public final TextInputLayout inputLayout2;
    public final TextInputEditText usernameInput;
    public final Button submitButton;

    public CertIssueBinding(ConstraintLayout constraintLayout, AppBarBinding dispatcher, Button button, 
            CustomKeyboardView keyboardView, TextInputEditText usernameInput, TextInputEditText passwordInput,
            TextInputEditText confirmInput, TextInputEditText pinInput, TextInputLayout inputLayout1, 
            TextInputLayout inputLayout2) {
        this.contentBinding = dispatcher;
        this.submitButton = button;
        this.keyboardView = keyboardView;
        this.usernameInput = usernameInput;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.pinInput = pinInput;
        this.inputLayout1 = inputLayout1;
        this.inputLayout2 = inputLayout2;
    }
}
