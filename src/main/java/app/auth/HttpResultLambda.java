/*
 * Runs as a coroutine body that sets FidoAuthViewModel.resultLiveData to an HttpResult captured at
 * construction. create rebinds the view model and result to a new continuation, invoke runs that
 * copy, and invokeSuspend writes the value and finishes without suspending.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import com.fendetra.ccia.model.data.HttpResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class HttpResultLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FidoAuthViewModel this$0;
    public final HttpResult $result;

    public HttpResultLambda(FidoAuthViewModel fidoAuthViewModel, HttpResult httpResult, Continuation continuation) {
        super(2, continuation);
        this.this$0 = fidoAuthViewModel;
        this.$result = httpResult;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new HttpResultLambda(this.this$0, this.$result, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((HttpResultLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure the coroutine was resumed with is rethrown instead of being published.
        ResultKt.throwOnFailure(result);
        // MutableLiveData.setValue must be called on the main thread, so this body has to run on a
        // main-thread dispatcher.
        this.this$0.resultLiveData.setValue(this.$result);
        return Unit.INSTANCE;
    }
}
