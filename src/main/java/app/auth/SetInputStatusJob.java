package app.auth;

import app.context.Continuation;
import androidx.lifecycle.MutableLiveData;
import core.Unit;
import com.google.android.gms.internal.measurement.Z1_2;
import intrinsics.CoroutineSingletons;
import coroutine.CoroutineImpl;
import function.CoroutineFunction;
import ref.ResultHolder;
import util.CharArrays;
import scope.CoroutineScope;

/**
 * Like the title job, but reads its text from a shared result holder at run time rather than
 * capturing it at construction.
 */
public final class SetInputStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final ResultHolder input;

    public SetInputStatusJob(CertViewModel certViewModel, ResultHolder resultHolder, Continuation continuation) {
        super(continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetInputStatusJob(this.viewModel, this.input, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetInputStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CertViewModel certViewModel = this.viewModel;
        CharArrays.assign(8, certViewModel.progress);
        // The holder's value is read when the job runs, so a value set after creation but before
        // execution is the one shown.
        CharSequence charSequence = (CharSequence) this.input.value;
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        // Null or empty input selects the non-detail heading and hides the detail.
        if (charSequence == null || charSequence.length() == 0) {
            mutableLiveData.setValue(new Integer(2131951940));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            CharArrays.assign(2131951939, mutableLiveData);
            // The holder's current value is published, not a snapshot taken earlier in this
            // method.
            mutableLiveData3.setValue(this.input.value);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
