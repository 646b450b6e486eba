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

import java.util.function.Consumer;

/**
 * Coroutine body that either hands the password to the completion or reports an overlapping
 * certificate.
 */
public final class ConsumerCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final ResultHolder $certRef;
    public final CertViewModel this$0;
    public final String $pw;
    public final Consumer<String> $completion;

    public ConsumerCoroutine(CertViewModel viewModel, ResultHolder certHolder, Consumer<String> completion,
            String password, Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$certRef = certHolder;
        this.$completion = completion;
        this.$pw = password;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new ConsumerCoroutine(this.this$0, this.$certRef, this.$completion, this.$pw, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((ConsumerCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.progress);
        String certValue = (String) this.$certRef.value;
        // An empty certRef means no conflict, so the completion runs; in that path no message or
        // visibility is set here.
        if (certValue == null || certValue.length() == 0) {
            this.$completion.accept(this.$pw);
        } else {
            // A non-empty certRef is shown as the detail of the overlapped_cert message and the
            // completion is not called.
            CharArrays.setIntValue(R.string.overlapped_cert, this.this$0.messageText);
            this.this$0.detailText.setValue(this.$certRef.value);
            CharArrays.setIntValue(1, this.this$0.isVisible);
        }
        return Unit.INSTANCE;
    }
}
