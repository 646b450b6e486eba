/*
 * Completion listener for the push registration token request on PcConnectActivity. On failure it
 * only logs the exception under the activity's log tag. On success it reads the URL from the
 * shared ObjectRef and launches a ServerRegisterCoroutine on the IO dispatcher in the RequestState
 * view model's scope, passing the URL, code, token and handler. Failures inside that coroutine go
 * to the view model's exceptionHandler.
 */
package app.callback;

import com.fendetra.ccia.ui.activity.PcConnectActivity;

import app.auth.RequestState;
import app.auth.ServerRegisterCoroutine;
import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import androidx.lifecycle.ViewModelKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class FcmTokenCompleteListener implements OnCompleteListener {

    public final PcConnectActivity activity;

    /**
     * Because this is a shared mutable holder, the URL used is the one it holds when the task
     * completes, not when the listener was built.
     */
    public final Ref.ObjectRef urlRef;

    public final String code;

    public final PcConnectHandler handler;

    public FcmTokenCompleteListener(PcConnectActivity pcConnectActivity, Ref.ObjectRef urlRef, String str, PcConnectHandler pcConnectHandler) {
        this.activity = pcConnectActivity;
        this.urlRef = urlRef;
        this.code = str;
        this.handler = pcConnectHandler;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        int i = PcConnectActivity.DEFAULT_FLAGS;
        PcConnectActivity pcConnectActivity = this.activity;
        Intrinsics.checkNotNullParameter(pcConnectActivity, "this$0");
        Ref.ObjectRef urlRef = this.urlRef;
        String code = this.code;
        PcConnectHandler pcConnectHandler = this.handler;
        Intrinsics.checkNotNullParameter(task, "task");
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            Log.e(pcConnectActivity.logTag, "Fetching FCM registration token failed", exception);
            // When the token is unavailable, no registration is attempted and nothing beyond the
            // log entry happens.
            return;
        }
        String token = (String) task.getResult();
        RequestState requestState = (RequestState) pcConnectActivity.viewModel.getValue();
        String url = (String) urlRef.element;
        Intrinsics.checkNotNull(token);
        // A null token or URL throws NullPointerException here, before any coroutine starts.
        Intrinsics.checkNotNullParameter(url, "url");
        // viewModelScope ties the coroutine to the view model, so the coroutine is cancelled when
        // the view model is cleared.
        CoroutineScope scope = ViewModelKt.getViewModelScope(requestState);
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        // The getClass() call only acts as a null check on the dispatcher.
        dispatcher.getClass();
        // Adding exceptionHandler to the context sends uncaught failures of the launched coroutine
        // to that handler instead of crashing the process.
        BuildersKt.launch(scope, dispatcher.plus(requestState.exceptionHandler), CoroutineStart.DEFAULT, new ServerRegisterCoroutine(requestState, url, code, token, pcConnectHandler, null));
    }
}
