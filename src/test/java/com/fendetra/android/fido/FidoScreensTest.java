package com.fendetra.android.fido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.Toolkits;
import com.fendetra.android.view.BioMenuActivity;
import com.fendetra.android.view.custom.NavigationMenuInfo;
import com.fendetra.android.view.custom.NavigationMenuView;
import com.fendetra.fidota.Fido;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.error.FidoErrorDefine.ErrorCode;
import com.fendetra.fidota.model.FidoProtocol;
import com.google.gson.Gson;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The FIDO screens as the app, web and push callers start them: FidoActivity with PasscodeActivity or FingerActivity
 * for the user's check, against the FIDO server stand-in; the PIN entries of the menu and BioMenuActivity's entries. The FIDO licence check stays in force (the first test); past it the tests
 * set up the state that a licence would give (a toolkit made without its licence step, the licensed company code)
 * and the fields that startFidoFlow sets after it, then run the screen's own fidoOperation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class FidoScreensTest {

    private static final String PIN = "135792";
    /** A key in the licence's encoding that is no licence. */
    private static final String NOT_A_LICENCE = "bm90LWEtbGljZW5jZQ";

    private Application app;
    private FidoServer server;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        Start.Host.sign(app);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void appWebAndPushCallersStopAtTheFidoLicenceCheck() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String licenceError = "\"errCode\":\"" + ErrorCode.FIDO_LICENSE_CHECK_ERROR.value() + "\"";

        // An app (another app's, so the screen is exported): the result goes back as the "response" extra.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, FidoActivity.class), 0).exported);
        Activity fido = Robolectric.buildActivity(FidoActivity.class, appCaller("Reg")).setup().get();
        assertTrue(fido.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fido).getResultCode());
        assertTrue(errCode(shadowOf(fido).getResultIntent()), errCode(shadowOf(fido).getResultIntent()).contains(licenceError));

        // A web page: the result goes to the caller's URL scheme.
        String protocol = Base64.encodeToString(("{\"op\":\"Reg\",\"fidoServerUrl\":\"http://127.0.0.1:9/\",\"id\":\"kim\","
                + "\"serviceName\":\"bank\",\"bioType\":\"4\"}").getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("fendetrasign://fido?caller_url_scheme=bankapp://fido&product_type=FIDO"
                + "&appkey=" + NOT_A_LICENCE + "&json_protocol=" + protocol));
        fido = Robolectric.buildActivity(FidoActivity.class, web).setup().get();
        assertTrue(fido.isFinishing());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("bankapp", back.getData().getScheme());
        String result = new String(Base64.decode(back.getData().getQueryParameter("ErrCode"), Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(result, result.contains(licenceError));

        // A push: the result goes back with the push's transaction id.
        Intent push = new Intent(app, FidoActivity.class).putExtra("transactionId", "tx-1").putExtra("pushProtocol",
                "{\"appKey\":\"" + NOT_A_LICENCE + "\",\"caller_url_scheme\":\"bankapp://fido\",\"product_type\":\"FIDO\","
                        + "\"ccfidoprotocol\":{\"op\":\"Auth\",\"fidoServerUrl\":\"http://127.0.0.1:9/\",\"id\":\"kim\",\"serviceName\":\"bank\"}}");
        fido = Robolectric.buildActivity(FidoActivity.class, push).setup().get();
        assertTrue(fido.isFinishing());
        assertEquals("tx-1", shadowOf(fido).getResultIntent().getStringExtra("transactionId"));
        assertTrue(errCode(shadowOf(fido).getResultIntent()).contains(licenceError));
    }

    @Test
    public void appCallerRegistersAuthenticatesAndDeregistersWithThePin() throws Exception {
        String user = "alice_*bank";
        server = new FidoServer(new FidoUtil(app).getFacetID(), "FEND#0001", 0x86);
        server.start();

        // Registration: the server's request, the PIN entered twice, the response posted.
        FidoActivity fido = pastTheLicence(appCaller("Reg"), Constants.OperationType.REQ_REGISTRATION, user);
        Activity pin = passcodeScreen(fido, Constants.OperationType.REQ_REGISTRATION);
        enter(pin, PIN);
        enter(pin, PIN);
        finishInto(pin, fido);
        assertTrue(errCode(shadowOf(fido).getResultIntent()), errCode(shadowOf(fido).getResultIntent()).contains("\"errCode\":\"0\""));
        assertTrue(server.isRegistered(user));

        // Authentication with the registered PIN.
        fido = pastTheLicence(appCaller("Auth"), Constants.OperationType.REQ_AUTHENTICATION, user);
        pin = passcodeScreen(fido, Constants.OperationType.REQ_AUTHENTICATION);
        enter(pin, PIN);
        finishInto(pin, fido);
        assertTrue(errCode(shadowOf(fido).getResultIntent()), errCode(shadowOf(fido).getResultIntent()).contains("\"errCode\":\"0\""));

        // Deregistration: the server's request alone.
        FidoActivity last = pastTheLicence(appCaller("DirectDereg"), Constants.OperationType.REQ_DEREGISTRATION, user);
        last.fidoOperation();
        await(last::isFinishing);
        assertTrue(errCode(shadowOf(last).getResultIntent()), errCode(shadowOf(last).getResultIntent()).contains("\"errCode\":\"0\""));
        assertFalse(server.isRegistered(user));
    }

    @Test
    public void webCallerRegistersAndPushCallerAuthenticatesWithThePin() throws Exception {
        String user = "kim_*bank";
        server = new FidoServer(new FidoUtil(app).getFacetID(), "FEND#0001", 0x86);
        server.start();

        // A web page asks for registration; the result goes back to its URL scheme.
        String json = "{\"op\":\"Reg\",\"fidoServerUrl\":\"" + server.url() + "\",\"id\":\"kim\",\"serviceName\":\"bank\",\"bioType\":\"4\"}";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("fendetrasign://fido?caller_url_scheme=bankapp://fido&product_type=FIDO"
                + "&appkey=" + NOT_A_LICENCE + "&json_protocol=" + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP)));
        FidoActivity fido = pastTheLicence(web, Constants.OperationType.REQ_REGISTRATION, user);
        set(fido, FidoActivity.class, "fidoProtocol", new Gson().fromJson(json, FidoProtocol.class));
        set(fido, FidoActivity.class, "fidoServerUrl", server.url());
        Activity pin = passcodeScreen(fido, Constants.OperationType.REQ_REGISTRATION);
        enter(pin, PIN);
        enter(pin, PIN);
        finishInto(pin, fido);
        Intent back = shadowOf(app).getNextStartedActivity();
        while (back != null && !Intent.ACTION_VIEW.equals(back.getAction())) back = shadowOf(app).getNextStartedActivity();
        assertEquals("bankapp", back.getData().getScheme());
        String result = new String(Base64.decode(back.getData().getQueryParameter("ErrCode"), Base64.URL_SAFE), StandardCharsets.UTF_8);
        assertTrue(result, result.contains("\"errCode\":\"0\""));
        assertTrue(server.isRegistered(user));

        // A push asks for authentication; the result goes back with the push's transaction id.
        String protocol = "{\"op\":\"Auth\",\"fidoServerUrl\":\"" + server.url() + "\",\"id\":\"kim\",\"serviceName\":\"bank\"}";
        Intent push = new Intent(app, FidoActivity.class).putExtra("transactionId", "tx-2").putExtra("pushProtocol",
                "{\"appKey\":\"" + NOT_A_LICENCE + "\",\"caller_url_scheme\":\"bankapp://fido\",\"product_type\":\"FIDO\","
                        + "\"ccfidoprotocol\":" + protocol + "}");
        fido = pastTheLicence(push, Constants.OperationType.REQ_AUTHENTICATION, user);
        set(fido, FidoActivity.class, "fidoProtocol", new Gson().fromJson(protocol, FidoProtocol.class));
        pin = passcodeScreen(fido, Constants.OperationType.REQ_AUTHENTICATION);
        enter(pin, PIN);
        finishInto(pin, fido);
        assertEquals("tx-2", shadowOf(fido).getResultIntent().getStringExtra("transactionId"));
        assertTrue(errCode(shadowOf(fido).getResultIntent()), errCode(shadowOf(fido).getResultIntent()).contains("\"errCode\":\"0\""));
    }

    @Test
    public void appCallerRegistersWithTheFingerprintScreen() throws Exception {
        String user = "bob_*bank";
        server = new FidoServer(new FidoUtil(app).getFacetID(), "FEND#0001", 0x86);
        server.start();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);

        FidoActivity fido = pastTheLicence(appCaller("Reg").putExtra("userVerification", 2), Constants.OperationType.REQ_REGISTRATION, user);
        fido.fidoOperation();
        await(() -> shadowOf(fido).peekNextStartedActivityForResult() != null || fido.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(fido).getNextStartedActivityForResult();
        assertNotNull(errCode(shadowOf(fido).getResultIntent()), started);
        assertEquals(FingerActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity finger = Robolectric.buildActivity(FingerActivity.class, started.intent).setup().get();

        sensor.authenticationSucceeds();
        finishInto(finger, fido);
        assertTrue(errCode(shadowOf(fido).getResultIntent()), errCode(shadowOf(fido).getResultIntent()).contains("\"errCode\":\"0\""));
        assertTrue(server.isRegistered(user));
    }

    @Test
    public void pinMenuEntriesRunTheirStepsOfThePinScreen() throws Exception {
        Activity host = Robolectric.buildActivity(BioMenuActivity.class).setup().get();
        NavigationMenuView menu = new NavigationMenuView(host);

        // Register: the first entry, then its confirmation (step 200, then 201).
        Activity pin = Robolectric.buildActivity(PasscodeActivity.class, menuIntent(menu, host, "menu_pin_register")).setup().get();
        assertEquals(200, ((PasscodeActivity) pin).getPasscodeType());
        enter(pin, PIN);
        assertEquals(201, ((PasscodeActivity) pin).getPasscodeType());

        // Delete (step 205): the stored PIN, entered again, is dropped and the screen says so.
        storePin("alice_*bank");
        pin = Robolectric.buildActivity(PasscodeActivity.class, menuIntent(menu, host, "menu_pin_delete")).setup().get();
        assertEquals(205, ((PasscodeActivity) pin).getPasscodeType());
        enter(pin, PIN);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(new FidoUtil(app).getSharedPreferenceData("SECURE_PASSCODE"));
    }

    @Test
    public void pinDeleteKeepsThePinOnAnotherEntry() throws Exception {
        Activity host = Robolectric.buildActivity(BioMenuActivity.class).setup().get();
        NavigationMenuView menu = new NavigationMenuView(host);
        storePin("alice_*bank");
        Activity pin = Robolectric.buildActivity(PasscodeActivity.class, menuIntent(menu, host, "menu_pin_delete")).setup().get();
        enter(pin, "246813");
        assertNotNull(new FidoUtil(app).getSharedPreferenceData("SECURE_PASSCODE"));
    }

    @Test
    public void pinChangeKeepsThePinWhenTheOldPinIsWrong() throws Exception {
        Toolkits.pastLicence();
        Constants.setUserName("alice");
        Activity host = Robolectric.buildActivity(BioMenuActivity.class).setup().get();
        PasscodeActivity pin = (PasscodeActivity) Robolectric.buildActivity(PasscodeActivity.class,
                menuIntent(new NavigationMenuView(host), host, "menu_pin_change")).setup().get();
        assertTrue(pin.passcodeCreation(PIN));
        String stored = new FidoUtil(app).getSharedPreferenceData("SECURE_PASSCODE");

        assertFalse(pin.passcodeModification("000000", "246810"));
        assertEquals(stored, new FidoUtil(app).getSharedPreferenceData("SECURE_PASSCODE"));
        assertTrue(pin.passcodeModification(PIN, "246810"));
    }

    @Test
    public void bioMenuEntriesOpenTheirScreens() throws Exception {
        Activity menu = Robolectric.buildActivity(BioMenuActivity.class).setup().get();
        String[][] entries = {{"PC와 연결", "com.fendetra.android.view.PcConnectActivity"},
                {"바이오 인증 서비스 (FIDO)", "com.fendetra.android.view.FidoGuideActivity"},
                {"간편 인증 서비스 (K-FIDO)", "com.fendetra.android.view.KFidoGuideActivity"}};
        View root = menu.getWindow().getDecorView();
        // The guide row opens its entries (it starts folded) and folds them away again.
        View guide = tap(root, "바이오 인증 이용안내");
        assertTrue(((NavigationMenuInfo) guide.getTag()).isExpand());
        for (String[] entry : entries) {
            tap(root, entry[0]);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(entry[0], started);
            assertEquals(entry[0], entry[1], started.getComponent().getClassName());
        }
        tap(root, "바이오 인증 이용안내");
        assertFalse(((NavigationMenuInfo) guide.getTag()).isExpand());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The PIN as a registration stores it: encrypted under the user's key. */
    private void storePin(String user) throws Exception {
        Toolkits.pastLicence();
        Constants.setUserName(user);
        FidoUtil util = new FidoUtil(app);
        util.setSharedPreferenceData("SECURE_PASSCODE", Base64.encodeToString(util.setPasscodeEncrypt(user, PIN),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
    }

    private static Intent menuIntent(NavigationMenuView menu, Activity host, String id) {
        View entry = new View(host);
        NavigationMenuInfo info = new NavigationMenuInfo();
        info.setId(id);
        entry.setTag(info);
        menu.onMenuActivityChange(entry);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Clicks the shown view with that text (or its clickable parent); returns the view clicked. */
    private static View tap(View root, String text) {
        View found = find(root, text);
        assertNotNull(text, found);
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return found;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent appCaller(String op) {
        return new Intent(app, FidoActivity.class).setData(Uri.parse("fendetrasign://fido"))
                .putExtra("op", op).putExtra("appkey", NOT_A_LICENCE).putExtra("userName", "alice")
                .putExtra("serviceName", "bank").putExtra("userVerification", 4)
                .putExtra("fidoServerUrl", server == null ? "http://127.0.0.1:9/" : server.url());
    }

    /**
     * The screen as an app caller starts it, with the permissions not yet allowed (so it waits there), then the state
     * past the licence check and the fields that startFidoFlow sets after it.
     */
    private FidoActivity pastTheLicence(Intent intent, Constants.OperationType type, String user) throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FidoActivity activity = Robolectric.buildActivity(FidoActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult()); // the permission request, left open
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ; // and any other left from before
        Fido fido = Fido.getInstance(activity);
        Toolkits.pastLicence();
        Map<String, String> licenseInfo = new HashMap<>();
        licenseInfo.put("CompanyCode", "FENDETRA");
        set(fido, Fido.class, "licenseInfo", licenseInfo);
        set(fido, Fido.class, "companyCodeHash", "company-code-hash");
        Constants.setFidoType(0);
        fido.getConfInfo();
        set(activity, FidoActivity.class, "operationType", type);
        set(activity, FidoActivity.class, "userName", user);
        Constants.setUserName(user);
        return activity;
    }

    /** Runs the operation up to the PIN screen that FidoActivity starts for the user's check. */
    private Activity passcodeScreen(FidoActivity fido, Constants.OperationType type) throws Exception {
        fido.fidoOperation();
        ShadowActivity shadow = shadowOf(fido);
        await(() -> shadow.peekNextStartedActivityForResult() != null || fido.isFinishing());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(errCode(shadow.getResultIntent()), started);
        assertEquals(PasscodeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type.value(), started.intent.getIntExtra("TYPE", 0));
        return Robolectric.buildActivity(PasscodeActivity.class, started.intent).setup().get();
    }

    private static void enter(Activity pin, String text) {
        ((EditText) pin.findViewById(R.id.current_pin_no)).setText(text);
        pin.findViewById(R.id.pin_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The PIN screen's result handed to FidoActivity, which posts the response and reports. */
    private void finishInto(Activity pin, FidoActivity fido) throws Exception {
        await(pin::isFinishing);
        assertNotNull(shadowOf(pin).getResultIntent().getSerializableExtra("RESPONSE"));
        shadowOf(fido).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        await(fido::isFinishing);
    }

    private static String errCode(Intent result) {
        if (result == null) return null;
        String response = result.getStringExtra("response");
        String encoded = response.substring(response.indexOf(":\"") + 2, response.lastIndexOf('"'));
        return new String(Base64.decode(encoded, Base64.URL_SAFE), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (HTTP replies arrive from a background task). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.dialog_content_msg);
        assertTrue("timed out" + (message == null ? "" : ": " + message.getText()), condition.getAsBoolean());
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
