package app.auth;

import com.fendetra.ccia.R;
import com.google.android.gms.internal.measurement.ExceptionMapper;
import lib.base.Unit;
import lib.coroutines.Continuation;
import lib.coroutines.impl.CoroutineImpl;
import lib.coroutines.scope.CoroutineScope;
import lib.coroutines.state.CoroutineSingletons;
import lib.functions.CoroutineFunction;
import lib.util.CharArrays;

/**
 * Coroutine body reporting a PKCS7 check, where an empty value means the check passed.
 */
public final class ValueStatusCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final String $value;
    public final CertViewModel this$0;

    public ValueStatusCoroutine(Continuation continuation, CertViewModel viewModel, String value) {
        super(continuation);
        this.this$0 = viewModel;
        this.$value = value;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new ValueStatusCoroutine(continuation, this.this$0, this.$value);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((ValueStatusCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.progress);
        String value = this.$value;
        // The sense is inverted relative to the other coroutines: no value selects pkcs7_ok with
        // isVisible 0, and any value is shown as the invalid detail with isVisible 1.
        if (value == null || value.length() == 0) {
            this.this$0.messageText.setValue(R.string.pkcs7_ok);
            this.this$0.detailText.setValue(null);
            this.this$0.isVisible.setValue(0);
        } else {
            this.this$0.messageText.setValue(R.string.pkcs7_invalid);
            this.this$0.detailText.setValue(this.$value);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
