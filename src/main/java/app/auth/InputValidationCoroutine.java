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

import androidx.lifecycle.MutableLiveData;

/**
 * Coroutine body that records whether the input is empty and, on request, shows a validity
 * message.
 */
public final class InputValidationCoroutine extends CoroutineImpl implements CoroutineFunction {
    public final String $value;
    public final CertViewModel this$0;
    public final boolean $showStatus;

    public InputValidationCoroutine(CertViewModel viewModel, String value, boolean showStatus,
            Continuation continuation) {
        super(continuation);
        this.this$0 = viewModel;
        this.$value = value;
        this.$showStatus = showStatus;
    }

    @Override // CoroutineImpl
    public final Continuation create(Continuation continuation, Object obj) {
        return new InputValidationCoroutine(this.this$0, this.$value, this.$showStatus, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((InputValidationCoroutine) create((Continuation) obj2, (CoroutineScope) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ExceptionMapper.throwOnFailure(obj);
        CharArrays.setIntValue(8, this.this$0.progress);
        // inputEmpty is updated on every run, even when showStatus is false and no message is
        // shown.
        MutableLiveData mutableLiveData = this.this$0.inputEmpty;
        String str = this.$value;
        mutableLiveData.setValue(Boolean.valueOf(str == null || str.length() == 0));
        // With showStatus false only progress and inputEmpty change; message, detail and
        // visibility keep their earlier values.
        if (this.$showStatus) {
            String value = this.$value;
            if (value == null || value.length() == 0) {
                this.this$0.messageText.setValue(R.string.invalid_value);
                this.this$0.detailText.setValue(null);
                this.this$0.isVisible.setValue(0);
            } else {
                this.this$0.messageText.setValue(R.string.valid_value);
                this.this$0.detailText.setValue(this.$value);
                this.this$0.isVisible.setValue(1);
            }
        }
        return Unit.INSTANCE;
    }
}
