/*
 * Shows the result of verifySign's PKCS#7 check on the main thread. It sets progress to 8. A null
 * or empty value then gives pkcs7_ok with no detail and isVisible 0, and any text gives
 * pkcs7_invalid with that text as detail and isVisible 1.
 */
package app.auth;

import com.fendetra.ccia.R;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

public final class ValueStatusCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text; null means the verification call returned without throwing.
     */
    public final String $value;
    public final CertViewModel this$0;

    public ValueStatusCoroutine(Continuation continuation, CertViewModel viewModel, String value) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$value = value;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // The arguments keep the constructor's order, with the continuation first.
        return new ValueStatusCoroutine(continuation, this.this$0, this.$value);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((ValueStatusCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.progress.setValue(Integer.valueOf(8));
        String value = this.$value;
        // The value is the exception text from verifySign. For example, a missing CertStore makes
        // store.core throw a NullPointerException, whose string is shown here as the detail.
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
