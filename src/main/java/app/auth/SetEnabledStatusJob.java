/*
 * Coroutine body that shows a single message string on a CertViewModel. A null or empty message
 * selects one message id, clears detailText and sets isVisible to 0. Any other message selects a
 * second id, becomes detailText and sets isVisible to 1. Unlike the sibling jobs it leaves
 * progress unchanged, and its setValue calls need the main thread.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class SetEnabledStatusJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String message;
    public final CertViewModel viewModel;

    public SetEnabledStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(2, continuation);
        this.message = str;
        this.viewModel = certViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The constructor takes the continuation first, so the arguments are passed in that order
        // here.
        String str = this.message;
        CertViewModel certViewModel = this.viewModel;
        return new SetEnabledStatusJob(completion, certViewModel, str);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetEnabledStatusJob) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure passed in as the resume value, before any LiveData is touched.
        ResultKt.throwOnFailure(result);
        String str = this.message;
        CertViewModel certViewModel = this.viewModel;
        // For example, "" and null both take this branch, while " " has length 1 and takes the
        // else branch.
        if (str == null || str.length() == 0) {
            certViewModel.messageText.setValue(Integer.valueOf(2131951983));
            certViewModel.detailText.setValue(null);
            certViewModel.isVisible.setValue(Integer.valueOf(0));
        } else {
            certViewModel.messageText.setValue(Integer.valueOf(2131951982));
            certViewModel.detailText.setValue(str);
            certViewModel.isVisible.setValue(Integer.valueOf(1));
        }
        return Unit.INSTANCE;
    }
}
