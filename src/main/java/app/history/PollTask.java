package app.history;

import androidx.fragment.app.FragmentActivity;

import com.seltavel.cloud.PhoneNumberProofTransaction;

import java.util.TimerTask;

/**
 * PhoneAuthCodeFragment's status poll (every 500 ms, on the Timer's thread): shows the PC proof
 * transaction's state on the UI thread, while the fragment still has its view.
 */
public final class PollTask extends TimerTask {
    public final PhoneAuthCodeFragment fragment;

    public PollTask(PhoneAuthCodeFragment fragment) {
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
            if (transaction != null && fragment.getView() != null) {
                fragment.updateStatus(transaction.getStatus());
            }
        });
    }
}
