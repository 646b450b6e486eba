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
 * ExportV2Fragment's move to another phone (move number): the selected certificate, opened with CERT_PASSWORD, is sent once the receiver has joined with the number shown. Written from its caller; each step is reported through CertViewModel2.post.
 */
public final class CertInstallCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PasscodeActivity2 host;
    public final Handler handler;
    public final CertViewModel2 vm;
    public final String uuid;
    public final String password;

    public CertInstallCoroutine(PasscodeActivity2 host, Handler handler, Continuation continuation, CertViewModel2 vm, String uuid, String password) {
        super(2, continuation);
        this.host = host;
        this.handler = handler;
        this.vm = vm;
        this.uuid = uuid;
        this.password = password;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CertInstallCoroutine(host, handler, continuation, vm, uuid, password);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CertInstallCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        byte[][] parts = CertViewModel2.readFolder(FileRegistry.getInstance().selected.path);
        JCertTransfer t = vm.open(host.getPackageName(), null);
        int ret = t.UST_TRANS_Init(null, 0, null, 0);
        if (ret == 0) ret = t.UST_TRANS_V2_GenerateCertNum(uuid, password.getBytes(), parts[0], parts[1]);
        if (ret != 0) { vm.post(handler, 3000, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 0, t.GetCertNum());
        ret = t.UST_TRANS_V2_IsReceiverConnected();
        if (ret != 0) { vm.post(handler, 3001, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 2, null);
        ret = t.UST_TRANS_ExportCert(0, parts[0], parts[1], parts[2], parts[3]);
        if (ret != 0) { vm.post(handler, 3002, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 1, null);
        return Unit.INSTANCE;
    }
}
