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
 * UniSign's signature over the caller's digest with a local certificate (CloudActionConsumer, "SIGN_NoPlainText"),
 * the local counterpart of the cloud DecryptSignedDataCoroutine: the digest is the Base64 text, the hash algorithm
 * the number in keyName (0xdd, SHA-256, when none); the signature (Base64) or the error goes to SetPairStatusJob on
 * the main thread. Written from its caller.
 */
public final class DecryptData extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DataEntry cert;
    public final String digest;
    public final String keyName;
    public final String password;
    public final CertViewModel viewModel;

    public DecryptData(DataEntry cert, String digest, String keyName, String password, CertViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.cert = cert;
        this.digest = digest;
        this.keyName = keyName;
        this.password = password;
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DecryptData(cert, digest, keyName, password, viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DecryptData) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Ref.ObjectRef error = new Ref.ObjectRef();
        Ref.ObjectRef result = new Ref.ObjectRef();
        try {
            CertStore store = CertStore.getInstance();
            int opmode = keyName != null ? Integer.parseInt(keyName) : 0xdd;
            byte[] signature = store.decryptSigned(cert.payload, cert.readPreview(), store.decode(digest), opmode,
                    password.getBytes(StandardCharsets.UTF_8));
            if (signature == null || signature.length == 0) {
                error.element = "전자서명된 데이터가 없습니다.";
            } else {
                result.element = store.encode(signature);
            }
        } catch (Exception e) {
            error.element = e.getMessage() != null ? e.getMessage() : e.toString();
            Logger.error(viewModel.simpleName, e.toString());
        }
        new Handler(Looper.getMainLooper()).post(() -> new SetPairStatusJob(viewModel, error, result, null).invokeSuspend(Unit.INSTANCE));
        return Unit.INSTANCE;
    }
}
