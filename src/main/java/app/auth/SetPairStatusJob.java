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
 * When input is empty, stores the fallback as sign data and shows it as detail; otherwise shows
 * the input.
 */
public final class SetPairStatusJob extends CoroutineImpl implements CoroutineFunction {
    public final CertViewModel viewModel;
    public final ResultHolder input;
    public final ResultHolder fallback;

    public SetPairStatusJob(CertViewModel certViewModel, ResultHolder resultHolder, ResultHolder resultHolder2, Continuation continuation) {
        super(continuation);
        this.viewModel = certViewModel;
        this.input = resultHolder;
        this.fallback = resultHolder2;
    }

    @Override
    public final Continuation create(Continuation completion, Object value) {
        return new SetPairStatusJob(this.viewModel, this.input, this.fallback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetPairStatusJob) create((Continuation) completion, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CertViewModel certViewModel = this.viewModel;
        CharArrays.assign(8, certViewModel.progress);
        CharSequence charSequence = (CharSequence) this.input.value;
        ResultHolder resultHolder = this.fallback;
        MutableLiveData mutableLiveData = certViewModel.isVisible;
        MutableLiveData mutableLiveData2 = certViewModel.detailText;
        MutableLiveData mutableLiveData3 = certViewModel.messageText;
        // The empty branch fills sign data and detail from the fallback while marking visibility
        // 0.
        if (charSequence == null || charSequence.length() == 0) {
            MutableLiveData mutableLiveData4 = certViewModel.signData;
            String str = (String) resultHolder.value;
            if (str == null) {
                // Sign data receives "" for a null fallback, but the detail line below still
                // concatenates the raw value, showing "null".
                str = "";
            }
            mutableLiveData4.setValue(str);
            // The heading is set after sign data so both are consistent when the heading changes.
            mutableLiveData3.setValue(new Integer(2131952164));
            mutableLiveData2.setValue("전자서명 데이터: " + ((String) resultHolder.value));
            mutableLiveData.setValue(new Integer(0));
        } else {
            CharArrays.assign(2131952160, mutableLiveData3);
            // The input is published as detail using the holder's value at run time.
            mutableLiveData2.setValue(this.input.value);
            mutableLiveData.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
