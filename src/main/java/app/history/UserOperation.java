package app.history;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Work for the user history list: CloudActionConsumer 20 (default), ErrorHandlingConsumer 7, written like RefreshRunnable: index 0 (after a licence
 * error) goes back, index 1 (the list arrived) also refreshes the adapter before updating the
 * list's visibility, index 2 (after an error) updates the visibility.
 */
public final class UserOperation implements Runnable {
    public final int index;
    public final UserHistoryFragment owner;

    public UserOperation(UserHistoryFragment userHistoryFragment, int i) {
        this.index = i;
        this.owner = userHistoryFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                UserHistoryFragment userHistoryFragment = this.owner;
                Intrinsics.checkNotNullParameter(userHistoryFragment, "this$0");
                userHistoryFragment.dispatchBackPress();
                return;
            case 1:
                UserHistoryFragment userHistoryFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(userHistoryFragment2, "this$0");
                // The adapter must be set before this runs, otherwise an exception is thrown.
                RecyclerView.Adapter adapter = userHistoryFragment2.mAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
                // Data change is signalled first so the empty state reflects the refreshed list.
                adapter.notifyDataSetChanged();
                userHistoryFragment2.updateListVisibility();
                return;
            default:
                UserHistoryFragment userHistoryFragment3 = this.owner;
                Intrinsics.checkNotNullParameter(userHistoryFragment3, "this$0");
                userHistoryFragment3.updateListVisibility();
                return;
        }
    }
}
