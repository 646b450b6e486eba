package app.transport;

import app.messaging.token.ActivityBinding;
import app.messaging.token.ToolbarHolder;
import app.messaging.token.IntentHandler;
import app.messaging.token.TaskHolder;
import app.messaging.token.PredicateFactory;
import app.messaging.token.DroppedEventsCallback;
import app.messaging.token.TaskResultHolder;

import binding.Dispatcher;

import upload.EventScheduler;
import upload.MetricsUploader;

import callbacks.Callback;

import compat.ContentBuilder;
import compat.ContentPayload;
import compat.InsetsCompat;
import compat.InsetsListener;
import compat.LegacyContentBuilder;
import compat.ViewSupport;

import input.InputContentImpl;

import common.Checks;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.S_2;

import com.fendetra.ccia.model.data.ResponseResult;
import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.KFidoActivity;
import com.fendetra.ccia.ui.activity.MainActivity;
import com.fendetra.ccia.ui.activity.MsgRelayActivity;
import com.fendetra.ccia.ui.activity.PcConnectActivity;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;
import com.google.android.gms.internal.measurement.D1_2;
import com.google.android.gms.internal.measurement.Z1_2;
import com.google.android.gms.internal.measurement.x1_2;
import com.seltavel.cloud.CloudActionConsumer;

import app.callback.PasscodeActivity2;
import base.CertResultCallback;
import base.CloseAction;
import base.DialogAction;
import base.RelayHandler;

import viewmodel.AuthViewModel;
import viewmodel.RelayRequestTask;
import viewmodel.RelayViewModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import widget.ContentEditText;

import runtime.IntHolder;
import kotlin.jvm.internal.Intrinsics;
import runtime.ObjectHolder;

import tasks.CompletionListener;
import tasks.TaskContinuation;
import tasks.TaskExecutionException;
import tasks.TaskFactory;
import tasks.TaskImpl;

import coroutines.DispatcherHolder;
import coroutines.Launcher;

import scheduling.DefaultScheduler;

import text.StringUtils;

import scopes.LaunchScope;

import com.google.gson.Gson;

import errors.ErrorDecoder;

import app.fido.log.Logger;

import cert.CertInfo;
import cert.CertStore;

import config.Defaults;

import model.CertOperation;

import sync.GuardedSection;

import result.ActivityResultData;
import result.ResultCallback;

import components.ComponentFactory;

import inject.Container;

import persistence.EventStore;

import metrics.ClientMetrics;
import metrics.DropReason;

import model.EventContext;

import identity.IdentityResponse;
import identity.IdentityToken;

import encoding.EncodingException;

import jsonencoding.EncoderConfig;
import jsonencoding.JsonEncoderContext;

import protocol.BatchedRequest;
import protocol.LogResponse;

import graphics.InsetValues;

/**
 * The library kinds that the decompiler merged into ViewCallback (Firebase datatransport's event
 * store, uploader and CCT backend, Firebase IID's token task, InputConnectionCompat's content
 * commit), kept apart from the app's kinds. Nothing in the app constructs these kinds; it stays out
 * of the build, as its libraries are not served here.
 */
public final class ViewCallbackLibrary implements TaskContinuation, CompletionListener, TaskFactory, GuardedSection, InsetsListener, ResultCallback, ComponentFactory, Callback {

    /**
     * Kind picks the branch in each multi-purpose method, and target is cast to the type that
     * branch expects. The two must always be chosen together.
     */
    public final int kind;
    public final Object target;

    public ViewCallbackLibrary(int type, Object target) {
        this.kind = type;
        this.target = target;
    }

    @Override
    public Object provideTarget(Container binding) {
        return target;
    }

