package app.auth;

import app.context.Continuation;
import async.CoroutineScope;
import com.google.android.gms.internal.measurement.Z1_2;
import core.Unit;
import coroutine.CoroutineImpl;
import functions.CoroutineFunction;
import helpers.CharArrays;
import suspension.CoroutineSingletons;

/**
 * Coroutine body that flags empty input and, only when asked to apply, publishes the matching
 * message, result and status.
 */
public final class InputValidationLambda extends CoroutineImpl implements CoroutineFunction {
    public final CertificateViewModel this$0;
    public final String $inputText;
    public final boolean $applyChanges;

    public InputValidationLambda(CertificateViewModel certificateViewModel, String inputText, boolean applyChanges, Continuation continuation) {
        super(continuation);
        this.this$0 = certificateViewModel;
        this.$inputText = inputText;
        this.$applyChanges = applyChanges;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new InputValidationLambda(this.this$0, this.$inputText, this.$applyChanges, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((InputValidationLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        CharArrays.setState(8, this.this$0.loadingLiveData);
        // The error flag is always updated, even when changes are not applied.
        this.this$0.errorLiveData.setValue(this.$inputText == null || this.$inputText.length() == 0);
        // Without apply, only loading and error change; message, result and status keep their
        // earlier values.
        if (this.$applyChanges) {
            String text = this.$inputText;
            if (text == null || text.length() == 0) {
                this.this$0.messageLiveData.setValue(new Integer(2131952181));
                // Empty input clears the result to null together with status 0.
                this.this$0.resultLiveData.setValue(null);
                this.this$0.statusLiveData.setValue(new Integer(0));
            } else {
                this.this$0.messageLiveData.setValue(new Integer(2131952182));
                this.this$0.resultLiveData.setValue(this.$inputText);
                this.this$0.statusLiveData.setValue(new Integer(1));
            }
        }
        return Unit.INSTANCE;
    }
}
