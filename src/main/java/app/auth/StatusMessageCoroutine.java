/*
 * Shows a certificate check outcome for CertViewModel on the main thread, such as the error text
 * verifyCert passes in. A null or empty message means the certificate passed: success_certificate,
 * no detail, isVisible 0. Any text gives fail_certificate with the message as detail and isVisible
 * 1.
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

public final class StatusMessageCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text from the check; null means no failure was recorded.
     */
    public final String $message;
    public final CertViewModel this$0;

    public StatusMessageCoroutine(Continuation continuation, CertViewModel viewModel, String msg) {
        super(2, continuation);
        this.$message = msg;
        this.this$0 = viewModel;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // The arguments keep the constructor's order, with the continuation first.
        return new StatusMessageCoroutine(continuation, this.this$0, this.$message);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((StatusMessageCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // Unlike most result lambdas here, it does not change progress, which verifyCert also
        // leaves unset.
        String msg = this.$message;
        if (msg == null || msg.length() == 0) {
            this.this$0.messageText.setValue(Integer.valueOf(R.string.success_certificate));
            this.this$0.detailText.setValue(null);
            this.this$0.isVisible.setValue(Integer.valueOf(0));
        } else {
            this.this$0.messageText.setValue(Integer.valueOf(R.string.fail_certificate));
            // The failure text is shown unchanged as the detail.
            this.this$0.detailText.setValue(this.$message);
            this.this$0.isVisible.setValue(Integer.valueOf(1));
        }
        return Unit.INSTANCE;
    }
}
