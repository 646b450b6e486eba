/*
 * Supplies, by selector, one of three values from the password screen: 0 gives its default
 * view-model factory, 1 its view-model store, and any other value its intent extras, which can be
 * null.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.PasswordActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PasswordLazyValue extends Lambda implements Function0 {
    public final int selector;
    public final PasswordActivity activity;

    public PasswordLazyValue(PasswordActivity passwordActivity, int selector) {
        // Arity 0, matching invoke, which takes no arguments.
        super(0);
        this.selector = selector;
        this.activity = passwordActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                // lifecycle 2.3.1 has no CreationExtras: the default arguments (the intent's extras) stand for them
                return this.activity.getIntent().getExtras();
        }
    }
}
