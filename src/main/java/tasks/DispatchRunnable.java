package tasks;

import com.seltavel.cloud.SocketRequest;

/** Runnable lambda group; kind 17 runs a SocketRequest on the request executor. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default:
                SocketRequest.execute((SocketRequest) this.target);
                return;
        }
    }
}
