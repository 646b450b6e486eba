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
 * Stores a successful banner ad-list response in the shared static field and pushes it to
 * likeyResultSource.
 */
public final class AdInfoListLambda extends CoroutineImpl implements CoroutineFunction {
    public final Response $result;
    public final AdBannerViewModel this$0;

    public AdInfoListLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Continuation continuation, Object value) {
        return new AdInfoListLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AdInfoListLambda) create((Continuation) continuation, (CoroutineScope) scope)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Z1_2.s(result);
        // On failure the previously stored banner list is kept.
        if (this.$result.status.isSuccessful()) {
            // Written to a static field, so the value is shared across all instances.
            AdBannerViewModel.adBannerList = (AdInfoList) this.$result.data;
            this.this$0.likeyResultSource.setValue(AdBannerViewModel.adBannerList);
        }
        return Unit.INSTANCE;
    }
}
