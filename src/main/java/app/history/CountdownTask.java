package app.history;

import androidx.fragment.app.FragmentActivity;

import com.seltavel.cloud.PhoneNumberProofTransaction;

import java.util.TimerTask;

/**
 * PhoneAuthFragment's countdown tick (every 500 ms, on the Timer's thread): shows the mobile proof
 * transaction's state on the UI thread, while the fragment still has its view.
 */
public final class CountdownTask extends TimerTask {
    public final PhoneAuthFragment fragment;

    public CountdownTask(PhoneAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.util.TimerTask
    public final void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            PhoneNumberProofTransaction transaction = fragment.getTransaction();
            if (transaction != null && fragment.getBinding() != null) {
                fragment.updateStatusView(transaction.getStatus());
            }
        });
    }
}
