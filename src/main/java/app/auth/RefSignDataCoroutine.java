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
 * Coroutine body publishing a signing outcome on a CertificateViewModel, mirroring
 * SignatureDataCoroutine with token in place of signData.
 */
public final class RefSignDataCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $valueRef;
    public final ResultHolder $signatureRef;
    public final CertificateViewModel this$0;

    public RefSignDataCoroutine(CertificateViewModel viewModel, ResultHolder valueHolder, ResultHolder signatureHolder,
            Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$valueRef = valueHolder;
        this.$signatureRef = signatureHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new RefSignDataCoroutine(this.this$0, this.$valueRef, this.$signatureRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefSignDataCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.loadingLiveData);
        String stripped = (String) this.$valueRef.value;
        if (stripped == null || stripped.length() == 0) {
            MutableLiveData mutableLiveData2 = this.this$0.token;
            // A null signature becomes an empty token, but the result text below still
            // concatenates the raw value and may show "null".
            String other = (String) this.$signatureRef.value;
            if (other == null) {
                other = "";
            }
            mutableLiveData2.setValue(other);
            this.this$0.messageLiveData.setValue(R.string.fail_sign);
            MutableLiveData mutableLiveData = this.this$0.resultLiveData;
            String stringBuilder4 = "전자서명 데이터: " + (String) this.$signatureRef.value;
            mutableLiveData.setValue(stringBuilder4);
            // statusLiveData carries 0 on failure and 1 on success.
            this.this$0.statusLiveData.setValue(0);
        } else {
            CharArrays.setIntValue(R.string.success_sign, this.this$0.messageLiveData);
            this.this$0.resultLiveData.setValue(this.$valueRef.value);
            this.this$0.statusLiveData.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
