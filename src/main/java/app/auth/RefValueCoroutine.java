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

/**
 * Coroutine body publishing the result of an R value lookup.
 */
public final class RefValueCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Ref.ObjectRef $valueRef;
    public final Ref.ObjectRef $nameRef;
    public final CertViewModel this$0;

    public RefValueCoroutine(CertViewModel viewModel, Ref.ObjectRef valueHolder, Ref.ObjectRef nameHolder,
            Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$valueRef = valueHolder;
        this.$nameRef = nameHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        return new RefValueCoroutine(this.this$0, this.$valueRef, this.$nameRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefValueCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.progress.setValue(Integer.valueOf(8));
        String refValue = (String) this.$valueRef.element;
        if (refValue == null || refValue.length() == 0) {
            MutableLiveData mutableLiveData = this.this$0.signData;
            // On failure the name value, null mapped to an empty string, is stored in signData;
            // the detail is cleared rather than showing it.
            String other = (String) this.$nameRef.element;
            if (other == null) {
                other = "";
            }
            mutableLiveData.setValue(other);
            this.this$0.messageText.setValue(R.string.success_rvalue);
            this.this$0.detailText.setValue(null);
            this.this$0.isVisible.setValue(0);
        } else {
            // Success shows the value itself as the detail text with isVisible 1.
            this.this$0.messageText.setValue(Integer.valueOf(R.string.fail_rvalue));
            this.this$0.detailText.setValue(this.$valueRef.element);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
