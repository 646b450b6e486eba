package com.fendetra.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.R;
import com.fendetra.android.cloud.common.CloudConstants;
import com.fendetra.android.cloud.connection.WebInterface;
import com.fendetra.android.cloud.view.CloudMainActivity;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.CertToolkitMgr;
import com.fendetra.androidustk;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoResult;

import fidoserver.FidoServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * FIDO registration through the cloud web host, from step 2 on, playing the page (which posts to the FIDO server
 * stand-in) and the PIN screen (which makes the response): step 1's licence check refuses every key (see
 * CloudWebHostTest), so the test sets up the library past it, as the FIDO library's own test does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CloudFidoRegistrationTest {

    private FidoServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void registersThroughTheBridgeWithThePinScreensResponse() throws Exception {
        AndroidKeyStoreProvider.install();
        CloudMainActivity main = Robolectric.buildActivity(CloudMainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.cloud_webview);
        WebInterface bridge = (WebInterface) shadowOf(webView).getJavascriptInterface("CloudInterface");
        Fido fido = pastTheLicence(main);
        set(main, CloudMainActivity.class, "fido", fido);
        Constants.setUserName("kim_*cloud");
        server = new FidoServer(new FidoUtil(main).getFacetID(), "FEND#0001", 0x86);
        server.start();

        // Step 1's request, as generateRequestForFido makes it past the licence; the page posts it.
        CloudConstants.Companion.setMOperationType(Constants.OperationType.REQ_REGISTRATION);
        FidoResult request = fido.generateRequestMessageForRegistration("kim_*cloud", "", Constants.OperationType.REQ_REGISTRATION);
        String reply = post("REQUEST=" + map(request, FidoResult.FidoResultKey.REG_REQUEST_MSG).get("REQUEST"));

        // Step 2: the reply is parsed and the PIN screen (no fingerprint asked) is started for the user's check.
        bridge.fidoRegStep2(reply);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult auth = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CloudConstants.FIDO_AUTH, auth.requestCode);
        assertEquals("com.fendetra.android.cloud.view.CloudPasscodeActivity", auth.intent.getComponent().getClassName());
        assertEquals(Constants.OperationType.REQ_REGISTRATION.value(), auth.intent.getIntExtra("TYPE", 0));

        // The PIN screen returns the response message; the page is handed it and posts it.
        Map<String, String> response = map(fido.generateResponseMessageForRegistration(), FidoResult.FidoResultKey.REG_RESPONSE_MSG);
        String script = answer(webView, () -> shadowOf(main).receiveResult(auth.intent, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE", new HashMap<>(response))));
        assertTrue(script, script.startsWith("javascript:fidoResponseCallback('"));
        String verdict = post("RESPONSE=" + response.get("RESPONSE"));

        // Step 3: the server's verdict is applied and the result goes to the page.
        script = answer(webView, () -> bridge.fidoRegStep3(verdict));
        assertTrue(script, script.contains("\"errCode\":\"0\""));
        assertTrue(server.isRegistered("kim_*cloud"));
    }

    private interface Call {
        void run() throws Exception;
    }

    private static String answer(WebView webView, Call call) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String before = shadow.getLastEvaluatedJavascript();
        call.run();
        for (int i = 0; i < 100 && shadow.getLastEvaluatedJavascript() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String script = shadow.getLastEvaluatedJavascript();
        return script == before ? null : script;
    }

    /** The state past the FIDO licence: the app's signing certificate, a toolkit made without its licence step, the licensed company code. */
    private static Fido pastTheLicence(Activity activity) throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(info.signingInfo)).setSignatures(new Signature[]{new Signature(signingCertificate())});
        Fido fido = Fido.getInstance(activity);
        fido.initFidoLib(activity, "not-a-licence", null);
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        CertToolkitMgr manager = (CertToolkitMgr) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, CertToolkitMgr.class);
        set(manager, CertToolkitMgr.class, "toolkit", new androidustk());
        set(null, CertToolkitMgr.class, "instance", manager);
        Map<String, String> licenseInfo = new HashMap<>();
        licenseInfo.put("CompanyCode", "FENDETRA");
        set(fido, Fido.class, "licenseInfo", licenseInfo);
        set(fido, Fido.class, "companyCodeHash", "company-code-hash");
        Constants.setFidoType(0);
        fido.getConfInfo();
        return fido;
    }

    private static byte[] signingCertificate() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=app signer");
        Date now = new Date();
        return new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name,
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(FidoResult result, FidoResult.FidoResultKey key) {
        assertEquals(result.getErrMessage(), 0, result.getErrCode());
        return (Map<String, String>) result.resultSparse.get(key.value());
    }

    private String post(String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
