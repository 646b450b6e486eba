package app.auth;

import com.fendetra.ccia.R;
import com.google.android.gms.internal.measurement.ExceptionMapper;
import lib.base.Unit;
import lib.coroutines.Continuation;
import lib.coroutines.impl.CoroutineImpl;
import lib.coroutines.scope.CoroutineScope;
import lib.coroutines.state.CoroutineSingletons;
import lib.functions.CoroutineFunction;
import lib.internal.ResultHolder;
import lib.util.CharArrays;

import androidx.lifecycle.MutableLiveData;

/**
 * Coroutine body that publishes the outcome of a signing step to the view model's LiveData fields;
 * an empty or null signature counts as failure.
 */
public final class SignatureDataCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $signDataRef;
    public final ResultHolder $errorRef;
    public final CertViewModel this$0;

    public SignatureDataCoroutine(CertViewModel viewModel, ResultHolder signatureHolder,
            ResultHolder errorHolder, Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$signDataRef = signatureHolder;
        this.$errorRef = errorHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new SignatureDataCoroutine(this.this$0, this.$signDataRef, this.$errorRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((SignatureDataCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed previous result is rethrown here, so none of the LiveData below is touched in
        // that case.
        ExceptionMapper.throwOnFailure(obj);
        // Progress is set to 8 before either branch, so both success and failure end the progress
        // state the same way.
        CharArrays.setIntValue(8, this.this$0.progress);
        String signDataValue = (String) this.$signDataRef.value;
        if (signDataValue == null || signDataValue.length() == 0) {
            MutableLiveData mutableLiveData2 = this.this$0.signData;
            String other = (String) this.$errorRef.value;
            // A null error becomes an empty string for signData, but the detail text below still
            // concatenates the raw value and shows "null".
            if (other == null) {
                other = "";
            }
            mutableLiveData2.setValue(other);
            this.this$0.messageText.setValue(Integer.valueOf(R.string.fail_sign));
            MutableLiveData mutableLiveData = this.this$0.detailText;
            String stringBuilder4 = "전자서명 데이터: " + (String) this.$errorRef.value;
            mutableLiveData.setValue(stringBuilder4);
            // isVisible carries 0 on failure and 1 on success.
            this.this$0.isVisible.setValue(0);
        } else {
            CharArrays.setIntValue(R.string.success_sign, this.this$0.messageText);
            this.this$0.detailText.setValue(this.$signDataRef.value);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
