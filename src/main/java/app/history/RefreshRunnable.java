package app.history;

import p4.g_2;
import y0.w_2;

/**
 * Posted work for the history list; index 1 also refreshes the adapter before updating the empty
 * state.
 */
public final class RefreshRunnable implements Runnable {
    public final int index;
    public final CertificateHistoryFragment owner;

    public RefreshRunnable(CertificateHistoryFragment certificateHistoryFragment, int i) {
        this.index = i;
        this.owner = certificateHistoryFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.index) {
            case 0:
                CertificateHistoryFragment certificateHistoryFragment = this.owner;
                g_2.f(certificateHistoryFragment, "this$0");
                certificateHistoryFragment.updateEmptyState();
                return;
            case 1:
                CertificateHistoryFragment certificateHistoryFragment2 = this.owner;
                g_2.f(certificateHistoryFragment2, "this$0");
                // The adapter must be set before this runs, otherwise an exception is thrown.
                w_2 adapter = certificateHistoryFragment2.mAdapter;
                if (adapter == null) {
                    g_2.k("mAdapter");
                    throw null;
                }
                // Data change is signalled first so the empty state reflects the refreshed list.
                adapter.d();
                certificateHistoryFragment2.updateEmptyState();
                return;
            default:
                CertificateHistoryFragment certificateHistoryFragment3 = this.owner;
                g_2.f(certificateHistoryFragment3, "this$0");
                certificateHistoryFragment3.updateEmptyState();
                return;
        }
    }
}
