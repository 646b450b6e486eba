package app.callback;

import com.fendetra.ccia.ui.activity.CertMoveActivity;

/**
 * Lazily supplied value for CertMoveActivity; variant 0, 1, or any other value selects which
 * activity getter is returned.
 */
public final class CertMoveValueSupplier extends p4.h implements o4.a_2 {
    public final int variant;
    public final CertMoveActivity activity;

    public CertMoveValueSupplier(CertMoveActivity certMoveActivity, int i2) {
        super(0);
        this.variant = i2;
        this.activity = certMoveActivity;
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
