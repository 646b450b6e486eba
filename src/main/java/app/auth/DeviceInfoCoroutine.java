package app.auth;

import android.os.Handler;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * MsgRelayActivity's poll start (CMD 1003, handshake) for the transaction in {@code token}: sends the device's
 * keystore public key and a fresh R1 to the relay server at {@code email}; R1 is kept in {@code payload}, from which
 * MsgRelayActivity.handleResponse later derives the session key. The server's answer goes to the handler.
 * Written from its caller (MsgRelayActivity.startPolling); a failure goes to the view model's exception handler.
 */
public final class DeviceInfoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RequestState this$0;
    public final Handler $handler;

    public DeviceInfoCoroutine(RequestState viewModel, Handler handler, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$handler = handler;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeviceInfoCoroutine(this.this$0, this.$handler, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeviceInfoCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        RequestState vm = this.this$0;
        try {
            vm.payload = vm.account.reqStartHandShake(vm.email, vm.token, vm.config, this.$handler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
