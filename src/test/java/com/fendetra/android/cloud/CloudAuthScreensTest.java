package com.fendetra.android.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.R;
import com.fendetra.android.cloud.view.CloudFingerActivity;
import com.fendetra.android.cloud.view.CloudPasscodeActivity;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.Toolkits;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.CCFido;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoResult;

import fidoserver.FidoServer;
import start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The cloud FIDO screens that CloudMainActivity starts by name for the user's check, each started with the extras
 * CloudMainActivity gives, after the FIDO server's registration request was parsed (past the FIDO licence check, as
 * the library's own test sets it up); the response each returns is posted to the FIDO server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CloudAuthScreensTest {

    private Application app;
    private FidoServer server;
    private FidoResult parsed;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        Start.Host.sign(app);
        server = new FidoServer(new FidoUtil(app).getFacetID(), "FEND#0001", 0x86);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pinScreenRegistersTheEnteredPin() throws Exception {
        Intent intent = registrationRequested("kim_*cloud", 4);
        Activity screen = Robolectric.buildActivity(CloudPasscodeActivity.class, intent.setClass(app, CloudPasscodeActivity.class)).setup().get();
        Dialog pad = ShadowDialog.getLatestDialog();
        enter(pad, "135792");
        enter(pad, "135792");
        assertRegistered(screen, "kim_*cloud");
    }

    @Test
    public void pinScreenChangesTheRegisteredPin() throws Exception {
        Intent intent = pinStored("kim_*cloud").putExtra("PASSCODE_TYPE", 202);
        Robolectric.buildActivity(CloudPasscodeActivity.class, intent).setup();
        Dialog pad = ShadowDialog.getLatestDialog();
        enter(pad, "135792");
        enter(pad, "246810");
        enter(pad, "246810");
        assertEquals("PIN번호가 수정되었습니다.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_msg)).getText().toString());
    }

    @Test
    public void pinScreenKeepsThePinOnAnotherEntryAtDelete() throws Exception {
        Robolectric.buildActivity(CloudPasscodeActivity.class, pinStored("kim_*cloud").putExtra("PASSCODE_TYPE", 205)).setup();
        enter(ShadowDialog.getLatestDialog(), "246810");
        assertNotNull(new FidoUtil(app).getSharedPreferenceData("SECURE_PASSCODE"));
    }

    @Test
    public void fingerprintScreenRegistersTheFingerprint() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Intent intent = registrationRequested("lee_*cloud", 2);
        Activity screen = Robolectric.buildActivity(CloudFingerActivity.class, intent.setClass(app, CloudFingerActivity.class)).setup().get();
        sensor.authenticationSucceeds();
        assertRegistered(screen, "lee_*cloud");
    }

    /** The library past its licence check, the server's registration request parsed, and CloudMainActivity's extras. */
    private Intent registrationRequested(String user, int verification) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Fido fido = Fido.getInstance(host);
        Toolkits.pastLicence();
        Map<String, String> licenseInfo = new HashMap<>();
        licenseInfo.put("CompanyCode", "FENDETRA");
        set(fido, "licenseInfo", licenseInfo);
        set(fido, "companyCodeHash", "company-code-hash");
        Constants.setFidoType(0);
        Constants.setUserName(user);
        fido.getConfInfo();
        new FidoUtil(host).setUserVerification(user, verification);

        FidoResult request = fido.generateRequestMessageForRegistration(user, "", Constants.OperationType.REQ_REGISTRATION);
        String reply = post("REQUEST=" + map(request, FidoResult.FidoResultKey.REG_REQUEST_MSG).get("REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_REGISTRATION,
                new Handler(Looper.getMainLooper(), message -> { parsed = (FidoResult) message.obj; return true; }), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(parsed.getErrMessage(), 0, parsed.getErrCode());
        return new Intent().putExtra("TYPE", Constants.OperationType.REQ_REGISTRATION.value())
                .putExtra("MAX_AUTH_COUNT", CCFido.getInstance().getMaxAuthErrorCount())
                .putExtra("USER_NAME", user).putExtra("AUTH_TOKEN", parsed.getAuthToken());
    }

    /** The PIN screen's intent for the user, whose PIN 135792 is stored as a registration stores it. */
    private Intent pinStored(String user) throws Exception {
        Toolkits.pastLicence();
        Constants.setFidoType(0);
        FidoUtil util = new FidoUtil(app);
        util.setSharedPreferenceData("SECURE_PASSCODE", Base64.encodeToString(util.setPasscodeEncrypt(user, "135792"),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        return new Intent(app, CloudPasscodeActivity.class).putExtra("USER_NAME", user);
    }

    /** Types six digits, one a field, as the user does. */
    private static void enter(Dialog pad, String pin) {
        int[] fields = {R.id.et_passcode1, R.id.et_passcode2, R.id.et_passcode3, R.id.et_passcode4, R.id.et_passcode5, R.id.et_passcode6};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) pad.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void assertRegistered(Activity screen, String user) throws Exception {
        for (int i = 0; i < 30 && !screen.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Map<String, String> response = (Map<String, String>) result.getSerializableExtra("RESPONSE");
        assertNotNull(result.getStringExtra("result"), response);
        String verdict = post("RESPONSE=" + response.get("RESPONSE"));
        assertTrue(verdict, verdict.contains("1200"));
        assertTrue(server.isRegistered(user));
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

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
