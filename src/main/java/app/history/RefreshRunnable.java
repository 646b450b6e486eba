/*
 * Runnable that refreshes a CertificateHistoryFragment's list state, with index deciding whether
 * the adapter is notified first.
 */
package app.history;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class RefreshRunnable implements Runnable {
    public final int index;
    public final CertificateHistoryFragment owner;

    public RefreshRunnable(CertificateHistoryFragment certificateHistoryFragment, int i) {
        this.index = i;
        this.owner = certificateHistoryFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Index 0 and any value above 1 only call updateEmptyState. Index 1 first calls
        // notifyDataSetChanged so the list rebinds from the current data, then updates the empty
        // state.
        switch (this.index) {
            case 0:
                CertificateHistoryFragment certificateHistoryFragment = this.owner;
                Intrinsics.checkNotNullParameter(certificateHistoryFragment, "this$0");
                certificateHistoryFragment.updateEmptyState();
                return;
            case 1:
                CertificateHistoryFragment certificateHistoryFragment2 = this.owner;
                Intrinsics.checkNotNullParameter(certificateHistoryFragment2, "this$0");
                RecyclerView.Adapter adapter = certificateHistoryFragment2.mAdapter;
                // mAdapter is a late-initialised property, so running index 1 before it is set
                // throws UninitializedPropertyAccessException.
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("mAdapter");
                    throw null;
                }
                adapter.notifyDataSetChanged();
                certificateHistoryFragment2.updateEmptyState();
                return;
            default:
                CertificateHistoryFragment certificateHistoryFragment3 = this.owner;
                Intrinsics.checkNotNullParameter(certificateHistoryFragment3, "this$0");
                certificateHistoryFragment3.updateEmptyState();
                return;
        }
    }
}
