/*
 * Returns, on each invoke, one value from the bound certificate-list activity for view-model
 * setup. The kind passed at construction picks it: 0 gives the default view-model factory, 1 gives
 * the view-model store, and any other kind gives the intent's extras bundle.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.CertListActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CertListLambda extends Lambda implements Function0 {
    public final int kind;
    public final CertListActivity activity;

    public CertListLambda(CertListActivity certListActivity, int kind) {
        // super(0) declares an arity of zero, which matches the no-argument invoke of Function0.
        super(0);
        this.kind = kind;
        this.activity = certListActivity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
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
