/*
 * Publishes a signing outcome to a CertificateViewModel on the main thread. $valueRef holds an
 * error text. When it is null or empty, the signature from $signatureRef goes to progressLiveData,
 * a labelled copy goes to resultLiveData with success_sign, and status is set to 0. Otherwise
 * fail_sign is shown with the error as result and status 1. loadingLiveData is set to 8 first in
 * both cases.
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

public final class RefSignDataCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Error text; null or empty means the signing succeeded. It is read when the lambda runs.
     */
    public final Ref.ObjectRef $valueRef;
    /**
     * Signature text, used only on success.
     */
    public final Ref.ObjectRef $signatureRef;
    public final CertificateViewModel this$0;

    public RefSignDataCoroutine(CertificateViewModel viewModel, Ref.ObjectRef valueHolder, Ref.ObjectRef signatureHolder,
            Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$valueRef = valueHolder;
        this.$signatureRef = signatureHolder;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // The same holders are passed on, so every run reads their current elements.
        return new RefSignDataCoroutine(this.this$0, this.$valueRef, this.$signatureRef, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((RefSignDataCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.loadingLiveData.setValue(Integer.valueOf(8));
        String stripped = (String) this.$valueRef.element;
        if (stripped == null || stripped.length() == 0) {
            MutableLiveData mutableLiveData2 = this.this$0.progressLiveData;
            String other = (String) this.$signatureRef.element;
            // A null signature is stored in progressLiveData as an empty string rather than null.
            if (other == null) {
                other = "";
            }
            mutableLiveData2.setValue(other);
            this.this$0.messageLiveData.setValue(R.string.success_sign);
            MutableLiveData mutableLiveData = this.this$0.resultLiveData;
            // The result text is a fixed label followed by the signature text.
            String stringBuilder4 = "전자서명 데이터: " + (String) this.$signatureRef.element;
            mutableLiveData.setValue(stringBuilder4);
            this.this$0.statusLiveData.setValue(0);
        } else {
            this.this$0.messageLiveData.setValue(Integer.valueOf(R.string.fail_sign));
            // On failure, the error text itself becomes the result.
            this.this$0.resultLiveData.setValue(this.$valueRef.element);
            this.this$0.statusLiveData.setValue(1);
        }
        return Unit.INSTANCE;
    }
}
