package app.auth;

import app.context.Continuation;
import androidx.lifecycle.MutableLiveData;
import core.Unit;
import com.google.android.gms.internal.measurement.Z1_2;
import intrinsics.CoroutineSingletons;
import coroutine.CoroutineImpl;
import function.CoroutineFunction;
import util.CharArrays;
import scope.CoroutineScope;

/**
 * Sets the certificate screen's status from a single message: an empty or null message means the
 * non-detail state, anything else shows the message as detail.
 */
public final class SetTitleStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final String message;

    public SetTitleStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(continuation);
        this.viewModel = certViewModel;
        this.message = str;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetTitleStatusJob(completion, this.viewModel, this.message);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetTitleStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CertViewModel certViewModel = this.viewModel;
        CharArrays.assign(8, certViewModel.progress);
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        String str = this.message;
        // Null and empty are treated alike, so callers need not normalise the message before
        // starting this job.
        if (str == null || str.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951973));
            // Detail is cleared rather than left stale, so a previous message never lingers under
            // the new heading.
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            // The heading resource differs from the empty case, and visibility flips to 1 so the
            // detail text is shown.
            mutableLiveData.setValue(new Integer(2131951972));
            mutableLiveData3.setValue(str);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
