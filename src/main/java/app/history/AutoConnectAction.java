package app.history;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Work for the auto-connect device list, written like RefreshRunnable (its twin for the certificate
 * history): index 1 (the list arrived, CloudActionConsumer 18) also refreshes the adapter before
 * updating the empty state; index 2 (after an error, ErrorHandlingConsumer 4) updates the empty state.
 */
public final class AutoConnectAction implements Runnable {
    public final int index;
    public final AutoConnectFragment owner;

    public AutoConnectAction(AutoConnectFragment autoConnectFragment, int i) {
        this.index = i;
        this.owner = autoConnectFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                AutoConnectFragment autoConnectFragment = this.owner;
                Intrinsics.checkNotNullParameter(autoConnectFragment, "this$0");
                autoConnectFragment.updateEmptyState();
                return;
            case 1:
                AutoConnectFragment autoConnectFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(autoConnectFragment2, "this$0");
                // The adapter must be set before this runs, otherwise an exception is thrown.
                RecyclerView.Adapter adapter = autoConnectFragment2.mAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
                // Data change is signalled first so the empty state reflects the refreshed list.
                adapter.notifyDataSetChanged();
                autoConnectFragment2.updateEmptyState();
                return;
            default:
                AutoConnectFragment autoConnectFragment3 = this.owner;
                Intrinsics.checkNotNullParameter(autoConnectFragment3, "this$0");
                autoConnectFragment3.updateEmptyState();
                return;
        }
    }
}
