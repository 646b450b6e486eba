/*
 * Runs as a coroutine body that reads two Ref.ObjectRef holders shared with the launching code and
 * publishes to CertificateViewModel. It always sets loadingLiveData to 8. When the input holder is
 * empty, progress and a labelled result come from the result holder, with status 0. Otherwise the
 * input itself becomes the result, with status 1. create passes the same holders to each copy, and
 * nothing suspends.
 */
package app.auth;

import androidx.lifecycle.MutableLiveData;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SignatureDataLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertificateViewModel this$0;
    /**
     * A shared holder whose element is read when the body runs, so values written by the launcher
     * before dispatch are seen.
     */
    public final Ref.ObjectRef $inputField;
    public final Ref.ObjectRef $resultField;

    public SignatureDataLambda(CertificateViewModel certificateViewModel, Ref.ObjectRef resultHolder, Ref.ObjectRef resultHolder2, Continuation continuation) {
        super(2, continuation);
        this.this$0 = certificateViewModel;
        this.$inputField = resultHolder;
        this.$resultField = resultHolder2;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new SignatureDataLambda(this.this$0, this.$inputField, this.$resultField, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((SignatureDataLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        this.this$0.loadingLiveData.setValue(Integer.valueOf(8));
        CharSequence input = (CharSequence) this.$inputField.element;
        // A null or empty input element selects the result-holder branch.
        if (input == null || input.length() == 0) {
            MutableLiveData progressLiveData = this.this$0.progressLiveData;
            String progress = (String) this.$resultField.element;
            // A null result element is published to progressLiveData as "".
            if (progress == null) {
                progress = "";
            }
            progressLiveData.setValue(progress);
            this.this$0.messageLiveData.setValue(new Integer(2131952164));
            // The result is the fixed label followed by the result holder's element.
            this.this$0.resultLiveData.setValue("전자서명 데이터: " + ((String) this.$resultField.element));
            this.this$0.statusLiveData.setValue(new Integer(0));
        } else {
            this.this$0.messageLiveData.setValue(Integer.valueOf(2131952160));
            // The input element is published as the result unchanged.
            this.this$0.resultLiveData.setValue(this.$inputField.element);
            this.this$0.statusLiveData.setValue(new Integer(1));
        }
        return Unit.INSTANCE;
    }
}
