/*
 * Coroutine body that reports a Ref-held value to a CertViewModel's LiveData. It first sets
 * progress to 8 and then reads the shared holder. A null or empty value picks one message id,
 * clears detailText and sets isVisible to 0. Anything else is written as detailText with isVisible
 * 1 and a second id. It runs without suspending and has to be on the main thread, since it calls
 * setValue.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;

public final class SetInputStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    /**
     * Read only inside invokeSuspend, so the caller may fill the holder after creating the job but
     * before it runs.
     */
    public final Ref.ObjectRef input;

    public SetInputStatusJob(CertViewModel certViewModel, Ref.ObjectRef resultHolder, Continuation continuation) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetInputStatusJob(this.viewModel, this.input, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each call makes a new instance bound to the given completion, so a single instance can
        // be launched more than once.
        return ((SetInputStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        certViewModel.progress.setValue(Integer.valueOf(8));
        CharSequence charSequence = (CharSequence) this.input.element;
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        // The element is cast to CharSequence only for this check; it is stored unchanged in
        // detailText.
        if (charSequence == null || charSequence.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951940));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            mutableLiveData.setValue(Integer.valueOf(2131951939));
            mutableLiveData3.setValue(this.input.element);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
