package app.history;

import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Store producer of the certificate-move fragments' view model (kinds 4, 6, 10 as the fragments
 * number them): the ViewModelStore of the owner that the lazy owner gives.
 */
public final class ViewModelFactoryLookup extends Lambda implements Function0 {
    public final int kind;
    public final Lazy ownerLazy;

    public ViewModelFactoryLookup(int kind, Lazy ownerLazy) {
        super(0);
        this.kind = kind;
        this.ownerLazy = ownerLazy;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return ((ViewModelStoreOwner) this.ownerLazy.getValue()).getViewModelStore();
    }
}
