package app.common;

import androidx.fragment.app.FragmentActivity;

import app.history.PhoneAuthFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * Work PhoneAuthFragment posts 500 ms after asking the mobile proof to fall back (kind 23): the
 * fallback starts the PC proof, which the client hands to the delegate as a new transaction (and a
 * new PhoneAuthActivity), so this screen closes.
 */
public final class PhoneAuthAction implements Runnable {
    public final int kind;
    public final Object target;

    public PhoneAuthAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PhoneAuthFragment fragment = (PhoneAuthFragment) this.target;
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
