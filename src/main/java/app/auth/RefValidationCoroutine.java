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
 * Coroutine body for R value verification on a CertificateViewModel.
 */
public final class RefValidationCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $value;
    public final ResultHolder $rValueRef;
    public final CertificateViewModel this$0;
    public final boolean $showStatus;

    public RefValidationCoroutine(CertificateViewModel viewModel, ResultHolder valueHolder, ResultHolder rValueHolder,
            boolean showStatus, Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$value = valueHolder;
        this.$rValueRef = rValueHolder;
        this.$showStatus = showStatus;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new RefValidationCoroutine(this.this$0, this.$value, this.$rValueRef, this.$showStatus, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefValidationCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.loadingLiveData);
        String refValue = (String) this.$value.value;
        // The R value fallback goes to infoLiveData whenever verification is empty, even when
        // showStatus is false.
        if (refValue == null || refValue.length() == 0) {
            MutableLiveData mutableLiveData = this.this$0.infoLiveData;
            String other = (String) this.$rValueRef.value;
            if (other == null) {
                other = "";
            }
            mutableLiveData.setValue(other);
        }
        // With showStatus false only loading and infoLiveData may change.
        if (this.$showStatus) {
            String refValue2 = (String) this.$value.value;
            if (refValue2 == null || refValue2.length() == 0) {
                this.this$0.messageLiveData.setValue(R.string.fail_verify_rvalue);
                // The raw R value is concatenated, so a null shows as "null" in the result text.
                this.this$0.resultLiveData.setValue("R값: " + (String) this.$rValueRef.value);
                this.this$0.statusLiveData.setValue(0);
            } else {
                CharArrays.setIntValue(R.string.success_verify_rvalue, this.this$0.messageLiveData);
                this.this$0.resultLiveData.setValue(this.$value.value);
                this.this$0.statusLiveData.setValue(1);
            }
        }
        return Unit.INSTANCE;
    }
}
