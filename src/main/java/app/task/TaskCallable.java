/*
 * Callable whose kind picks the work. Kind 0 runs a TaskRunner's background body, and kind 1 wraps
 * a ConsentHolder's state in an H1_2. Any other kind checks a ClientTask's host and client
 * channel, then throws.
 */
package app.task;

import android.os.Binder;
import android.os.Process;

import com.google.android.gms.internal.measurement.H1_2;

import java.util.List;
import java.util.concurrent.Callable;

import app.measurement.ClientChannel;
import app.measurement.ClientInfo;
import app.measurement.ClientTask;
import app.measurement.ConsentHolder;
import app.measurement.MeasurementHost;

public final class TaskCallable implements Callable {

    public final Object payload;
    public final int kind;

    public TaskCallable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Keeps only the task and fixes kind at 2, so call takes the default branch.
     */
    public TaskCallable(ClientTask payload, ClientInfo message, String url) {
        this.payload = payload;
        this.kind = 2;
    }


    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                TaskRunner r = (TaskRunner) payload;
                // Set before the work starts because TaskFuture.done posts only while started is
                // false; setting it first prevents a second posted result.
                r.started.set(true);
                List result = null;
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    result = r.body.doInBackground();
                    Binder.flushPendingCommands();
                } catch (Throwable t) {
                    r.failed.set(true);
                    throw t;
                } finally {
                    // Runs on both success and failure, so a failed body posts null before the
                    // Throwable propagates.
                    r.postResult(result);
                }
                return result;
            }
            case 1: {
                return new H1_2(((ConsentHolder) payload).state);
            }
            default: {
                ClientTask c = (ClientTask) payload;
                c.host.check();
                ClientChannel s = c.host.clientChannel;
                MeasurementHost.checkComponent(s);
                s.check();
                throw new IllegalStateException("Unexpected call on client side");
            }
        }
    }
}
