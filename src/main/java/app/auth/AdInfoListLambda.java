/*
 * Runs as a coroutine body that takes a finished Retrofit response and, only when it succeeded,
 * stores the body in the static AdBannerViewModel.adBannerList and passes that same list to the
 * view model's likeyResultSource. create copies the captured response and view model onto a new
 * continuation, invoke runs the copy, and invokeSuspend completes without suspending. A failed
 * response changes nothing.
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

public final class AdInfoListLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Set once by the constructor and read only in invokeSuspend.
     */
    public final Response $result;
    public final AdBannerViewModel this$0;

    public AdInfoListLambda(Response response, AdBannerViewModel adBannerViewModel, Continuation continuation) {
        super(2, continuation);
        this.$result = response;
        this.this$0 = adBannerViewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AdInfoListLambda(this.$result, this.this$0, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((AdInfoListLambda) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows a failure the coroutine was resumed with, before any field is written.
        ResultKt.throwOnFailure(result);
        if (this.$result.isSuccessful()) {
            // Written before being published, so the static and likeyResultSource refer to one
            // list.
            AdBannerViewModel.adBannerList = (AdInfoList) this.$result.body();
            this.this$0.likeyResultSource.setValue(AdBannerViewModel.adBannerList);
        }
        return Unit.INSTANCE;
    }
}
