package viewmodel;

import android.os.Handler;

import app.auth.RequestState;

import java.nio.charset.StandardCharsets;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * MsgRelayActivity's answer (CMD 1011): the FIDO response of FidoActivity, AES-encrypted under the session key that
 * MsgRelayActivity.handleResponse derived, sent to the relay server for the transaction. The server's answer goes to
 * the handler. Written from its caller (ViewCallback kind 16); a failure goes to the view model's exception handler.
 */
public final class RelayRequestTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RequestState this$0;
    public final String $payload;
    public final Handler $handler;

    public RelayRequestTask(RequestState viewModel, String payload, Handler handler, Continuation continuation) {
        super(2, continuation);
        this.this$0 = viewModel;
        this.$payload = payload;
        this.$handler = handler;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new RelayRequestTask(this.this$0, this.$payload, this.$handler, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RelayRequestTask) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        RequestState vm = this.this$0;
        try {
            vm.account.setSessionKey(vm.account.sessionData);
            vm.account.reqApplicatonSPData(vm.email, vm.token, vm.config, this.$payload.getBytes(StandardCharsets.UTF_8), this.$handler);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Unit.INSTANCE;
    }
}
