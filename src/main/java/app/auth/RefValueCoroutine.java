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
 * Coroutine body publishing the result of an R value lookup.
 */
public final class RefValueCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $valueRef;
    public final ResultHolder $nameRef;
    public final CertViewModel this$0;

    public RefValueCoroutine(CertViewModel viewModel, ResultHolder valueHolder, ResultHolder nameHolder,
            Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$valueRef = valueHolder;
        this.$nameRef = nameHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new RefValueCoroutine(this.this$0, this.$valueRef, this.$nameRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefValueCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.progress);
        String refValue = (String) this.$valueRef.value;
        if (refValue == null || refValue.length() == 0) {
            MutableLiveData mutableLiveData = this.this$0.signData;
            // On failure the name value, null mapped to an empty string, is stored in signData;
            // the detail is cleared rather than showing it.
            String other = (String) this.$nameRef.value;
            if (other == null) {
                other = "";
            }
            mutableLiveData.setValue(other);
            this.this$0.messageText.setValue(R.string.fail_rvalue);
            this.this$0.detailText.setValue(null);
            this.this$0.isVisible.setValue(0);
        } else {
            // Success shows the value itself as the detail text with isVisible 1.
            CharArrays.setIntValue(R.string.success_rvalue, this.this$0.messageText);
            this.this$0.detailText.setValue(this.$valueRef.value);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
