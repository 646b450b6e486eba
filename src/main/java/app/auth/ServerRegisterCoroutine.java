package app.auth;

import android.os.Handler;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * PcConnectActivity's registration (CMD 1025): binds this phone's push token to the connect code the user typed, at
 * the relay server's url (app number 1, as the relay client's other caller sends). The server's answer goes to the
 * handler (PcConnectHandler, Bundle "Body"). Written from its caller (FcmTokenCompleteListener); a failure goes to
 * the view model's exception handler.
 */
public final class ServerRegisterCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RequestState this$0;
    public final String $url;
    public final String $code;
    public final String $token;
    public final Handler $handler;

    public ServerRegisterCoroutine(RequestState viewModel, String url, String code, String token, Handler handler, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$url = url;
        this.$code = code;
        this.$token = token;
        this.$handler = handler;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ServerRegisterCoroutine(this.this$0, this.$url, this.$code, this.$token, this.$handler, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ServerRegisterCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        RequestState vm = this.this$0;
        try {
            vm.account.reqSecretSpData(this.$url, this.$code, this.$token, vm.config, 1, this.$handler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
