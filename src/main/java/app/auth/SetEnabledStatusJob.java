package app.auth;

import app.context.Continuation;
import core.Unit;
import com.google.android.gms.internal.measurement.Z1_2;
import intrinsics.CoroutineSingletons;
import coroutine.CoroutineImpl;
import function.CoroutineFunction;
import util.CharArrays;
import scope.CoroutineScope;

/**
 * Unlike the sibling jobs, this one does not reset the progress value before updating the status.
 */
public final class SetEnabledStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final String message;
    public final CertViewModel viewModel;

    public SetEnabledStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(continuation);
        this.message = str;
        this.viewModel = certViewModel;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        String str = this.message;
        CertViewModel certViewModel = this.viewModel;
        return new SetEnabledStatusJob(completion, certViewModel, str);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetEnabledStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        String str = this.message;
        CertViewModel certViewModel = this.viewModel;
        // Null and empty messages both choose the empty-state heading, no detail and visibility 0.
        if (str == null || str.length() == 0) {
            CharArrays.assign(2131951983, certViewModel.messageText);
            certViewModel.detailText.setValue(null);
            CharArrays.assign(0, certViewModel.isVisible);
        } else {
            // A non-empty message is shown as detail with visibility 1.
            CharArrays.assign(2131951982, certViewModel.messageText);
            certViewModel.detailText.setValue(str);
            CharArrays.assign(1, certViewModel.isVisible);
        }
        return Unit.INSTANCE;
    }
}
