/*
 * FutureTask bound to a TaskRunner, whose done hook reports outcomes the callable never reported
 * itself. It posts a result only while the runner's started flag is still false, as when the task
 * was cancelled before running.
 */
package app.task;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class TaskFuture extends FutureTask {

    public final TaskRunner owner;

    public TaskFuture(TaskRunner owner, TaskCallable tasup) {
        super(tasup);
        this.owner = owner;
    }

    @Override
    public final void done() {
        TaskRunner r = owner;
        try {
            Object res;
            try {
                res = this.get();
                if (!r.started.get()) {
                    r.postResult(res);
                }
            } catch (InterruptedException e) {
                Log.w("AsyncTask", e);
            }
        } catch (ExecutionException error) {
            throw new RuntimeException("An error occurred while executing doInBackground()",
                    error.getCause());
        } catch (CancellationException ex) {
            if (!r.started.get()) {
                r.postResult(null);
            }
        } catch (Throwable t) {
            throw new RuntimeException("An error occurred while executing "
                    + "doInBackground()", t);
        }

    }

}