    @Override
    public Object runTask() {
        Object targetValue = target;

        // Kind 6 reads dropped-event metrics, 7 purges old events, and 8 clears metrics after
        // upload. Any other kind reschedules events. Target must have the type its branch casts
        // to, or a ClassCastException is thrown.
        switch (kind) {
            case 6: {
                EventStore eventStore = (EventStore) targetValue;
                eventStore.getClass();
                int metricsFlags = ClientMetrics.FLAGS;
                ActivityBinding summary = new ActivityBinding();
                summary.first = null;
                summary.items = new ArrayList();
                summary.second = null;
                summary.text = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = eventStore.getDatabase();
                // The dropped-event rows are read inside one transaction.
                database.beginTransaction();
                ClientMetrics result;

                try {
                    result = (ClientMetrics) EventStore.withCursor(
                            database.rawQuery(
                                    "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                                    new String[0]),
                            new DroppedEventsCallback(eventStore, map, summary, 6));
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return result;
            }
            case 7: {
                EventStore lifecycle = (EventStore) targetValue;

                // The cutoff is now minus cleanupAge. For example, now 1000000 ms and cleanupAge
                // 600000 ms gives 400000, so events stamped before 400000 ms are removed.
                long eventAge = lifecycle.clock.getTime() - lifecycle.config.cleanupAge;
                long timestamp = eventAge;

                SQLiteDatabase database = lifecycle.getDatabase();
                database.beginTransaction();

                try {
                    String[] whereArgs = new String[]{String.valueOf(timestamp)};

                    // Counting happens before the delete and inside the same transaction, so the
                    // recorded drop counts match the rows deleted below. One MESSAGE_TOO_OLD
                    // record is written per transport name.
                    Cursor cursor = database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            whereArgs);

                    try {
                        while (cursor.moveToNext()) {
                            int totalCount = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            lifecycle.recordDroppedEvent(
                                    totalCount,
                                    DropReason.MESSAGE_TOO_OLD,
                                    transportName);
                        }
                    } finally {
                        cursor.close();
                    }

                    // This reuses the same bound cutoff as the count query, so both statements use
                    // one boundary. The number of deleted rows is the task result.
                    int deletedRows = database.delete(
                            "events",
                            "timestamp_ms < ?",
                            whereArgs);

                    database.setTransactionSuccessful();
                    return deletedRows;
                } finally {
                    database.endTransaction();
                }
            }
            case 8: {
                MetricsUploader metricsTask = (MetricsUploader) targetValue;
                EventStore store = (EventStore) metricsTask.eventStore;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();

                try {
                    // Remove all dropped-event records
                    database.compileStatement("DELETE FROM log_event_dropped")
                            .execute();

                    // The UPDATE has no WHERE clause, so every row of global_log_event_state gets
                    // the same timestamp.
                    long nowMs = store.clock.getTime();
                    String sql = "UPDATE global_log_event_state SET "
                            + "last_metrics_upload_ms=" + nowMs;

                    database.compileStatement(sql).execute();

                    // Clearing the dropped records and stamping the upload time commit together.
                    // An exception skips setTransactionSuccessful, and endTransaction then rolls
                    // back both.
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                EventScheduler exiryTask = (EventScheduler) targetValue;
                Iterable<EventContext> expiredEvents = (Iterable<EventContext>) ((EventStore) exiryTask.eventStore)
                        .runQuery(new PredicateFactory(13));

                // Every event returned by the query is handed back to the scheduler, one call
                // each. An empty result schedules nothing.
                for (EventContext expiredEvent : expiredEvents) {
                    exiryTask.scheduler.schedule(expiredEvent, 1, false);
                }

                return null;
            }
        }
    }

    @Override
    public TaskImpl createTask(Object taskData) {
        IdentityResponse inputData = (IdentityResponse) taskData;
        IdentityToken taskContainer = (IdentityToken) target;
        return D1_2.o(taskContainer);
    }

    public BackendResponse sendRequest(Object requestData) throws IOException {
        BackendRequest backendRequest = (BackendRequest) requestData;
        BackendConfig backendConfig = (BackendConfig) this.target;
        URL requestUrl = backendRequest.url;
        Object logTag = Z1_2.j("CctTransportBackend");

        if (Log.isLoggable((String) logTag, 4)) {
            Log.i((String) logTag, String.format("Making request to: %s", requestUrl));
        }

        HttpURLConnection connection =
                (HttpURLConnection) backendRequest.url.openConnection();

        // The connect timeout is fixed at 30000 ms (30 s). The read timeout comes from the backend
        // config.
        connection.setConnectTimeout(30000);

        connection.setReadTimeout(backendConfig.readTimeout);
        connection.setDoOutput(true);
        // Redirects are returned to the caller instead of being followed
        connection.setInstanceFollowRedirects(false);

        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // The request body is always gzip-compressed JSON, matching the streams set up below.
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");

        String apiKey = backendRequest.apiKey;
        // The API key header is sent only when the request carries a key; a null key omits it.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }

        IOException networkException = null;
        Exception encodingException;

        try {
            OutputStream outputStream = connection.getOutputStream();

            try {
                GZIPOutputStream gzipOutput = new GZIPOutputStream(outputStream);

                try {
                    Dispatcher dispatcher = backendConfig.dataEncoder;
                    BatchedRequest requestBody = backendRequest.body;

                    BufferedWriter rawWriter =
                            new BufferedWriter(new OutputStreamWriter(gzipOutput));

                    JsonEncoderContext encoderContext =
                            new JsonEncoderContext(
                                    rawWriter,
                                    ((EncoderConfig) dispatcher.value).objectEncoders,
                                    ((EncoderConfig) dispatcher.value).valueEncoders,
                                    ((EncoderConfig) dispatcher.value).fallbackEncoder,
                                    ((EncoderConfig) dispatcher.value).ignoreNulls);

                    encoderContext.add(requestBody);
                    encoderContext.close();

                    // The flush pushes buffered JSON into the gzip stream before gzipOutput is
                    // closed. Closing it writes the gzip trailer, so characters still held in the
                    // writer would be lost.
                    encoderContext.writer.flush();
                } catch (Throwable t) {
                    // This follows try-with-resources rules. A close failure is attached as
                    // suppressed, so the original exception is the one rethrown.
                    try {
                        gzipOutput.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                    throw t;
                }

                gzipOutput.close();
            } catch (Throwable t) {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                }
                throw t;
            }

            if (outputStream != null) {
                outputStream.close();
            }
        } catch (ConnectException | UnknownHostException e) {
            // Only ConnectException and UnknownHostException reach here. Both are IOException
            // subclasses, so this catch has to come before the IOException catch. An unreachable
            // host is reported as a synthetic 500.
            networkException = e;
            Z1_2.f(
                    "CctTransportBackend",
                    "Couldn't open connection, returning with 500",
                    networkException);

            return new BackendResponse(500, null, 0L);
        } catch (EncodingException | IOException e) {
            // Any other IOException or encoding failure while opening the stream or writing the
            // gzipped body is reported as a synthetic 400. Exceptions from getResponseCode and the
            // response reads below are not caught here and reach the caller.
            encodingException = e;
            Z1_2.f(
                    "CctTransportBackend",
                    "Couldn't encode request, returning with 400",
                    encodingException);

            return new BackendResponse(400, null, 0L);
        }

        int responseCode = connection.getResponseCode();
        Object codeObj = responseCode;
        String responseTag = Z1_2.j("CctTransportBackend");

        if (Log.isLoggable(responseTag, 4)) {
            Log.i(responseTag, String.format("Status Code: %d", codeObj));
        }

        Z1_2.d(
                "CctTransportBackend",
                "Content-Type: %s",
                connection.getHeaderField("Content-Type"));

        Z1_2.d(
                "CctTransportBackend",
                "Content-Encoding: %s",
                connection.getHeaderField("Content-Encoding"));

        // Only 301, 302 and 307 count as redirects. Automatic following is disabled above, so the
        // Location URL is handed back for the caller to use. An invalid Location makes new URL
        // throw MalformedURLException.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new BackendResponse(responseCode, new URL(location), 0L);
        }

        // Any other non-200 status is returned with waitMillis 0, without reading the body.
        if (responseCode != 200) {
            return new BackendResponse(responseCode, null, 0L);
        }

        InputStream inputStream = connection.getInputStream();
        BackendResponse finalResult;

        try {
            InputStream responseStream = inputStream;
            // The body is decompressed only when the server declares gzip. Sending Accept-Encoding
            // does not guarantee a gzipped reply.
            if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                responseStream = new GZIPInputStream(inputStream);
            }

            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(responseStream));

                long responseNumber = LogResponse.fromJson(reader).waitMillis;
                finalResult = new BackendResponse(responseCode, null, responseNumber);
            } catch (Throwable t) {
                if (responseStream != null) {
                    try {
                        responseStream.close();
                    } catch (Throwable suppressed) {
                        t.addSuppressed(suppressed);
                    }
                }
                throw t;
            }

