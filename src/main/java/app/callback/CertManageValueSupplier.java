/*
 * Supplies one of three values from CertManageActivity on demand, chosen by the variant: 0 gives
 * the ViewModelStore, 1 the default ViewModel factory, and anything else the launching intent's
 * extras. Together these are the inputs for obtaining a ViewModel scoped to the activity.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.CertManageActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CertManageValueSupplier extends Lambda implements Function0 {
    public final int variant;
    public final CertManageActivity activity;

    public CertManageValueSupplier(CertManageActivity certManageActivity, int i2) {
        super(0);
        this.variant = i2;
        this.activity = certManageActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return this.activity.getViewModelStore();
            case 1:
                return this.activity.getDefaultViewModelProviderFactory();
            default:
                return this.activity.getIntent().getExtras();
        }
    }
}
