package app.auth;

import app.context.Continuation;
import async.CoroutineScope;
import com.fendetra.ccia.model.data.PopUpAdInfo;
import com.google.android.gms.internal.measurement.Z1_2;
import core.Unit;
import coroutine.CoroutineImpl;
import functions.CoroutineFunction;
import network.Response;
import suspension.CoroutineSingletons;

/**
 * Stores a successful popup ad response in the shared static field and pushes it to errorSource.
 */
public final class PopUpAdLambda extends CoroutineImpl implements CoroutineFunction {
    public final Response $result;
    public final AdBannerViewModel this$0;

    public PopUpAdLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new PopUpAdLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PopUpAdLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        // Failed responses change nothing.
        if (this.$result.status.isSuccessful()) {
            // Static field shared by all AdBannerViewModel instances.
            AdBannerViewModel.popUpAd = (PopUpAdInfo) this.$result.data;
            this.this$0.errorSource.setValue(AdBannerViewModel.popUpAd);
        }
        return Unit.INSTANCE;
    }
}
