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
 * ImportV1Fragment's move from the PC: opens a session, shows its number, waits for the PC and stores the certificate it sends under CERT_PATH (the app's NPKI folder). Written from its caller; each step is reported through CertViewModel2.post.
 */
public final class CertRequestCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PasscodeActivity2 host;
    public final Handler handler;
    public final CertViewModel2 vm;
    public final String uuid;
    public final String certPath;

    public CertRequestCoroutine(PasscodeActivity2 host, Handler handler, Continuation continuation, CertViewModel2 vm, String uuid, String certPath) {
        super(2, continuation);
        this.host = host;
        this.handler = handler;
        this.vm = vm;
        this.uuid = uuid;
        this.certPath = certPath;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CertRequestCoroutine(host, handler, continuation, vm, uuid, certPath);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CertRequestCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        JCertTransfer t = vm.open(host.getPackageName(), null);
        int ret = t.UST_TRANS_Init(null, 0, null, 0);
        if (ret == 0) ret = t.UST_TRANS_GenerateCertNum(0, 13, uuid);
        if (ret != 0) { vm.post(handler, 3000, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 0, t.GetCertNum());
        ret = t.UST_TRANS_IsPCconnected();
        if (ret != 0) { vm.post(handler, 3001, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 2, null);
        ret = t.UST_TRANS_ImportCert();
        if (ret != 0) { vm.post(handler, 3002, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.store(certPath);
        vm.post(handler, 1, null);
        return Unit.INSTANCE;
    }
}
