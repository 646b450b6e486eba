/*
 * Reports on the main thread whether a value is empty. It sets progress to 8, sets inputEmpty to
 * true for a null or empty value, and writes a message only when showStatus is set.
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

import androidx.lifecycle.MutableLiveData;

public final class InputValidationCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $value;
    public final CertViewModel this$0;
    /**
     * When false, the message fields are left entirely unchanged.
     */
    public final boolean $showStatus;

    public InputValidationCoroutine(CertViewModel viewModel, String value, boolean showStatus,
            Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$value = value;
        this.$showStatus = showStatus;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Rebuilds the lambda with the same value and flag for each start.
        return new InputValidationCoroutine(this.this$0, this.$value, this.$showStatus, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((InputValidationCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.progress.setValue(Integer.valueOf(8));
        MutableLiveData mutableLiveData = this.this$0.inputEmpty;
        String str = this.$value;
        // inputEmpty is written whatever showStatus says, so a silent check still updates
        // observers of that field.
        mutableLiveData.setValue(Boolean.valueOf(str == null || str.length() == 0));
        if (this.$showStatus) {
            String value = this.$value;
            // An empty value counts as valid: valid_value, no detail, isVisible 0. Any text is
            // reported as invalid_value with the text itself as detail and isVisible 1, so "abc"
            // yields the detail "abc".
            if (value == null || value.length() == 0) {
                this.this$0.messageText.setValue(R.string.valid_value);
                this.this$0.detailText.setValue(null);
                this.this$0.isVisible.setValue(0);
            } else {
                this.this$0.messageText.setValue(R.string.invalid_value);
                this.this$0.detailText.setValue(this.$value);
                this.this$0.isVisible.setValue(1);
            }
        }
        return Unit.INSTANCE;
    }
}
