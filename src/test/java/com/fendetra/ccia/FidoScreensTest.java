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
import android.os.Looper;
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

import app.crypto.CertStore;
import app.fido.client.FidoManager;
import app.fido.passcode.SecurePrefs;
import app.registration.AppConstants;
import fidoserver.FidoServer;

/**
 * ccia's FIDO screens: the passcode screen setting and verifying a passcode, FidoActivity as an app starts it for
 * registration and authentication, and the biometric screen's error and cancel results.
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
     * the passcode typed twice is stored RSA-encrypted. Verify (TYPE 20): a wrong passcode counts a failure; the right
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

    /**
     * Past the licence (test state: the licence's company code and its hash, as processLicense leaves them), an app's
     * registration goes to the FIDO server stand-in, and its 1200 reply is taken as success: the screen returns no
     * result and stays. It goes no further: ccia's registration reads a policy list ("data") from that first reply,
     * and the stand-in answers with the UAF registration request, so no passcode or biometric screen starts.
     */
    @Test
    public void appRegistrationPastTheLicenceAsksTheFidoServer() throws Exception {
        storePastToolkitCheck();
        FidoServer server = new FidoServer("android:apk-key-hash:x", "FEND#0001", 6);
        server.start();
        try {
            Intent intent = new Intent(app, FidoActivity.class).putExtra("op", "Reg").putExtra("appkey", "bm90LWEtbGljZW5jZQ")
                    .putExtra("userName", "kim").putExtra("serviceName", "bank").putExtra("fidoServerUrl", server.url());
            FidoActivity fido = Robolectric.buildActivity(FidoActivity.class, intent).setup().get();
            Intent licenceStop = shadowOf(fido).getResultIntent();
            FidoManager manager = fido.getViewModel().fidoManager;
            HashMap<String, String> info = new HashMap<>();
            info.put("CompanyCode", "FENDETRA");
            manager.infoMap = info;
            manager.companyHash = Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest("FENDETRA".getBytes(StandardCharsets.UTF_8)), 11);
            manager.config = manager.loadConfig();
            shadowOf(fido).resetIsFinishing();

            fido.processAuthState();
            assertEquals(fido.statusOk, fido.currentStatus);
            for (int i = 0; i < 40; i++) { // the POST runs on the IO dispatcher, its reply comes back on the main looper
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            assertFalse(fido.isFinishing());
            assertEquals(licenceStop, shadowOf(fido).getResultIntent());
            assertEquals(null, shadowOf(fido).peekNextStartedActivityForResult());
        } finally {
            server.stop();
        }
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
