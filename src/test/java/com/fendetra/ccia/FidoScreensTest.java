package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.appcompat.app.AlertDialog;

import com.fendetra.ccia.ui.activity.BiometricActivity;
import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.ccia.ui.activity.PasscodeActivity;
import com.fendetra.fidota.error.FidoErrorDefine.ErrorCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.BigIntegers;

import com.google.gson.Gson;

import app.fido.FidoClient;
import app.registration.FidoRequestType;
import request.RequestContext;
import com.fendetra.fidota.model.uafresponse.FinalChallenge;
import com.fendetra.fidota.model.uafresponse.ChannelBindings;
import com.fendetra.fidota.model.uafresponse.Assertion;
import response.RegResponseExtension;
import response.RegResponseHeader;
import response.RegResponseMessage;
import start.Start;

import app.crypto.CertStore;
import app.fido.client.FidoManager;
import app.fido.passcode.SecurePrefs;
import app.fido.storage.FidoDatabase;
import app.fido.storage.FidoDbHelper;
import com.fendetra.fidota.error.FidoResult;
import app.registration.AppConstants;
import fidoserver.FidoServer;

/**
 * ccia's FIDO screens: the passcode screen setting and verifying a passcode, FidoActivity as an app starts it for
 * registration and authentication (at the licence, and past it against the FIDO server stand-in), and the biometric
 * screen's error and cancel results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FidoScreensTest {
    private static final String USER = "kim_*bank";
    private Context app;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        CertStore.instance = null;
        FidoManager.instance = null;
    }

    /**
     * Set (PASSCODE_TYPE 200, as FidoActivity.startPasscodeActivity starts it): a mismatched confirmation is refused,
     * the passcode typed twice is stored RSA-encrypted and the screen ends with the set's result (200). Verify (TYPE 20): a wrong passcode counts a failure; the right
     * one stops too, since comparing needs the toolkit's hash (CertStore), which justoolkit's hidden strings keep from
     * loading.
     */
    @Test
    public void passcodeIsSetTypedTwiceAndVerifyStopsAtTheToolkitHash() {
        PasscodeActivity set = Robolectric.buildActivity(PasscodeActivity.class, passcodeIntent().putExtra("PASSCODE_TYPE", 200)).setup().get();
        type(set, "worked", 2131296486);
        type(set, "workes", 2131296487);
        set.findViewById(2131296394).performClick();
        assertEquals(set.getString(2131952127), String.valueOf(((TextView) set.findViewById(2131296487)).getError()));
        SecurePrefs prefs = new SecurePrefs(app);
        assertFalse(prefs.isAuthRequired(10001));

        type(set, "worked", 2131296487);
        set.findViewById(2131296394).performClick();
        String stored = prefs.getPref("SECURE_PASSCODE");
        assertNotNull(stored);
        assertFalse(stored.contains("worked"));
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(result(set), result(set).startsWith("{\"errCode\":\"200\""));

        String wrongPin = set.getString(com.fendetra.ccia.R.string.wrong_pin_count);
        PasscodeActivity wrong = verify("wronged");
        assertTrue(message(), message().startsWith(wrongPin));
        assertFalse(wrong.isFinishing());

        PasscodeActivity right = verify("worked");
        assertTrue(message(), message().startsWith(wrongPin));
        assertFalse(right.isFinishing());
    }

    /**
     * An app asks for registration and for authentication: past the screen's certificate-store check (the state a
     * loaded toolkit gives) the start-up checks show their exit dialog, and the job stops at the FIDO licence, which
     * refuses every key: the result goes back to the app with the licence error.
     */
    @Test
    public void appRegistrationAndAuthenticationStopAtTheFidoLicence() throws Exception {
        storePastToolkitCheck();
        for (String op : new String[] {"Reg", "Auth"}) {
            Intent intent = new Intent(app, FidoActivity.class).putExtra("op", op).putExtra("appkey", "bm90LWEtbGljZW5jZQ")
                    .putExtra("userName", "kim").putExtra("serviceName", "bank").putExtra("fidoServerUrl", "http://127.0.0.1:9/");
            FidoActivity fido = Robolectric.buildActivity(FidoActivity.class, intent).setup().get();
            assertTrue(op, fido.isFinishing());
            assertEquals(USER, AppConstants.currentUserName);
            assertEquals(Activity.RESULT_OK, shadowOf(fido).getResultCode());
            String response = shadowOf(fido).getResultIntent().getStringExtra("response");
            String code = response.substring(response.indexOf(":\"") + 2, response.lastIndexOf('"'));
            String result = new String(Base64.decode(code, Base64.URL_SAFE), StandardCharsets.UTF_8);
            assertTrue(result, result.startsWith("{\"errCode\":\"" + ErrorCode.FIDO_LICENSE_CHECK_ERROR.value() + "\", \"errMessage\":\"LICENSE ERROR\""));
        }
    }

    /** An app's request for a K-FIDO service (serviceType 1) keys its user with the "_*KF" suffix. */
    @Test
    public void kFidoServiceRequestKeysTheUserWithItsSuffix() throws Exception {
        storePastToolkitCheck();
        Intent intent = new Intent(app, FidoActivity.class).putExtra("op", "Reg").putExtra("appkey", "bm90LWEtbGljZW5jZQ")
                .putExtra("userName", "kim").putExtra("serviceName", "bank").putExtra("serviceType", 1);
        Robolectric.buildActivity(FidoActivity.class, intent).setup();
        assertEquals(USER + "_*KF", AppConstants.currentUserName);
    }

    /**
     * Registration past the licence: the server's first reply lists the policy ("data") and the UAF request; the auth
     * type the app asks for (userVerification 4, passcode), which the policy (6) and the device allow, is kept as the
     * user's auth type, the request is taken, and the passcode screen starts for the registration (TYPE 1). The user
     * sets the passcode, which is stored; signing the registration needs the toolkit, which justoolkit's hidden strings
     * keep from loading: the screen stays on its success dialog with no result, and the server holds no registration.
     */
    @Test
    public void appRegistrationTakesTheServerPolicyAndStopsAtTheToolkitSigning() throws Exception {
        FidoServer server = server();
        try {
            FidoActivity fido = pastLicence("Reg", server);
            assertEquals(fido.getString(com.fendetra.ccia.R.string.processing_request_fido), ((TextView) fido.findViewById(com.fendetra.ccia.R.id.relay_message)).getText().toString());
            Intent passcode = awaitStarted(fido);
            assertEquals(PasscodeActivity.class.getName(), passcode.getComponent().getClassName());
            assertEquals(FidoRequestType.REQ_REGISTRATION.code, passcode.getIntExtra("TYPE", 0));
            assertEquals(4, new SecurePrefs(app).getPrefInt(USER));

            PasscodeActivity screen = Robolectric.buildActivity(PasscodeActivity.class, passcode).setup().get();
            type(screen, "worked", 2131296486);
            type(screen, "worked", 2131296487);
            screen.findViewById(2131296394).performClick();
            assertNotNull(new SecurePrefs(app).getPref("SECURE_PASSCODE"));
            // finishWithResult shows its dialog, then signing throws at the absent toolkit (error 118, which has no text)
            assertEquals(screen.getString(com.fendetra.ccia.R.string.authSuccess), message());
            assertFalse(screen.isFinishing());
            assertEquals(null, shadowOf(screen).getResultIntent());
            assertFalse(server.isRegistered(USER));
        } finally {
            server.stop();
        }
    }

    /**
     * An app asking for the fingerprint (userVerification 2) on a device with a fingerprint reader and a screen lock:
     * the fingerprint is kept as the user's auth type and the biometric screen starts for the registration.
     */
    @Test
    public void appRegistrationWithTheFingerprintStartsTheBiometricScreen() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        shadowOf(app.getSystemService(android.app.KeyguardManager.class)).setIsKeyguardSecure(true);
        FidoServer server = server();
        try {
            Intent biometric = awaitStarted(pastLicence("Reg", server, 2));
            assertEquals(BiometricActivity.class.getName(), biometric.getComponent().getClassName());
            assertEquals(FidoRequestType.REQ_REGISTRATION.code, biometric.getIntExtra("TYPE", 0));
            assertEquals(2, new SecurePrefs(app).getPrefInt(USER));
        } finally {
            server.stop();
        }
    }

    /**
     * Past the toolkit's signing (test state: the registration assertion that BioSignatureHelper.exchangeSecure lays
     * out, signed with a key made here, and the key ID the client keeps), the registration's answer goes to the server,
     * which verifies and keeps the key; the app gets success. Authentication then asks the server, finds the stored
     * key among those the server allows, and starts the passcode screen to verify (TYPE 20). A direct deregistration
     * then has the server drop the key, and the app gets success.
     */
    @Test
    public void registeredUserAuthenticatesUpToThePasscodeVerify() throws Exception {
        FidoServer server = server();
        try {
            FidoActivity reg = pastLicence("Reg", server);
            Intent passcode = awaitStarted(reg);
            byte[] keyID = "ccia-key-1".getBytes(StandardCharsets.UTF_8);
            reg.getViewModel().fidoManager.client.encodedSignature = Base64.encodeToString(keyID, 11);
            HashMap<String, String> response = new HashMap<>();
            response.put("RESPONSE", signedRegistration(new SecurePrefs(app).getApkKeyHash(), keyID));
            shadowOf(reg).receiveResult(passcode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE", response));
            await(reg::isFinishing);
            assertTrue(server.isRegistered(USER));
            assertTrue(result(reg), result(reg).startsWith("{\"errCode\":\"" + ErrorCode.NO_ERROR.value() + "\""));

            FidoActivity auth = pastLicence("Auth", server);
            Intent verify = awaitStarted(auth);
            assertEquals(PasscodeActivity.class.getName(), verify.getComponent().getClassName());
            assertEquals(FidoRequestType.REQ_AUTHENTICATION.code, verify.getIntExtra("TYPE", 0));
            assertEquals(Base64.encodeToString(keyID, 11), auth.getViewModel().fidoManager.client.selectedAccount.keyId);

            FidoActivity dereg = pastLicence("DirectDereg", server);
            await(dereg::isFinishing);
            assertTrue(result(dereg), result(dereg).startsWith("{\"errCode\":\"" + ErrorCode.NO_ERROR.value() + "\""));
            assertFalse(server.isRegistered(USER));
        } finally {
            server.stop();
        }
    }

    /** Authentication of a user the server has no key for: its 1404 goes back to the app, and no screen starts. */
    @Test
    public void unregisteredUserAuthenticationReturnsTheServerRefusal() throws Exception {
        FidoServer server = server();
        try {
            FidoActivity auth = pastLicence("Auth", server);
            await(auth::isFinishing);
            assertTrue(result(auth), result(auth).startsWith("{\"errCode\":\"1404\""));
            assertEquals(null, shadowOf(auth).peekNextStartedActivityForResult());
        } finally {
            server.stop();
        }
    }

    /** A registration reply that carries no UAF request gives the app's handler the empty-request error. */
    @Test
    public void registrationReplyWithoutUafRequestGivesAnError() throws Exception {
        FidoServer server = server();
        try {
            FidoActivity reg = pastLicence("Reg", server);
            awaitStarted(reg);
            FidoResult[] got = new FidoResult[1];
            reg.getViewModel().processResponse("{\"statusCode\":1200}", new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    got[0] = (FidoResult) message.obj;
                }
            });
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ErrorCode.UAF_REQUEST_COUNT_IS_EMPTY.value(), got[0].getErrCode());
        } finally {
            server.stop();
        }
    }

    /** A user's new PIN counter row keeps that user's other count, not one of another user's row. */
    @Test
    public void pincodeCounterRowKeepsOnlyTheSameUsersCount() {
        FidoDbHelper helper = new FidoDbHelper(app);
        helper.fidoDb.insertPincodePureInfo("kim", "3");
        helper.fidoDb.insertPincodeCertInfo("lee", "1");
        Cursor row = FidoDatabase.query("SELECT user_cert_auth_error_count FROM fido_pincode_info WHERE user_name = 'lee'");
        assertEquals(null, row.getString(0));
        row.close();
        helper.close();
    }

    /** A user's failure count is read from that user's row, not from another user's newer one. */
    @Test
    public void pincodeCountIsReadFromTheSameUsersRow() {
        FidoDbHelper helper = new FidoDbHelper(app);
        helper.fidoDb.insertPincodePureInfo("kim", "5");
        helper.fidoDb.execSQL("UPDATE fido_pincode_info SET reg_date_time = datetime('now', '-1 hour')");
        helper.fidoDb.insertPincodePureInfo("lee", "0");
        assertEquals("5", helper.getPincodeCertErrorCount("kim"));
        helper.close();
    }

    /**
     * The biometric screen on a device without biometrics shows "not supported" and OK returns that result; back
     * cancels and returns the cancel result.
     */
    @Test
    public void biometricScreenReturnsItsErrorAndCancelResults() {
        // The extras FidoResultHandler puts.
        Intent intent = new Intent(app, BiometricActivity.class).putExtra("TYPE", 1).putExtra("USER_NAME", USER)
                .putExtra("CANCEL_TEXT", app.getString(android.R.string.cancel)).putExtra("BIOMETRIC_AUTHENTICATOR", 10030)
                .putExtra("TITLE", app.getString(2131952049)).putExtra("DESCRIPTION", app.getString(2131952057));
        ShadowBiometricManager biometrics = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(android.hardware.biometrics.BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        BiometricActivity noHardware = Robolectric.buildActivity(BiometricActivity.class, intent).setup().get();
        assertNotNull(message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noHardware.isFinishing());
        assertTrue(result(noHardware), result(noHardware).contains(String.valueOf(ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value())));

        biometrics.setCanAuthenticate(true); // the prompt is shown
        BiometricActivity cancelled = Robolectric.buildActivity(BiometricActivity.class, intent).setup().get();
        cancelled.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(1, shadowOf(cancelled).getResultCode());
        assertTrue(result(cancelled).contains(String.valueOf(ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value())));
    }

    /** The FIDO server stand-in for this app: its facet is the signed app's key hash, and it accepts ccia's AAID with passcode or fingerprint. */
    private FidoServer server() throws Exception {
        Start.Host.sign(app);
        FidoServer server = new FidoServer(new SecurePrefs(app).getApkKeyHash(), "FEND#0001", 6);
        server.start();
        return server;
    }

    /**
     * An app's request (op, asking for an auth type: the passcode unless named) past the licence (test state: the licence's
     * company code and its hash, as processLicense leaves them); the job runs on from there.
     */
    private FidoActivity pastLicence(String op, FidoServer server) throws Exception {
        return pastLicence(op, server, 4);
    }

    private FidoActivity pastLicence(String op, FidoServer server, int authType) throws Exception {
        storePastToolkitCheck();
        FidoManager.instance = null;
        Intent intent = new Intent(app, FidoActivity.class).putExtra("op", op).putExtra("appkey", "bm90LWEtbGljZW5jZQ")
                .putExtra("userName", "kim").putExtra("serviceName", "bank").putExtra("fidoServerUrl", server.url())
                .putExtra("userVerification", authType);
        FidoActivity fido = Robolectric.buildActivity(FidoActivity.class, intent).setup().get();
        FidoManager manager = fido.getViewModel().fidoManager;
        HashMap<String, String> info = new HashMap<>();
        info.put("CompanyCode", "FENDETRA");
        manager.infoMap = info;
        manager.companyHash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest("FENDETRA".getBytes(StandardCharsets.UTF_8)), 11);
        manager.config = manager.loadConfig();
        shadowOf(fido).resetIsFinishing();
        fido.processAuthState();
        return fido;
    }

    /** The POST runs on the IO dispatcher, its reply comes back on the main looper. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Intent awaitStarted(FidoActivity fido) throws InterruptedException {
        await(() -> fido.isFinishing() || shadowOf(fido).peekNextStartedActivityForResult() != null);
        assertFalse(fido.isFinishing() ? result(fido) : message(), fido.isFinishing());
        return shadowOf(fido).getNextStartedActivityForResult().intent;
    }

    /** The app's result, as FidoActivity.returnResult gives it: the FidoResult text. */
    private static String result(FidoActivity fido) {
        String response = shadowOf(fido).getResultIntent().getStringExtra("response");
        String code = response.substring(response.indexOf(":\"") + 2, response.lastIndexOf('"'));
        return new String(Base64.decode(code, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    /**
     * The registration answer FidoClient sends (RegResponseMessage), with the assertion in the layout
     * BioSignatureHelper.exchangeSecure gives it: 0x3E01 { 0x3E03 key registration data (final challenge hash, key ID,
     * public key), 0x3E07 { signature, attestation certificate } }, over the challenge of the server's request.
     */
    private static String signedRegistration(String facet, byte[] keyID) throws Exception {
        String challenge = FidoClient.sharedSession.getChallenge();
        String fcParams = FidoClient.clientDataBase64(new FinalChallenge(facet, challenge, facet, new ChannelBindings(null, null, null, null)));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair userKey = generator.generateKeyPair();
        KeyPair attestationKey = generator.generateKeyPair();
        X500Name name = new X500Name("CN=attestation");
        Date now = new Date();
        byte[] cert = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, now, new Date(now.getTime() + 86400000L), name,
                attestationKey.getPublic()).build(new JcaContentSignerBuilder("SHA256withECDSA").build(attestationKey.getPrivate())).getEncoded();
        byte[] krd = tlv(0x3E03, tlv(0x2E0A, MessageDigest.getInstance("SHA-256").digest(fcParams.getBytes(StandardCharsets.UTF_8))),
                tlv(0x2E09, keyID), tlv(0x2E0C, userKey.getPublic().getEncoded()));
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(attestationKey.getPrivate());
        signer.update(krd);
        ASN1Sequence rs = ASN1Sequence.getInstance(signer.sign());
        byte[] raw = new byte[64];
        for (int i = 0; i < 2; i++) {
            byte[] n = BigIntegers.asUnsignedByteArray(32, ASN1Integer.getInstance(rs.getObjectAt(i)).getValue());
            System.arraycopy(n, 0, raw, 32 * i, 32);
        }
        byte[] assertion = tlv(0x3E01, krd, tlv(0x3E07, tlv(0x2E06, raw), tlv(0x2E05, cert)));
        Gson gson = new Gson();
        RegResponseExtension extension = new RegResponseExtension(List.of(new Assertion("UAFV1TLV", Base64.encodeToString(assertion, 11))),
                fcParams, new RequestContext(FidoClient.sharedSession.getHeader().getServerData(), challenge, facet));
        return gson.toJson(new RegResponseMessage(new RegResponseHeader("1.0", USER, "FENDETRA"), gson.toJson(List.of(extension))));
    }

    /** A UAF TLV: little-endian tag and length, then the values. */
    private static byte[] tlv(int tag, byte[]... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 0;
        for (byte[] v : values) length += v.length;
        out.write(tag & 0xFF);
        out.write(tag >> 8);
        out.write(length & 0xFF);
        out.write(length >> 8);
        for (byte[] v : values) out.write(v, 0, v.length);
        return out.toByteArray();
    }

    /** The extras FidoActivity.startPasscodeActivity puts. */
    private Intent passcodeIntent() {
        return new Intent(app, PasscodeActivity.class).putExtra("MAX_AUTH_COUNT", 5).putExtra("USER_NAME", USER)
                .putExtra("PASSCODE_DATA_MODE", 10001).putExtra("PASSCODE_INDIRECT_MODE", false);
    }

    private PasscodeActivity verify(String passcode) {
        PasscodeActivity activity = Robolectric.buildActivity(PasscodeActivity.class, passcodeIntent().putExtra("TYPE", 20)).setup().get();
        type(activity, passcode, 2131296486);
        activity.findViewById(2131296394).performClick();
        return activity;
    }

    private static void type(Activity activity, String text, int id) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String result(Activity activity) {
        return shadowOf(activity).getResultIntent().getStringExtra("result");
    }

    /** The state past BaseViewModel.verifyCertificate (the certificate store is there): a store made without its toolkit. */
    private static void storePastToolkitCheck() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        CertStore.instance = (CertStore) ((sun.misc.Unsafe) f.get(null)).allocateInstance(CertStore.class);
    }
}
