/*
 * Main-thread step after an R value check for a CertificateViewModel. It sets loadingLiveData to
 * 8, copies the R value into infoLiveData when $value holds no error, and writes a success or
 * failure message only when showStatus is true.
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

import androidx.lifecycle.MutableLiveData;

public final class RefValidationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text; null or empty means the check succeeded.
     */
    public final Ref.ObjectRef $value;
    /**
     * The R value; read only on success.
     */
    public final Ref.ObjectRef $rValueRef;
    public final CertificateViewModel this$0;
    public final boolean $showStatus;

    public RefValidationCoroutine(CertificateViewModel viewModel, Ref.ObjectRef valueHolder, Ref.ObjectRef rValueHolder,
            boolean showStatus, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$value = valueHolder;
        this.$rValueRef = rValueHolder;
        this.$showStatus = showStatus;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Passes the same holders and flag, so each run reads the holders' current elements.
        return new RefValidationCoroutine(this.this$0, this.$value, this.$rValueRef, this.$showStatus, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefValidationCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.loadingLiveData.setValue(Integer.valueOf(8));
        String refValue = (String) this.$value.element;
        // infoLiveData is touched only on success, so after a failure it keeps its earlier value.
        // A null R value is stored as an empty string.
        if (refValue == null || refValue.length() == 0) {
            MutableLiveData mutableLiveData = this.this$0.infoLiveData;
            String other = (String) this.$rValueRef.element;
            if (other == null) {
                other = "";
            }
            mutableLiveData.setValue(other);
        }
        // With showStatus false, only loadingLiveData and possibly infoLiveData change.
        if (this.$showStatus) {
            String refValue2 = (String) this.$value.element;
            if (refValue2 == null || refValue2.length() == 0) {
                this.this$0.messageLiveData.setValue(R.string.success_verify_rvalue);
                // The success result is a fixed label followed by the R value text.
                this.this$0.resultLiveData.setValue("R값: " + (String) this.$rValueRef.element);
                this.this$0.statusLiveData.setValue(0);
            } else {
                this.this$0.messageLiveData.setValue(Integer.valueOf(R.string.fail_verify_rvalue));
                // On failure, the error text itself becomes the result, with status 1.
                this.this$0.resultLiveData.setValue(this.$value.element);
                this.this$0.statusLiveData.setValue(1);
            }
        }
        return Unit.INSTANCE;
    }
}
