/*
 * Lazy provider for PasswordChangeActivity's view model setup. Kind 0 returns the default
 * ViewModel factory, kind 1 returns the ViewModelStore, and any other kind returns the intent's
 * extras, which can be null.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.PasswordChangeActivity;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

public final class PasswordChangeSupplier extends Lambda implements Function0 {

    /**
     * Values other than 0 and 1 all return the extras.
     */
    public final int kind;

    public final PasswordChangeActivity activity;

    public PasswordChangeSupplier(PasswordChangeActivity passwordChangeActivity, int i) {
        // Arity 0 matches Function0's invoke, which takes no arguments.
        super(0);
        this.kind = i;
        this.activity = passwordChangeActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.kind;
        PasswordChangeActivity passwordChangeActivity = this.activity;
        switch (i) {
            case 0:
                return passwordChangeActivity.getDefaultViewModelProviderFactory();
            case 1:
                return passwordChangeActivity.getViewModelStore();
            default:
                // lifecycle 2.3.1 has no CreationExtras: the default arguments (the intent's extras) stand for them
                return passwordChangeActivity.getIntent().getExtras();
        }
    }
}
