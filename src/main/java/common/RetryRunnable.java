package common;

import com.fendetra.ccia.ui.activity.MsgRelayActivity;

import app.auth.RequestState;
import app.fido.log.Logger;

/**
 * Runnables that the screens post, by kind. Written from its caller: kind 18 is MsgRelayActivity's poll (CMD 1009,
 * final secret share) for the transaction, one second after the handshake or a "wait" (300) answer; the server's
 * answer goes to the activity's handler.
 */
public final class RetryRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public RetryRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        MsgRelayActivity activity = (MsgRelayActivity) this.target;
        activity.resultCode = 1009;
        RequestState vm = activity.getViewModel();
        try {
            vm.account.reqFinalSecretShare(vm.email, vm.token, vm.config, activity.handler);
        } catch (Exception e) {
            Logger.log(activity.logTag, e.toString());
        }
    }
}
