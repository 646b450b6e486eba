/*
 * Main-thread result of a signing request for CertViewModel. It sets progress to 8 and tests
 * $signDataRef for text. When it holds none, the text in $errorRef is stored in signData and shown
 * after a fixed label, with success_sign and isVisible 0. Otherwise fail_sign is shown with the
 * $signDataRef text as detail and isVisible 1.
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

public final class SignatureDataCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Checked for emptiness; its text becomes the failure detail.
     */
    public final Ref.ObjectRef $signDataRef;
    /**
     * Text stored into signData and shown on success.
     */
    public final Ref.ObjectRef $errorRef;
    public final CertViewModel this$0;

    public SignatureDataCoroutine(CertViewModel viewModel, Ref.ObjectRef signatureHolder,
            Ref.ObjectRef errorHolder, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$signDataRef = signatureHolder;
        this.$errorRef = errorHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Each new instance keeps the same two holders in the same roles.
        return new SignatureDataCoroutine(this.this$0, this.$signDataRef, this.$errorRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((SignatureDataCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.progress.setValue(Integer.valueOf(8));
        String signDataValue = (String) this.$signDataRef.element;
        // For example, $signDataRef "" with $errorRef "sigtext" stores "sigtext" in signData and
        // shows it after the label.
        if (signDataValue == null || signDataValue.length() == 0) {
            MutableLiveData mutableLiveData2 = this.this$0.signData;
            String other = (String) this.$errorRef.element;
            // A null element is stored in signData as an empty string.
            if (other == null) {
                other = "";
            }
            mutableLiveData2.setValue(other);
            this.this$0.messageText.setValue(Integer.valueOf(R.string.success_sign));
            MutableLiveData mutableLiveData = this.this$0.detailText;
            String stringBuilder4 = "전자서명 데이터: " + (String) this.$errorRef.element;
            mutableLiveData.setValue(stringBuilder4);
            this.this$0.isVisible.setValue(0);
        } else {
            this.this$0.messageText.setValue(Integer.valueOf(R.string.fail_sign));
            // The failure detail is the $signDataRef text, unchanged.
            this.this$0.detailText.setValue(this.$signDataRef.element);
            this.this$0.isVisible.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
