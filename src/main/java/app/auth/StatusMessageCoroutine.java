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
 * Coroutine body that reports a certificate status message; a null or empty message is treated as
 * failure.
 */
public final class StatusMessageCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final String $message;
    public final CertViewModel this$0;

    public StatusMessageCoroutine(Continuation continuation, CertViewModel viewModel, String msg) {
        super(continuation);
        this.$message = msg;
        this.this$0 = viewModel;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new StatusMessageCoroutine(continuation, this.this$0, this.$message);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((StatusMessageCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        // Unlike the sibling coroutines, this one never updates progress.
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        String msg = this.$message;
        if (msg == null || msg.length() == 0) {
            CharArrays.setIntValue(R.string.fail_certificate, this.this$0.messageText);
            // Detail text is cleared on failure so an earlier message does not linger.
            this.this$0.detailText.setValue(null);
            CharArrays.setIntValue(0, this.this$0.isVisible);
        } else {
            CharArrays.setIntValue(R.string.success_certificate, this.this$0.messageText);
            this.this$0.detailText.setValue(this.$message);
            CharArrays.setIntValue(1, this.this$0.isVisible);
        }
        return Unit.INSTANCE;
    }
}
