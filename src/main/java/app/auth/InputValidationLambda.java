/*
 * Runs as a coroutine body that reports on a captured input string to CertificateViewModel. It
 * always sets loadingLiveData to 8 and sets errorLiveData to true for null or empty input. When
 * applyChanges is true, it also sets a message resource, the result and a status. create copies
 * the captured values onto a new continuation, invoke runs the copy, and nothing suspends.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class InputValidationLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertificateViewModel this$0;
    public final String $inputText;
    public final boolean $applyChanges;

    public InputValidationLambda(CertificateViewModel certificateViewModel, String inputText, boolean applyChanges, Continuation continuation) {
        super(2, continuation);
        this.this$0 = certificateViewModel;
        this.$inputText = inputText;
        this.$applyChanges = applyChanges;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new InputValidationLambda(this.this$0, this.$inputText, this.$applyChanges, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((InputValidationLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        this.this$0.loadingLiveData.setValue(Integer.valueOf(8));
        // Set regardless of applyChanges, so an error still shows when changes are not applied.
        this.this$0.errorLiveData.setValue(this.$inputText == null || this.$inputText.length() == 0);
        // When false, the method stops after the loading and error updates, and message, result
        // and status keep their old values.
        if (this.$applyChanges) {
            String text = this.$inputText;
            // Empty input sets a null result and status 0. Non-empty input such as "abc" sets
            // result "abc" and status 1, each with its own message resource.
            if (text == null || text.length() == 0) {
                this.this$0.messageLiveData.setValue(new Integer(2131952181));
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
