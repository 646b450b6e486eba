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
 * ExportV1Fragment's move to the PC: opens a session, shows its number, waits for the PC and sends it the selected certificate. Written from its caller; each step is reported through CertViewModel2.post.
 */
public final class CertIssueCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CertViewModel2 vm;
    public final PasscodeActivity2 host;
    public final String uuid;
    public final Handler handler;

    public CertIssueCoroutine(CertViewModel2 vm, PasscodeActivity2 host, String uuid, Handler handler, Continuation continuation) {
        super(2, continuation);
        this.vm = vm;
        this.host = host;
        this.uuid = uuid;
        this.handler = handler;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new CertIssueCoroutine(vm, host, uuid, handler, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((CertIssueCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        byte[][] parts = CertViewModel2.readFolder(FileRegistry.getInstance().selected.path);
        JCertTransfer t = vm.open(host.getPackageName(), null);
        int ret = t.UST_TRANS_Init(null, 0, null, 0);
        if (ret == 0) ret = t.UST_TRANS_GenerateCertNum(0, 13, uuid);
        if (ret != 0) { vm.post(handler, 3000, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 0, t.GetCertNum());
        ret = t.UST_TRANS_IsPCconnected();
        if (ret != 0) { vm.post(handler, 3001, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 2, null);
        ret = t.UST_TRANS_ExportCert(0, parts[0], parts[1], parts[2], parts[3]);
        if (ret != 0) { vm.post(handler, 3002, String.valueOf(ret)); return Unit.INSTANCE; }
        vm.post(handler, 1, null);
        return Unit.INSTANCE;
    }
}
