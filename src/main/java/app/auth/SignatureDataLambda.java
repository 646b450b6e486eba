package app.auth;

import androidx.lifecycle.D_2;
import app.context.Continuation;
import async.CoroutineScope;
import com.google.android.gms.internal.measurement.Z1_2;
import core.Unit;
import coroutine.CoroutineImpl;
import functions.CoroutineFunction;
import helpers.CharArrays;
import runtime.ResultHolder;
import suspension.CoroutineSingletons;

/**
 * Coroutine body that publishes the signature-data outcome to the view model's live data, choosing
 * by whether the input holder is empty.
 */
public final class SignatureDataLambda extends CoroutineImpl implements CoroutineFunction {
    public final CertificateViewModel this$0;
    public final ResultHolder $inputField;
    public final ResultHolder $resultField;

    public SignatureDataLambda(CertificateViewModel certificateViewModel, ResultHolder resultHolder, ResultHolder resultHolder2, Continuation continuation) {
        super(continuation);
        this.this$0 = certificateViewModel;
        this.$inputField = resultHolder;
        this.$resultField = resultHolder2;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new SignatureDataLambda(this.this$0, this.$inputField, this.$resultField, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SignatureDataLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        // Loading state is set to 8 before any result is published, on both branches.
        CharArrays.setState(8, this.this$0.loadingLiveData);
        CharSequence input = (CharSequence) this.$inputField.value;
        // A null input is treated the same as an empty one and takes the fallback branch.
        if (input == null || input.length() == 0) {
            D_2 progressLiveData = this.this$0.progressLiveData;
            String progress = (String) this.$resultField.value;
            if (progress == null) {
                // Progress never receives null; a missing result becomes an empty string.
                progress = "";
            }
            progressLiveData.setValue(progress);
            this.this$0.messageLiveData.setValue(new Integer(2131952164));
            // The label uses the raw holder value, so a null result shows as the text "null" here
            // even though progress got "".
            this.this$0.resultLiveData.setValue("전자서명 데이터: " + ((String) this.$resultField.value));
            this.this$0.statusLiveData.setValue(new Integer(0));
        } else {
            // Non-empty input takes the other message id and status 1, and the input itself
            // becomes the result.
            CharArrays.setState(2131952160, this.this$0.messageLiveData);
            this.this$0.resultLiveData.setValue(this.$inputField.value);
            this.this$0.statusLiveData.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
