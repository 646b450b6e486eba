package com.fendetra.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import adserver.AdServer;
import com.fendetra.android.ScreenSteps;
import proxyserver.ProxyServer;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.esign.ESign1CertList;
import com.fendetra.android.esign.VerifyESignActivity;
import com.fendetra.android.move.CertPhoneToActivity;
import com.fendetra.android.util.HTTPHelper;
import com.fendetra.android.util.MsgManager;
import com.fendetra.android.vidr.VIDRCertActivity;
import com.fendetra.android.view.fragment.CertListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The certificate screens as outside callers start them (e-sign, verify) and the export of a certificate to
 * another phone, on a user certificate in the NPKI layout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CallerScreensTest {
    private static final String PASSWORD = "pass#word12";
    private AdServer ads;
    private TestCerts.User user;

    @Before
    public void setUp() throws Exception {
        ads = ScreenSteps.certScreens();
        TestCerts certs = new TestCerts();
        user = certs.user("Hong", "8001011234567", PASSWORD, null);
        certs.install(Environment.getExternalStorageDirectory(), user);
    }

    @After
    public void tearDown() {
        ScreenSteps.stop(ads);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the first certificate of the host's list and enters the password on the step that the tap opens. */
    private static void pickAndEnterPassword(FragmentActivity a) {
        CertListFragment f = (CertListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        f.onItemClick(a.findViewById(R.id.cert_list_view), 0);
        idle();
        TextView pass = a.findViewById(R.id.current_pass);
        pass.requestFocus();
        pass.setText(PASSWORD);
        a.findViewById(R.id.bt_cert_password_change).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void exportsTheCertificateToAnotherPhone() throws Exception {
        FragmentActivity a = Robolectric.buildActivity(CertPhoneToActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CertPhoneToActivity.class)).setup().get();
        idle();
        pickAndEnterPassword(a);
        await(() -> a.findViewById(R.id.confirm_number_3) != null && text(a, R.id.confirm_number_3).length() > 0);
        String number = text(a, R.id.confirm_number_1) + text(a, R.id.confirm_number_2) + text(a, R.id.confirm_number_3);

        // the receiving phone joins with the number the screen shows
        Constructor<CertTransferMgr> c = CertTransferMgr.class.getDeclaredConstructor();
        c.setAccessible(true);
        CertTransferMgr receiver = c.newInstance();
        CompletableFuture<byte[][]> received = CompletableFuture.supplyAsync(() -> {
            try {
                receiver.transV2Init("com.fendetra.android", null, false);
                if (!receiver.transV2SendReceiverInfo("other-phone", "udid", number, 16) || !receiver.transV2ImportCert()) return null;
                return new byte[][] {receiver.transGetSignCert(), receiver.transGetSignPriKey()};
            } catch (CertTransferMgr.TransferException e) {
                return null;
            } finally {
                receiver.transFinalize();
            }
        });
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_content_msg) != null;
        });
        assertEquals(a.getString(R.string.message_success_export_cert_to_phone),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_msg)).getText().toString());
        assertArrayEquals(user.signCert, received.get()[0]);
        assertArrayEquals(user.signPri, received.get()[1]);
    }

    @Test
    public void verifyAnswersAnAppCallerWhoseLicenceIsRefused() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), VerifyESignActivity.class)
                .putExtra("requestCode", 3)
                .putExtra("appkey", "Q2FsbGVyIGFwcCBrZXk=")
                .putExtra("rtnParam", new String[] {"tx-7"})
                .putExtra("signData", Base64.getEncoder().encodeToString("data".getBytes(StandardCharsets.UTF_8)));
        ActivityController<VerifyESignActivity> c = Robolectric.buildActivity(VerifyESignActivity.class, call);
        shadowOf(c.get()).setCallingPackage("com.example.caller");
        Activity a = c.setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent reply = shadowOf(a).getResultIntent();
        assertEquals(1, reply.getIntExtra("resultState", -1));
        assertEquals(a.getString(R.string.message_unisign_err10102), reply.getStringExtra("result"));
        assertArrayEquals(new String[] {"tx-7"}, reply.getStringArrayExtra("rtnParam"));
    }

    @Test
    public void identityCheckAnswersAnEightCharacterKeyAndCloses() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), VIDRCertActivity.class)
                .putExtra("requestCode", 4)
                .putExtra("appkey", "ABCD1234")
                .putExtra("sidOption", 2)
                .putExtra("sidValue", "8001011234567");
        ActivityController<VIDRCertActivity> c = Robolectric.buildActivity(VIDRCertActivity.class, call);
        shadowOf(c.get()).setCallingPackage("com.example.caller");
        Activity a = c.setup().get();
        assertTrue(a.isFinishing());
        Intent reply = shadowOf(a).getResultIntent();
        assertEquals(1, reply.getIntExtra("resultState", -1));
        assertEquals(a.getString(R.string.message_unisign_err10103), reply.getStringExtra("result"));
    }

    @Test
    public void proxyHelperPostsItsFormParameters() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CompletableFuture<String> body = new CompletableFuture<>();
        server.createContext("/", ex -> {
            body.complete(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            HTTPHelper helper = new HTTPHelper();
            helper.addParam("http://127.0.0.1:" + server.getAddress().getPort() + "/reply");
            assertTrue(helper.addParam("rtnParam", "tx-9"));
            assertTrue(helper.execute());
            assertEquals("rtnParam=tx-9", body.get(5, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }

    /** The e-sign screen with the request of an app caller past its licence check; returns the screen. */
    private static FragmentActivity eSignFor(int sidOption, String sidValue, byte[] data) {
        FragmentActivity a = Robolectric.buildActivity(ESign1CertList.class,
                new Intent(RuntimeEnvironment.getApplication(), ESign1CertList.class)).setup().get();
        idle();
        MsgManager m = MsgManager.Companion.getInstance();
        m.setMRequestCode(5);
        m.setMRequestSidOption(sidOption);
        m.setMRequestSidValue(sidValue);
        m.setInputDataBase64(Base64.getEncoder().encodeToString(data));
        return a;
    }

    @Test
    public void signsWithTheIdentityCheckForAnAppCaller() throws Exception {
        byte[] data = "이체 확인".getBytes(StandardCharsets.UTF_8);
        FragmentActivity a = eSignFor(2, "8001011234567", data);
        pickAndEnterPassword(a);
        await(a::isFinishing);
        Intent reply = shadowOf(a).getResultIntent();
        assertEquals(0, reply.getIntExtra("resultState", -1));
        assertEquals("0", reply.getStringExtra("sidCheck"));
        assertEquals("success", reply.getStringExtra("sidResult"));
        assertArrayEquals(data, CertToolkitMgr.getInstance().logicVerifyCMSSignedData(
                Base64.getDecoder().decode(reply.getStringExtra("result"))));
    }

    @Test
    public void signRefusesAnotherPersonsNumber() throws Exception {
        FragmentActivity a = eSignFor(2, "8001011234568", "이체 확인".getBytes(StandardCharsets.UTF_8));
        pickAndEnterPassword(a);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.dialog_content_msg) != null;
        });
        assertTrue(!a.isFinishing());
        assertEquals(null, shadowOf(a).getResultIntent());
    }

    @Test
    public void signsForAWebCallerAndPostsTheReplyToItsProxy() throws Exception {
        ProxyServer proxy = new ProxyServer();
        proxy.start();
        try {
            FragmentActivity a = Robolectric.buildActivity(ESign1CertList.class,
                    new Intent(RuntimeEnvironment.getApplication(), ESign1CertList.class)).setup().get();
            idle();
            // past the caller's licence check: the request as the screen stores it from the caller's URI
            MsgManager m = MsgManager.Companion.getInstance();
            m.setMRequestCode(5);
            m.setMReturnURL("fendetracaller://esign/done");
            m.setMProxyURL(proxy.url());
            m.setReturnParam(new String[] {"tx-9"});
            byte[] data = "계약서 본문".getBytes(StandardCharsets.UTF_8);
            m.setInputDataBase64(Base64.getEncoder().encodeToString(data));

            pickAndEnterPassword(a);
            await(a::isFinishing);

            List<Map<String, List<String>>> replies = proxy.received();
            assertEquals(1, replies.size());
            Map<String, List<String>> reply = replies.get(0);
            assertEquals("0", reply.get("resultState").get(0));
            assertEquals("tx-9", reply.get("rtnParam").get(0));
            byte[] signed = Base64.getDecoder().decode(reply.get("result").get(0));
            assertArrayEquals(data, CertToolkitMgr.getInstance().logicVerifyCMSSignedData(signed));
            Intent back = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, back.getAction());
            assertEquals("fendetracaller://esign/done", back.getDataString());
        } finally {
            proxy.stop();
        }
    }
}
