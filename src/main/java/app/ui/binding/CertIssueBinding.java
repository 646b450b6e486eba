/*
 * Inflates a certificate-issuing form and gathers its views into one holder. The holder keeps the
 * app bar binding, the submit button, the custom keyboard, the name, password, confirmation and
 * PIN fields, and the layouts around the password and confirmation fields. inflate checks every
 * required id before building anything, so the constructor only ever receives views that were
 * found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garrador.likey.components.keyboard.CustomKeyboardView;
import com.fendetra.ccia.R;

import toolbar.AppBarBinding;

/**
 * Holds the views of one inflated layout (ccia_activity_cert_issue); root is the ConstraintLayout
 * passed to the constructor, which CertIssueActivity sets as its content.
 */
public final class CertIssueBinding {
    public final ConstraintLayout root;
    public final CustomKeyboardView keyboardView;
    public final AppBarBinding contentBinding;
    public final TextInputEditText confirmInput;
    public final TextInputEditText pinInput;
    public final TextInputEditText passwordInput;
    /**
     * The layout around the password field; inputLayout2 wraps the confirmation field.
     */
    public final TextInputLayout inputLayout1;
    public final TextInputLayout inputLayout2;
    public final TextInputEditText usernameInput;
    public final Button submitButton;

    public CertIssueBinding(ConstraintLayout constraintLayout, AppBarBinding dispatcher, Button button, 
            CustomKeyboardView keyboardView, TextInputEditText usernameInput, TextInputEditText passwordInput,
            TextInputEditText confirmInput, TextInputEditText pinInput, TextInputLayout inputLayout1, 
            TextInputLayout inputLayout2) {
        this.root = constraintLayout;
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

    /** Inflates ccia_activity_cert_issue and binds its views; a missing view throws with its name. */
    public static CertIssueBinding inflate(LayoutInflater inflater) {
        // A null parent with attachToRoot false returns the root unattached, so the caller must
        // place it.
        View root = inflater.inflate(R.layout.ccia_activity_cert_issue, null, false);
        int[] ids = {R.id.ccia_app_bar, R.id.buttonOK, R.id.cert_issue_keyboard, R.id.cert_issue_name, R.id.cert_issue_password,
                R.id.cert_issue_confirm, R.id.cert_issue_pin, R.id.cert_issue_password_layout, R.id.cert_issue_confirm_layout};
        // Ids are checked in array order, so when several views are missing the message names the
        // first one, for example the app bar before the button.
        for (int id : ids) {
            if (root.findViewById(id) == null) {
                throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
            }
        }
        // The root is cast to ConstraintLayout, so the layout's root element must be one; these
        // lookups repeat the ids checked above and cannot return null here.
        return new CertIssueBinding((ConstraintLayout) root, AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)),
                root.findViewById(R.id.buttonOK), root.findViewById(R.id.cert_issue_keyboard), root.findViewById(R.id.cert_issue_name),
                root.findViewById(R.id.cert_issue_password), root.findViewById(R.id.cert_issue_confirm), root.findViewById(R.id.cert_issue_pin),
                root.findViewById(R.id.cert_issue_password_layout), root.findViewById(R.id.cert_issue_confirm_layout));
    }
}
