/*
 * Supplies the same three ViewModel inputs for CertMoveActivity, but with different numbering: 0
 * returns the default factory and 1 the ViewModelStore. Callers must therefore use this class's
 * numbering and not CertManageValueSupplier's, or the factory and store end up swapped.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.CertMoveActivity;

public final class CertMoveValueSupplier extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int variant;
    public final CertMoveActivity activity;

    public CertMoveValueSupplier(CertMoveActivity certMoveActivity, int i2) {
        super(0);
        this.variant = i2;
        this.activity = certMoveActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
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
