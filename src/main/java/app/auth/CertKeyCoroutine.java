package app.auth;

import android.os.Handler;

import com.fendetra.JCertTransfer;

import app.callback.PasscodeActivity2;
import app.crypto.CertStore;
import app.crypto.FileRegistry;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * AuthCodeFragment's move from another phone: joins the sender's session with the move number typed, receives the certificate and stores it under CERT_PATH (the app's NPKI folder). Written from its caller; each step is reported through CertViewModel2.post.
 */
public final class CertKeyCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PasscodeActivity2 host;
    public final String requestId;
    public final String certPath;
    public final String authCode;
    public final Handler handler;
    public final CertViewModel2 vm;

    public CertKeyCoroutine(PasscodeActivity2 host, String requestId, String certPath, String authCode, Handler handler, CertViewModel2 vm, Continuation continuation) {
        super(2, continuation);
        this.host = host;
        this.requestId = requestId;
        this.certPath = certPath;
        this.authCode = authCode;
        this.handler = handler;
        this.vm = vm;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CertKeyCoroutine(host, requestId, certPath, authCode, handler, vm, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CertKeyCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        JCertTransfer t = vm.open(host.getPackageName(), null);
        int ret = t.UST_TRANS_Init(null, 0, null, 0);
        if (ret == 0) ret = t.UST_TRANS_V2_SendReceiverInfo(requestId, requestId, authCode, authCode.length());
        if (ret != 0) { vm.post(handler, 3000, String.valueOf(ret)); return Unit.INSTANCE; }
        ret = t.UST_TRANS_ImportCert();
        if (ret != 0) { vm.post(handler, 3002, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.store(certPath);
        vm.post(handler, 1, null);
        return Unit.INSTANCE;
    }
}
