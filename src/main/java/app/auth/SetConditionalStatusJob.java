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
 * Updates the status state from a fallback when input is missing, and only touches the heading and
 * detail when enabled.
 */
public final class SetConditionalStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final ResultHolder input;
    public final ResultHolder fallback;
    public final boolean enabled;

    public SetConditionalStatusJob(CertViewModel certViewModel, ResultHolder resultHolder, ResultHolder resultHolder2, boolean z, Continuation continuation) {
        super(continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.fallback = resultHolder2;
        this.enabled = z;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetConditionalStatusJob(this.viewModel, this.input, this.fallback, this.enabled, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetConditionalStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CertViewModel certViewModel = this.viewModel;
        CharArrays.assign(8, certViewModel.progress);
        CharSequence charSequence = (CharSequence) this.input.value;
        ResultHolder resultHolder = this.fallback;
        // The fallback is written to the status state whenever input is empty, regardless of the
        // enabled flag.
        if (charSequence == null || charSequence.length() == 0) {
            MutableLiveData mutableLiveData = certViewModel.statusState;
            String str = (String) resultHolder.value;
            if (str == null) {
                // A null fallback becomes an empty string so observers of the status state never
                // receive null.
                str = "";
            }
            mutableLiveData.setValue(str);
        }
        // When disabled, the heading, detail and visibility keep whatever values they already had.
        if (this.enabled) {
            // Input is read again here; it matches the earlier read unless the holder changed in
            // between.
            CharSequence charSequence2 = (CharSequence) this.input.value;
            MutableLiveData mutableLiveData = certViewModel.messageText;
            MutableLiveData mutableLiveData2 = certViewModel.isVisible;
            MutableLiveData mutableLiveData3 = certViewModel.detailText;
            if (charSequence2 == null || charSequence2.length() == 0) {
                mutableLiveData.setValue(new Integer(2131952186));
                // The raw fallback is concatenated, so a null fallback displays as "R값: null" even
                // though the status state got "".
                mutableLiveData3.setValue("R값: " + ((String) resultHolder.value));
                // Visibility 0 goes with the fallback branch even though detail text is set.
                mutableLiveData2.setValue(new Integer(0));
            } else {
                CharArrays.assign(2131952187, mutableLiveData);
                mutableLiveData3.setValue(this.input.value);
                mutableLiveData2.setValue(new Integer(1));
            }
        }
        return Unit.INSTANCE;
    }
}
