package app.auth;

import app.context.Continuation;
import async.CoroutineScope;
import com.fendetra.ccia.model.data.AdInfoList;
import com.google.android.gms.internal.measurement.Z1_2;
import core.Unit;
import coroutine.CoroutineImpl;
import functions.CoroutineFunction;
import network.Response;
import suspension.CoroutineSingletons;

/**
 * Stores a successful popup ad-list response in the shared static field and pushes it to
 * loadingSource.
 */
public final class AdInfoLambda extends CoroutineImpl implements CoroutineFunction {
    public final Response $result;
    public final AdBannerViewModel this$0;

    public AdInfoLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new AdInfoLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AdInfoLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        // A failed response leaves both the static list and loadingSource unchanged.
        if (this.$result.status.isSuccessful()) {
            // Static field, so every AdBannerViewModel instance sees this list.
            AdBannerViewModel.adPopupList = (AdInfoList) this.$result.data;
            this.this$0.loadingSource.setValue(AdBannerViewModel.adPopupList);
        }
        return Unit.INSTANCE;
    }
}
