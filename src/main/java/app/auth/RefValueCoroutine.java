/*
 * Main-thread result of an R value request for CertViewModel. After setting progress to 8, it
 * either stores the R value in signData with success_rvalue and isVisible 0, or shows fail_rvalue
 * with the error text and isVisible 1.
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

public final class RefValueCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text from the request; the element is read when the lambda runs, so a value stored
     * after construction counts.
     */
    public final Ref.ObjectRef $errorRef;
    /**
     * R value text; ignored when an error is present.
     */
    public final Ref.ObjectRef $valueRef;
    public final CertViewModel this$0;

    public RefValueCoroutine(CertViewModel viewModel, Ref.ObjectRef errorHolder, Ref.ObjectRef valueHolder,
            Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$errorRef = errorHolder;
        this.$valueRef = valueHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // The same holders are carried into each new instance.
        return new RefValueCoroutine(this.this$0, this.$errorRef, this.$valueRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefValueCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // progress is set to 8 before either branch, so both outcomes end the progress state.
        this.this$0.progress.setValue(Integer.valueOf(8));
        String error = (String) this.$errorRef.element;
        // Null and empty both count as success, so an error string "" leads to the success branch.
        if (error == null || error.length() == 0) {
            MutableLiveData mutableLiveData = this.this$0.signData;
            // No error: the R value, null mapped to an empty string, is stored in signData and
            // the detail is cleared.
            String value = (String) this.$valueRef.element;
            if (value == null) {
                value = "";
            }
            mutableLiveData.setValue(value);
            this.this$0.messageText.setValue(R.string.success_rvalue);
            this.this$0.detailText.setValue(null);
            this.this$0.isVisible.setValue(0);
        } else {
            // An error is shown as the detail text with isVisible 1.
            this.this$0.messageText.setValue(Integer.valueOf(R.string.fail_rvalue));
            this.this$0.detailText.setValue(this.$errorRef.element);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
