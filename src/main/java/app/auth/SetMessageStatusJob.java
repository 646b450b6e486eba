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
 * Same shape as the title job with different heading resources for the empty and non-empty cases.
 */
public final class SetMessageStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final String message;

    public SetMessageStatusJob(Continuation continuation, CertViewModel certViewModel, String str) {
        super(continuation);
        this.viewModel = certViewModel;
        this.message = str;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetMessageStatusJob(completion, this.viewModel, this.message);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetMessageStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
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
        // Null and empty messages both select the empty-state heading and clear the detail.
        if (str == null || str.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951955));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            // A non-empty message becomes the detail text and visibility is set to 1.
            mutableLiveData.setValue(new Integer(2131951952));
            mutableLiveData3.setValue(str);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
