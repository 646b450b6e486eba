package app.history;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Work for the connect history (dates) list: CloudActionConsumer 17, ErrorHandlingConsumer 6, written like RefreshRunnable: index 0 (after a licence
 * error) goes back, index 1 (the list arrived) also refreshes the adapter before updating the
 * list's visibility, index 2 (after an error) updates the visibility.
 */
public final class ConnectOperation implements Runnable {
    public final int index;
    public final ConnectHistoryFragment owner;

    public ConnectOperation(ConnectHistoryFragment connectHistoryFragment, int i) {
        this.index = i;
        this.owner = connectHistoryFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                ConnectHistoryFragment connectHistoryFragment = this.owner;
                Intrinsics.checkNotNullParameter(connectHistoryFragment, "this$0");
                connectHistoryFragment.dispatchBackPress();
                return;
            case 1:
                ConnectHistoryFragment connectHistoryFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(connectHistoryFragment2, "this$0");
                // The adapter must be set before this runs, otherwise an exception is thrown.
                RecyclerView.Adapter adapter = connectHistoryFragment2.mAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
                // Data change is signalled first so the empty state reflects the refreshed list.
                adapter.notifyDataSetChanged();
                connectHistoryFragment2.updateListVisibility();
                return;
            default:
                ConnectHistoryFragment connectHistoryFragment3 = this.owner;
                Intrinsics.checkNotNullParameter(connectHistoryFragment3, "this$0");
                connectHistoryFragment3.updateListVisibility();
                return;
        }
    }
}
