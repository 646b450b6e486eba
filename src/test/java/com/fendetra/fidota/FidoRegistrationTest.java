package com.fendetra.fidota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.core.Toolkits;
import com.fendetra.fidota.auth.FidoUtil;
import com.fendetra.fidota.common.Constants;
import com.fendetra.fidota.db.DBHelper;
import com.fendetra.fidota.error.FidoErrorDefine;
import com.fendetra.fidota.error.FidoResult;

import fidoserver.FidoServer;
import start.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Registration, authentication, transaction confirmation and deregistration of the FIDO library against the
 * FIDO server stand-in, with the software authenticator. The licence check stays in force (asserted first);
 * the test then sets the state that lies past it: a toolkit manager made without its licence step and the
 * licensed company code.
 */
@RunWith(RobolectricTestRunner.class)
public class FidoRegistrationTest {

    private static final String USER = "alice";

    private Activity activity;
    private Fido fido;
    private FidoServer server;
    private FidoResult parsed;
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        parsed = (FidoResult) message.obj;
        return true;
    });

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Start.Host.sign(activity);

        fido = Fido.getInstance(activity);
        FidoResult licence = fido.initFidoLib(activity, "not-a-licence", null);
        assertEquals(FidoErrorDefine.ErrorCode.FIDO_LICENSE_CHECK_ERROR.value(), licence.getErrCode());

        // Past the licence check: a toolkit manager whose toolkit was made without its licence step,
        // and the company code that a licence would have given.
        Toolkits.pastLicence();
        Map<String, String> licenseInfo = new HashMap<>();
        licenseInfo.put("CompanyCode", "FENDETRA");
        set(fido, "licenseInfo", licenseInfo);
        set(fido, "companyCodeHash", "company-code-hash");
        Constants.setFidoType(0);
        Constants.setUserName(USER);
        assertNotNull(fido.getConfInfo());

        server = new FidoServer(new FidoUtil(activity).getFacetID(), "FEND#0001", 0x86);
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registersAuthenticatesAndDeregisters() throws Exception {
        new FidoUtil(activity).setUserVerification(USER, 4);

        FidoResult request = fido.generateRequestMessageForRegistration(USER, "", Constants.OperationType.REQ_REGISTRATION);
        String reply = post(message(request, FidoResult.FidoResultKey.REG_REQUEST_MSG, "REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_REGISTRATION, handler, null);
        assertSuccess();
        FidoResult response = fido.generateResponseMessageForRegistration();
        reply = post(message(response, FidoResult.FidoResultKey.REG_RESPONSE_MSG, "RESPONSE"));
        fido.responseMessageResultParsing(reply, Constants.OperationType.REQ_REGISTRATION, handler);
        assertSuccess();
        assertTrue(server.isRegistered(USER));
        assertNotNull(fido.getUserInfo());

        request = fido.generateRequestMessageForAuthentication(USER, null, null);
        reply = post(message(request, FidoResult.FidoResultKey.AUTH_REQUEST_MSG, "REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_AUTHENTICATION, handler, null);
        assertSuccess();
        response = fido.generateResponseMessageForAuthentication();
        reply = post(message(response, FidoResult.FidoResultKey.REG_RESPONSE_MSG, "RESPONSE"));
        fido.responseMessageResultParsing(reply, Constants.OperationType.REQ_AUTHENTICATION, handler);
        assertSuccess();

        request = fido.generateRequestMessageForDeRegistration(USER);
        reply = post(message(request, FidoResult.FidoResultKey.DEREG_REQUEST_MSG, "REQUEST"));
        FidoResult deregistered = new com.fendetra.fidota.operation.OperationHelper(activity, "FENDETRA", "FEND#0001")
                .deRegistrationExecute(reply, "company-code-hash");
        assertEquals(deregistered.getErrMessage(), FidoErrorDefine.ErrorCode.NO_ERROR.value(), deregistered.getErrCode());
        assertFalse(server.isRegistered(USER));
        DBHelper db = new DBHelper(activity);
        assertTrue(db.getFidoAuthInfoList().isEmpty());
        db.close();
    }

    @Test
    public void confirmsATransactionWhoseTextTheServerSent() throws Exception {
        new FidoUtil(activity).setUserVerification(USER, 4);
        FidoResult request = fido.generateRequestMessageForRegistration(USER, "", Constants.OperationType.REQ_REGISTRATION);
        String reply = post(message(request, FidoResult.FidoResultKey.REG_REQUEST_MSG, "REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_REGISTRATION, handler, null);
        assertSuccess();
        reply = post(message(fido.generateResponseMessageForRegistration(), FidoResult.FidoResultKey.REG_RESPONSE_MSG, "RESPONSE"));
        fido.responseMessageResultParsing(reply, Constants.OperationType.REQ_REGISTRATION, handler);
        assertSuccess();

        request = fido.generateRequestMessageForAuthentication(USER, "text/plain", "Transfer 100 to Bob");
        reply = post(message(request, FidoResult.FidoResultKey.AUTH_REQUEST_MSG, "REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_TRANSACTION_CONFIRMATION, handler, null);
        assertSuccess();
        reply = post(message(fido.generateResponseMessageForAuthentication(), FidoResult.FidoResultKey.REG_RESPONSE_MSG, "RESPONSE"));
        fido.responseMessageResultParsing(reply, Constants.OperationType.REQ_TRANSACTION_CONFIRMATION, handler);
        assertSuccess();
    }

    @Test
    public void authenticationOfAnUnregisteredUserIsRefused() throws Exception {
        FidoResult request = fido.generateRequestMessageForAuthentication("bob", null, null);
        String reply = post(message(request, FidoResult.FidoResultKey.AUTH_REQUEST_MSG, "REQUEST"));
        fido.requestMessageResultParsing(reply, Constants.OperationType.REQ_AUTHENTICATION, handler, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(parsed);
        assertTrue(parsed.getErrCode() != FidoErrorDefine.ErrorCode.NO_ERROR.value());
    }

    private void assertSuccess() {
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(parsed);
        assertEquals(parsed.getErrMessage(), FidoErrorDefine.ErrorCode.NO_ERROR.value(), parsed.getErrCode());
        parsed = null;
    }

    @SuppressWarnings("unchecked")
    private static String message(FidoResult result, FidoResult.FidoResultKey key, String name) {
        assertEquals(result.getErrMessage(), FidoErrorDefine.ErrorCode.NO_ERROR.value(), result.getErrCode());
        Map<String, String> map = (Map<String, String>) result.resultSparse.get(key.value());
        return name + "=" + map.get(name);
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
