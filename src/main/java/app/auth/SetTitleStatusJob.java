/*
 * Coroutine body that maps one fixed string onto a CertViewModel's status fields. After setting
 * progress to 8, a null or empty string selects one message id, clears detailText and sets
 * isVisible to 0. Any other string selects another id, becomes detailText and sets isVisible to 1.
 * It never suspends, and because it writes LiveData with setValue it must run on the main thread.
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

public final class SetTitleStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel viewModel;
    public final String message;

    public SetTitleStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(2, continuation);
        this.viewModel = certViewModel;
        this.message = str;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The message is final and is copied into each new instance, so every launch shows the
        // same text.
        return new SetTitleStatusJob(completion, this.viewModel, this.message);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetTitleStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        CertViewModel certViewModel = this.viewModel;
        // Progress is set to 8 on both branches, before the message state changes.
        certViewModel.progress.setValue(Integer.valueOf(8));
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        String str = this.message;
        // Null and "" behave the same: detailText is cleared to null rather than left with an old
        // value.
        if (str == null || str.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951973));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            mutableLiveData.setValue(new Integer(2131951972));
            mutableLiveData3.setValue(str);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
