/*
 * Coroutine body that turns a fixed message string into CertViewModel state. Progress goes to 8
 * first. An empty or null message then selects one message id, clears detailText and sets
 * isVisible to 0. Any other message selects another id, fills detailText and sets isVisible to 1.
 * The message is fixed at construction, and create copies it unchanged into each new instance.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetMessageStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    public final String message;

    public SetMessageStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.message = str;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetMessageStatusJob(completion, this.viewModel, this.message);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetMessageStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when resumed with a failure, so none of the LiveData writes happen in that
        // case.
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        // Written first, so observers see the progress change before the message fields change.
        certViewModel.progress.setValue(Integer.valueOf(8));
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        String str = this.message;
        // For example, the message "x" has length 1, so detailText becomes "x" and isVisible
        // becomes 1.
        if (str == null || str.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951955));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            mutableLiveData.setValue(new Integer(2131951952));
            mutableLiveData3.setValue(str);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
