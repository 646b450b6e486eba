package app.callback;

import com.fendetra.ccia.ui.activity.MsgRelayActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the activity's view model store, factory or creation extras, chosen by {@link #type}.
 */
public final class MsgRelayActivityProvider extends Lambda implements Function0 {
    public final int type;
    public final MsgRelayActivity activity;

    public MsgRelayActivityProvider(MsgRelayActivity msgRelayActivity, int i) {
        super(0);
        this.type = i;
        this.activity = msgRelayActivity;
    }

    /**
     * 0 returns the factory, 1 the store, and any other value the creation extras (MsgRelayActivity passes 1 as the
     * store producer and 0 as the factory producer, as PcConnectActivity does with its CertListProvider).
     */
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                // The served lifecycle (2.3.1) has no creation extras: its ViewModelLazy asks only for the store and
                // the factory.
                return null;
        }
    }
}
