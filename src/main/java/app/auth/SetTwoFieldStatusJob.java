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
 * When input is empty, publishes two fallback values to separate states before setting the
 * heading.
 */
public final class SetTwoFieldStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final ResultHolder input;
    public final ResultHolder secondary;
    public final ResultHolder tertiary;

    public SetTwoFieldStatusJob(CertViewModel certViewModel, ResultHolder resultHolder, ResultHolder resultHolder2, ResultHolder resultHolder3, Continuation continuation) {
        super(continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.secondary = resultHolder2;
        this.tertiary = resultHolder3;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetTwoFieldStatusJob(this.viewModel, this.input, this.secondary, this.tertiary, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetTwoFieldStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CertViewModel certViewModel = this.viewModel;
        CharArrays.assign(8, certViewModel.progress);
        CharSequence charSequence = (CharSequence) this.input.value;
        MutableLiveData mutableLiveData = certViewModel.messageText;
        MutableLiveData mutableLiveData2 = certViewModel.isVisible;
        MutableLiveData mutableLiveData3 = certViewModel.detailText;
        // The fallback states are only written in the empty branch; with input present they keep
        // their old values.
        if (charSequence == null || charSequence.length() == 0) {
            // Each fallback maps null to "" so both states always receive a string.
            certViewModel.loadingState.setValue((String) this.secondary.value != null ? (String) this.secondary.value : "");
            certViewModel.resultState.setValue((String) this.tertiary.value != null ? (String) this.tertiary.value : "");
            // The heading is set after the fallback states, so observers of the heading see them
            // already updated.
            mutableLiveData.setValue(new Integer(2131951963));
            mutableLiveData3.setValue(null);
            mutableLiveData2.setValue(new Integer(0));
        } else {
            CharArrays.assign(2131951957, mutableLiveData);
            // The holder's value at run time becomes the detail and visibility becomes 1.
            mutableLiveData3.setValue(this.input.value);
            mutableLiveData2.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
