/*
 * Runs as a coroutine body that takes an already finished Retrofit response and, when the response
 * succeeded, stores its body in the static AdBannerViewModel.adPopupList and passes the same list
 * to the view model's loadingSource. create rebinds the captured response and view model to a new
 * continuation, invoke runs that copy, and invokeSuspend does the work without suspending. An
 * unsuccessful response leaves both the static field and loadingSource unchanged.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import com.fendetra.ccia.model.data.AdInfoList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import retrofit2.Response;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class AdInfoLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Captured when the coroutine is built; invokeSuspend is the only method that reads it.
     */
    public final Response $result;
    public final AdBannerViewModel this$0;

    public AdInfoLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(2, continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AdInfoLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AdInfoLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the coroutine was resumed with a failure, so no state is changed in that
        // case.
        ResultKt.throwOnFailure(result);
        if (this.$result.isSuccessful()) {
            // The static is assigned first, so it and loadingSource hold the same list reference.
            AdBannerViewModel.adPopupList = (AdInfoList) this.$result.body();
            this.this$0.loadingSource.setValue(AdBannerViewModel.adPopupList);
        }
        return Unit.INSTANCE;
    }
}
