package app.callback;

import com.fendetra.ccia.ui.activity.CertManageActivity;

/**
 * Lazily supplied value whose variant picks which activity getter is returned: 0, 1, or any other
 * value.
 */
public final class CertManageValueSupplier extends p4.h implements o4.a_2 {
    public final int variant;
    public final CertManageActivity activity;

    public CertManageValueSupplier(CertManageActivity certManageActivity, int i2) {
        super(0);
        this.variant = i2;
        this.activity = certManageActivity;
    }

    @Override
    public final Object d() {
        switch (this.variant) {
            case 0:
                return this.activity.h();
            case 1:
                return this.activity.e();
            default:
                return this.activity.a();
        }
    }
}
