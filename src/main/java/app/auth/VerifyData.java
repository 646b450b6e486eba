package app.auth;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import app.crypto.CertStore;
import app.crypto.DataEntry;
import app.fido.log.Logger;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

/**
 * UniSign's PKCS#7 signing of the caller's text with a local certificate (CloudActionConsumer, "SIGN_PKCS#7"), the
 * local counterpart of the cloud sign job: the signed data (Base64) or the error goes to SignatureDataCoroutine on
 * the main thread. Written from its caller.
 */
public final class VerifyData extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DataEntry cert;
    public final String plainText;
    public final String password;
    public final CertViewModel viewModel;

    public VerifyData(DataEntry cert, String plainText, String password, CertViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.cert = cert;
        this.plainText = plainText;
        this.password = password;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VerifyData(cert, plainText, password, viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((VerifyData) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Ref.ObjectRef error = new Ref.ObjectRef();
        Ref.ObjectRef result = new Ref.ObjectRef();
        try {
            CertStore store = CertStore.getInstance();
            byte[] signed = store.unwrap(password.getBytes(StandardCharsets.UTF_8), cert.payload, cert.readPreview(),
                    plainText.getBytes(StandardCharsets.UTF_8));
            if (signed == null || signed.length == 0) {
                error.element = "전자서명된 데이터가 없습니다.";
            } else {
                result.element = store.encode(signed);
            }
        } catch (Exception e) {
            error.element = e.getMessage() != null ? e.getMessage() : e.toString();
            Logger.error(viewModel.simpleName, e.toString());
        }
        new Handler(Looper.getMainLooper()).post(() -> new SignatureDataCoroutine(viewModel, error, result, null).invokeSuspend(Unit.INSTANCE));
        return Unit.INSTANCE;
    }
}
