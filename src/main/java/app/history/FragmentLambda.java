package app.history;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Owner producer of the certificate-move fragments' view model (the `by viewModels()` owner
 * lambdas, kinds as the fragments number them): even kinds (6, 8, 12, 14) give the fragment
 * itself, odd kinds (7, 9, 13, 15) give the ViewModelStoreOwner that the wrapped producer gives.
 */
public final class FragmentLambda extends Lambda implements Function0 {
    public final int kind;
    public final Object target;

    public FragmentLambda(int kind, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        if ((this.kind & 1) != 0) {
            return (ViewModelStoreOwner) ((Function0) this.target).invoke();
        }
        return this.target;
    }
}
