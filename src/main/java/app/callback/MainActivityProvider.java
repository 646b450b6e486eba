package app.callback;

import com.fendetra.ccia.ui.activity.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view model store or factory, chosen by {@link #type} (creation extras
 * need lifecycle 2.5; the class path has 2.3.1).
 */
public final class MainActivityProvider extends Lambda implements Function0 {
    public final int type;
    public final MainActivity activity;

    public MainActivityProvider(MainActivity mainActivity, int i) {
        super(0);
        this.type = i;
        this.activity = mainActivity;
    }

    /**
     * 0 returns the store, and any other value the factory.
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelProviderFactory();
        }
    }
}
