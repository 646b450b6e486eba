/*
 * Reports the result of fetching an R value to a CertificateViewModel on the main thread. A null
 * or empty $value means success: success_get_rvalue, a null result and status 0. Any text is shown
 * as the result with fail_get_rvalue and status 1. Unlike RefSignDataCoroutine and
 * RefValidationCoroutine, it leaves loadingLiveData untouched.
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
import kotlin.jvm.internal.Ref;

public final class RefStatusCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text read from the holder when invokeSuspend runs, so a value stored after
     * construction is seen.
     */
    public final Ref.ObjectRef $value;
    public final CertificateViewModel this$0;

    public RefStatusCoroutine(Ref.ObjectRef valueHolder, CertificateViewModel viewModel,
            Continuation continuation) {
        super(2, continuation);
        this.$value = valueHolder;
        this.this$0 = viewModel;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Passes the same holder, so each run sees the holder's current element.
        return new RefStatusCoroutine(this.$value, this.this$0, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefStatusCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        String refValue = (String) this.$value.element;
        if (refValue == null || refValue.length() == 0) {
            this.this$0.messageLiveData.setValue(R.string.success_get_rvalue);
            // The success branch clears any earlier result text.
            this.this$0.resultLiveData.setValue(null);
            this.this$0.statusLiveData.setValue(0);
        } else {
            this.this$0.messageLiveData.setValue(Integer.valueOf(R.string.fail_get_rvalue));
            this.this$0.resultLiveData.setValue(this.$value.element);
            this.this$0.statusLiveData.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
