/*
 * Runs as a coroutine body that takes a finished Retrofit response and, when it succeeded, stores
 * the body in the static AdBannerViewModel.popUpAd and passes it to the view model's errorSource.
 * create rebinds the captured response and view model to a new continuation, invoke runs it, and
 * invokeSuspend completes without suspending. A failed response leaves both untouched.
 */
package app.auth;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import com.fendetra.ccia.model.data.PopUpAdInfo;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import retrofit2.Response;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class PopUpAdLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Response $result;
    public final AdBannerViewModel this$0;

    public PopUpAdLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(2, continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PopUpAdLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((PopUpAdLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a resume failure before the response is inspected.
        ResultKt.throwOnFailure(result);
        if (this.$result.isSuccessful()) {
            // The static is assigned first, so it and errorSource share the same PopUpAdInfo
            // reference.
            AdBannerViewModel.popUpAd = (PopUpAdInfo) this.$result.body();
            this.this$0.errorSource.setValue(AdBannerViewModel.popUpAd);
        }
        return Unit.INSTANCE;
    }
}
