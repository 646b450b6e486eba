package app.auth;

import app.context.Continuation;
import async.CoroutineScope;
import com.fendetra.ccia.model.data.HttpResult;
import com.google.android.gms.internal.measurement.Z1_2;
import core.Unit;
import coroutine.CoroutineImpl;
import functions.CoroutineFunction;
import suspension.CoroutineSingletons;

/**
 * Coroutine body that posts the given HTTP result to resultLiveData, with no status check.
 */
public final class HttpResultLambda extends CoroutineImpl implements CoroutineFunction {
    public final FidoAuthViewModel this$0;
    public final HttpResult $result;

    public HttpResultLambda(FidoAuthViewModel fidoAuthViewModel, HttpResult httpResult, Continuation continuation) {
        super(continuation);
        this.this$0 = fidoAuthViewModel;
        this.$result = httpResult;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new HttpResultLambda(this.this$0, this.$result, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((HttpResultLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        // Null is posted as is.
        this.this$0.resultLiveData.setValue(this.$result);
        return Unit.INSTANCE;
    }
}
