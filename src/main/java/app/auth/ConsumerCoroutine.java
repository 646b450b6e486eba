/*
 * Main-thread step after a password check for CertViewModel. It sets progress to 8, then looks at
 * the certificate reference. Null or empty text means no conflict, and the password is passed to
 * the completion callback. Any text is shown as overlapped_cert with that text as detail and
 * isVisible 1, and in that case the callback is not run.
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

import java.util.function.Consumer;

public final class ConsumerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The element is read when invokeSuspend runs, not when the lambda is built, so a value stored
     * into the holder after construction is seen.
     */
    public final Ref.ObjectRef $certRef;
    public final CertViewModel this$0;
    public final String $pw;
    public final Consumer<String> $completion;

    public ConsumerCoroutine(CertViewModel viewModel, Ref.ObjectRef certHolder, Consumer<String> completion,
            String password, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$certRef = certHolder;
        this.$completion = completion;
        this.$pw = password;
    }

    @Override // CoroutineImpl
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets a fresh instance carrying the same holder, callback and password.
        return new ConsumerCoroutine(this.this$0, this.$certRef, this.$completion, this.$pw, continuation);
    }

    @Override // CoroutineFunction
    public final Object invoke(Object obj, Object obj2) {
        return ((ConsumerCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // CoroutineImpl
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        this.this$0.progress.setValue(Integer.valueOf(8));
        String certValue = (String) this.$certRef.element;
        // For example, an element "" calls completion with $pw, while "cn=dup" shows that text
        // instead.
        if (certValue == null || certValue.length() == 0) {
            this.$completion.accept(this.$pw);
        } else {
            this.this$0.messageText.setValue(Integer.valueOf(R.string.overlapped_cert));
            this.this$0.detailText.setValue(this.$certRef.element);
            this.this$0.isVisible.setValue(Integer.valueOf(1));
        }
        return Unit.INSTANCE;
    }
}
