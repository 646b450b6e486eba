package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.core.Toolkits;
import com.fendetra.ccia.ui.activity.CertMoveActivity;
import com.fendetra.ccia.ui.activity.FidoActivity;
import com.fendetra.ccia.ui.activity.MsgRelayActivity;
import com.fendetra.ccia.ui.activity.PcConnectActivity;
import com.fendetra.ccia.util.FirebaseMsgService;
import com.google.firebase.messaging.FirebaseMessaging;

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

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.callback.PasscodeActivity2;
import app.history.ImportV1Fragment;
import app.crypto.CertStore;
import model.CertOperation;
import relayserver.RelayServer;

/**
 * ccia's PC connect and message relay jobs against the relay server stand-in (relayserver.RelayServer): the PC
 * connect screen binds this phone's push token to the code the PC shows, a push opens the relay screen, and the relay
 * screen hands the PC's request to FidoActivity and sends its answer back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RelayScreensTest {
    private final RelayServer server = new RelayServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        Toolkits.pastLicence(); // the relay client's hash and random (the android toolkit), past its licence step
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        server.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("messagerelay.serverUrl");
        CertStore.instance = null;
        server.stop();
    }

    @Test
    public void pcConnectBindsThePushTokenToTheCodeThePcShows() throws Exception {
        System.setProperty("messagerelay.serverUrl", server.url());
        String code = server.openConnectCode();
        PcConnectActivity activity = Robolectric.setupActivity(PcConnectActivity.class);
        ((TextView) activity.findViewById(R.id.pc_connect_code)).setText(code);
        activity.findViewById(R.id.btn_connection).performClick();

        waitFor(() -> server.phoneToken(code) != null && message() != null
                && !message().equals(activity.getString(R.string.pc_connect_confirm)));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), server.phoneToken(code)); // the task is already complete
        assertEquals(activity.getString(R.string.msg_savecert_pc), message());
    }

    @Test
    public void pcConnectWithoutTheRelayServerShowsTheNetworkError() throws Exception {
        System.setProperty("messagerelay.serverUrl", server.url());
        server.stop(); // nothing listens there any more
        PcConnectActivity activity = Robolectric.setupActivity(PcConnectActivity.class);
        ((TextView) activity.findViewById(R.id.pc_connect_code)).setText("12345678");
        activity.findViewById(R.id.btn_connection).performClick();

        waitFor(() -> activity.getString(R.string.msg_network).equals(message()));
        server.start();
    }

    @Test
    public void pushOpensTheRelayScreenForItsTransaction() {
        Intent push = new Intent(app, FirebaseMsgService.class).putExtra("tid", "tx-1").putExtra("title", "PC");
        Robolectric.buildService(FirebaseMsgService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MsgRelayActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("tx-1", opens.getStringExtra("transactionId"));
        assertEquals("PC", shadowOf(notification).getContentTitle().toString());
    }

    @Test
    public void relayHandsThePcRequestToFidoAndSendsItsAnswerBack() throws Exception {
        String tid = transaction();
        String protocol = "{\"op\":\"Auth\"}";
        server.supply(tid, protocol.getBytes(StandardCharsets.UTF_8));
        storePastToolkitCheck();

        MsgRelayActivity activity = Robolectric.buildActivity(MsgRelayActivity.class, relayIntent(tid)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult fido = shadow.getNextStartedActivityForResult();
        assertEquals(FidoActivity.class.getName(), fido.intent.getComponent().getClassName());
        assertEquals(protocol, fido.intent.getStringExtra("pushProtocol"));
        assertEquals(tid, fido.intent.getStringExtra("transactionId"));

        String fidoResult = "{\"errCode\":0,\"errMessage\":\"\"}";
        String response = "{\"ErrCode\":\"" + Base64.encodeToString(fidoResult.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + "\"}";
        shadow.receiveResult(fido.intent, Activity.RESULT_OK, new Intent().putExtra("transactionId", tid).putExtra("response", response));
        waitFor(() -> server.result(tid) != null && activity.getString(R.string.ccia_relay_done).equals(message()));
        assertArrayEquals(response.getBytes(StandardCharsets.UTF_8), server.result(tid));
    }

    @Test
    public void relayWithoutATransactionShowsItsErrorAndSendsNothing() throws Exception {
        storePastToolkitCheck();
        MsgRelayActivity activity = Robolectric.buildActivity(MsgRelayActivity.class, new Intent(app, MsgRelayActivity.class)).setup().get();
        assertEquals(activity.getString(R.string.ccia_relay_no_transaction), message());
        assertEquals(null, activity.getViewModel().account);
    }

    @Test
    public void relayStopsAtTheToolkitCheckWhileTheToolkitCannotLoad() throws Exception {
        // justoolkit's hidden strings keep the certificate store from loading: the screen shows its exit dialog.
        MsgRelayActivity activity = Robolectric.buildActivity(MsgRelayActivity.class, relayIntent(transaction())).setup().get();
        assertEquals(activity.getString(R.string.ccia_error_verify_certificate), message());
        assertEquals(null, activity.getViewModel().account);
    }

    /**
     * The move screen past its toolkit check shows ImportV1 (the PC's certificate to this phone) with its five-minute
     * countdown; the move session opens, but its number never reaches the screen: the step keys are ConstantStrings'
     * hidden strings.
     */
    @Test
    public void importFromPcShowsItsCountdownAndStopsAtTheHiddenStepKeys() throws Exception {
        storePastToolkitCheck();
        Intent intent = new Intent(app, CertMoveActivity.class).putExtra("CERT_OPERATION", CertOperation.IMPORT_V1);
        CertMoveActivity activity = Robolectric.buildActivity(CertMoveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ImportV1Fragment fragment = (ImportV1Fragment) activity.getSupportFragmentManager().findFragmentByTag(CertOperation.IMPORT_V1.getTitle());
        assertNotNull(fragment);
        String timer = fragment.binding.timerText.getText().toString();
        assertTrue(timer, timer.matches(activity.getString(R.string.msg_timer_export) + " 0[45]:\\d\\d"));
        assertEquals("", fragment.binding.codeFirst.getText().toString());
    }

    /** The move by code from another phone (ImportV2): a wrong code is refused, its dialog titled as an error. */
    @Test
    public void importByCodeRefusesAWrongCode() throws Exception {
        storePastToolkitCheck();
        Intent intent = new Intent(app, CertMoveActivity.class).putExtra("CERT_OPERATION", CertOperation.IMPORT_V2);
        CertMoveActivity activity = Robolectric.buildActivity(CertMoveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("The code does not match.", message());
        assertEquals("Error", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** A connect code bound to a phone (as PcConnectActivity binds it) and a transaction the PC side started. */
    private String transaction() throws Exception {
        String code = server.openConnectCode();
        new com.fendetra.messagerelay.MessageRelay(app).reqSecretSpData(server.url(), code, "push-token",
                new com.fendetra.messagerelay.model.Version("1", "0"), 1, new android.os.Handler(Looper.getMainLooper()));
        waitFor(() -> server.phoneToken(code) != null);
        return server.startTransaction(code);
    }

    /** As the push's notification opens the screen; the screens take the server from "MsgRelayInfo". */
    private Intent relayIntent(String tid) {
        app.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE).edit().putString("serverUrl", server.url()).commit();
        return new Intent(app, MsgRelayActivity.class).putExtra("transactionId", tid);
    }

    /**
     * The state past the screens' toolkit check (BaseViewModel.verifyCertificate: the certificate store is there),
     * which the relay job itself does not use: a store made without its toolkit, whose hidden strings can't load.
     */
    private static void storePastToolkitCheck() throws Exception {
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        CertStore.instance = (CertStore) ((sun.misc.Unsafe) f.get(null)).allocateInstance(CertStore.class);
    }

    /** Runs the main looper (and its delayed posts, e.g. the relay poll's one-second retry) until done, 20 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out; dialog: " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