            if (responseStream != null) {
                responseStream.close();
            }
        } catch (Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable suppressed) {
                    t.addSuppressed(suppressed);
                }
            }
            throw t;
        }

        if (inputStream != null) {
            inputStream.close();
        }

        return finalResult;
    }

    @Override
    public void onComplete(TaskImpl task) {
        // Kind 3 completes the holder's source with null, and kind 2 passes the Intent on. Any
        // other kind treats target as a ScheduledFuture and cancels it.
        switch (kind) {
            case 3: {
                TaskHolder subscriber = (TaskHolder) target;
                subscriber.taskSource.trySetResult(null);
                return;
            }
            case 2: {
                Intent intent = (Intent) target;
                IntentHandler.complete(intent);
                return;
            }
            default: {
                ScheduledFuture future = (ScheduledFuture) target;
                // Cancel without interrupting a running task.
                future.cancel(false);
            }
        }
    }

    public boolean commitContent(ToolbarHolder result, int flags, Bundle actionInfo) {
        int sdkInt = Build.VERSION.SDK_INT;

        // Bit 1 of flags asks for a permission grant first, on API 25 and later. If the grant
        // fails, the content is refused with false and nothing is delivered.
        if (sdkInt >= 25 && (flags & 1) != 0) {
            try {
                ((InputContentImpl) result.content).requestPermission();
            } catch (Exception error) {
                Log.w(
                        "InputConnectionCompat",
                        "Can't insert content from IME; requestPermission() failed",
                        error);
                return false;
            }

            Parcelable contentInfo =
                    (Parcelable) ((InputContentImpl) result.content).unwrap();

            // A copy is taken so the caller's Bundle is never modified. A null bundle becomes a
            // fresh one.
            if (actionInfo == null) {
                actionInfo = new Bundle();
            } else {
                actionInfo = new Bundle(actionInfo);
            }

            actionInfo.putParcelable(
                    "androidx.core.view.extra.INPUT_CONTENT_INFO",
                    contentInfo);
        }

        ClipData clipData = new ClipData(
                ((InputContentImpl) result.content).getDescription(),
                new ClipData.Item(
                        ((InputContentImpl) result.content).getContentUri()));

        ContentBuilder builder;

        // API 31 and later use the Dispatcher builder; older versions fill LegacyContentBuilder by
        // hand. Both mark source 2.
        if (sdkInt >= 31) {
            builder = new Dispatcher(clipData, 2);
        } else {
            LegacyContentBuilder legacyBuilder = new LegacyContentBuilder();
            legacyBuilder.clip = clipData;
            legacyBuilder.source = 2;
            builder = legacyBuilder;
        }

        builder.setLinkUri(((InputContentImpl) result.content).getLinkUri());
        builder.setExtras(actionInfo);

        ContentPayload payload = builder.build();
        // A null return from receiveContent counts as success.
        return ViewSupport.receiveContent((ContentEditText) target, payload) == null;
    }

    @Override
    public Object extractToken(TaskImpl task) throws IOException {
        ((TaskResultHolder) target).getClass();

        Object result;

        // Task state is read under task.lock. Calling this before completion fails checkState
        // instead of waiting.
        synchronized (task.lock) {
            Checks.checkState("Task is not yet complete", task.complete);

            if (task.canceled) {
                throw new CancellationException("Task is already canceled.");
            }

            // An IOException is rethrown unwrapped so callers see its own message. Any other
            // failure is wrapped in TaskExecutionException.
            if (IOException.class.isInstance(task.exception)) {
                throw IOException.class.cast(task.exception);
            }

            Exception taskException = task.exception;
            if (taskException != null) {
                throw new TaskExecutionException(taskException);
            }

            result = task.result;
        }

        Bundle responseBundle = (Bundle) result;

        // A null result bundle is reported the same way as an unavailable service.
        if (responseBundle == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }

        String registrationId = responseBundle.getString("registration_id");

        // Without registration_id, an "unregistered" value is returned as the token. Otherwise the
        // "error" entry decides: "RST" becomes INSTANCE_ID_RESET, any other code becomes the
        // exception message, and no code at all is logged and reported as SERVICE_NOT_AVAILABLE.
        if (registrationId == null) {
            registrationId = responseBundle.getString("unregistered");

            if (registrationId != null) {
                return registrationId;
            }

            String errorCode = responseBundle.getString("error");

            if ("RST".equals(errorCode)) {
                throw new IOException("INSTANCE_ID_RESET");
            }

            if (errorCode != null) {
                throw new IOException(errorCode);
            }

            Log.w(
                    "FirebaseMessaging",
                    "Unexpected response: " + responseBundle,
                    new Throwable());

            throw new IOException("SERVICE_NOT_AVAILABLE");
        }

        return registrationId;
    }

}
