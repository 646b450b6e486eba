package app.callback;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view model store, factory or creation extras, chosen by {@link #type}.
 */
public final class CloudCertListProvider extends Lambda implements Function0 {
    public final int type;
    public final CloudCertListActivity activity;

    public CloudCertListProvider(CloudCertListActivity cloudCertListActivity, int i) {
        super(0);
        this.type = i;
        this.activity = cloudCertListActivity;
    }

    /**
     * 0 returns the store, 1 the factory, and any other value the creation extras.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return this.activity.getViewModelStore();
            case 1:
                return this.activity.getDefaultViewModelProviderFactory();
            default:
                // lifecycle 2.3.1 has no CreationExtras: the default arguments (the intent's extras) stand for them
                return this.activity.getIntent().getExtras();
        }
    }
}
