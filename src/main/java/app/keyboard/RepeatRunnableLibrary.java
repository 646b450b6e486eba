package app.keyboard;

import consent.Callback;
import consent.ServiceCallback;
import consent.ConsentManager;
import consent.TimerTask;

/**
 * The library kinds that the decompiler merged into RepeatRunnable (a consent library's timer tick
 * and rescheduling, kinds 1 and above); nothing of the app constructs them. Out of the build.
 */
public final class RepeatRunnableLibrary implements Runnable {
    public final Object target;
    public long delayMillis;
    public final int kind;

    public RepeatRunnableLibrary(Callback callback, long delayMillis, int kind) {
        this.kind = kind;
        this.delayMillis = delayMillis;
        this.target = callback;
    }

    @Override
    public void run() {
        Object target = this.target;
        long delay = this.delayMillis;
        switch (kind) {
            case 1:
                ((TimerTask) target).tick(delay);
                return;
            default:
                // Any kind other than 0 or 1 assumes the target is a ServiceCallback whose owner
                // is a ConsentManager; another type throws ClassCastException.
                ServiceCallback serviceCallback = (ServiceCallback) target;
                ConsentManager consentManager = (ConsentManager) serviceCallback.owner;
                TimerTask timerTask = consentManager.timer;
                ConsentManager.requireTimer(timerTask);
                timerTask.schedule(delay);
                // Pending is cleared only after schedule returns, so an exception from
                // requireTimer or schedule leaves it set.
                serviceCallback.pending = null;
        }
    }
}
