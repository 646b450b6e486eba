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

/**
 * Coroutine body publishing the outcome of fetching an R value; null or empty counts as failure.
 */
public final class RefStatusCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $value;
    public final CertificateViewModel this$0;

    public RefStatusCoroutine(ResultHolder valueHolder, CertificateViewModel viewModel,
            Continuation continuation) {
        super(continuation);
        this.$value = valueHolder;
        this.this$0 = viewModel;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new RefStatusCoroutine(this.$value, this.this$0, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefStatusCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        // This coroutine does not touch loadingLiveData, unlike its siblings.
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        String refValue = (String) this.$value.value;
        if (refValue == null || refValue.length() == 0) {
            this.this$0.messageLiveData.setValue(R.string.fail_get_rvalue);
            // The result is cleared on failure so earlier data does not stay visible.
            this.this$0.resultLiveData.setValue(null);
            this.this$0.statusLiveData.setValue(0);
        } else {
            CharArrays.setIntValue(R.string.success_get_rvalue, this.this$0.messageLiveData);
            this.this$0.resultLiveData.setValue(this.$value.value);
            this.this$0.statusLiveData.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
