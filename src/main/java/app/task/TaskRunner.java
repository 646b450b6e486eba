/*
 * Wraps a TaskBody in a TaskCallable and a TaskFuture for execution on a shared pool, and delivers
 * results to the main thread through one lazily created handler.
 */
package app.task;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.measurement.H_2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ossLicenses.TaskBody;

public final class TaskRunner implements Runnable {

    public static final ThreadPoolExecutor executor;
    public static H_2 uiHandler;

    public final TaskBody body;
    public final TaskFuture task;
    public final AtomicBoolean failed;
    public final AtomicBoolean started;
    public final TaskCallable callable;
    public final CountDownLatch doneSignal;
    public volatile int status;

    static {
        TaskThreadFactory f = new TaskThreadFactory(0);
        LinkedBlockingQueue taskQueue = new LinkedBlockingQueue(10);
        // Five core threads take work first, then up to ten tasks queue. Only when the queue is
        // full do extra threads start, up to 128; after that the default policy rejects tasks with
        // RejectedExecutionException. Idle extra threads exit after one second.
        executor =
                new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, taskQueue, f);
    }

    public TaskRunner(TaskBody body) {
        this.body = body;
        this.status = 1;
        this.failed = new AtomicBoolean();
        this.started = new AtomicBoolean();
        this.callable = new TaskCallable(0, this);
        this.task = new TaskFuture(this, callable);
        this.doneSignal = new CountDownLatch(1);
    }

    public final void postResult(Object result) {
        Handler handler;
        synchronized (TaskRunner.class) {
            // Created on the first post under the class lock, so all runners share one handler on
            // the main looper.
            if (uiHandler == null) {
                uiHandler = new H_2(Looper.getMainLooper(), 5, false);
            }
            handler = uiHandler;
        }
        handler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
    }

    @Override
    public final void run() {
        body.execute();
    }
}
