package com.fendetra.android.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.Toolkits;
import com.fendetra.android.fido.FidoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import relayserver.RelayServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class MessageRelayActivityTest {
    private final RelayServer server = new RelayServer();
    private Context app;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        Toolkits.pastLicence();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MsgRelayInfo", Context.MODE_PRIVATE).edit().putString("serverUrl", server.start()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String transaction() throws Exception {
        String code = server.openConnectCode();
        new com.fendetra.messagerelay.MessageRelay(app).reqSecretSpData(null, code, "push-token", new com.fendetra.messagerelay.model.Version("1", "0"), 1,
                new android.os.Handler(Looper.getMainLooper()));
        until(() -> server.phoneToken(code) != null);
        return server.startTransaction(code);
    }

    private static Intent push(String tid) {
        return new Intent(RuntimeEnvironment.getApplication(), MessageRelayActivity.class).putExtra("tid", tid);
    }

    @Test
    public void handsThePushedRequestToFidoAndRelaysItsAnswer() throws Exception {
        String tid = transaction();
        String protocol = "{\"product_type\":\"FIDO\",\"appKey\":\"k\"}";
        server.supply(tid, protocol.getBytes(StandardCharsets.UTF_8));

        MessageRelayActivity activity = Robolectric.buildActivity(MessageRelayActivity.class, push(tid)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult fido = shadow.getNextStartedActivityForResult();
        assertEquals(FidoActivity.class.getName(), fido.intent.getComponent().getClassName());
        assertEquals(protocol, fido.intent.getStringExtra("pushProtocol"));

        String response = "{\"ErrCode\":\"AAAA\"}";
        shadow.receiveResult(fido.intent, Activity.RESULT_OK,
                new Intent().putExtra("transactionId", tid).putExtra("response", response));
        until(() -> server.result(tid) != null && activity.isFinishing());
        assertArrayEquals(response.getBytes(StandardCharsets.UTF_8), server.result(tid));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedUploadOfTheFidoAnswerShowsAnErrorInsteadOfFinishing() throws Exception {
        String tid = transaction();
        server.supply(tid, "{}".getBytes(StandardCharsets.UTF_8));
        MessageRelayActivity activity = Robolectric.buildActivity(MessageRelayActivity.class, push(tid)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult fido = shadow.getNextStartedActivityForResult();

        server.stop(); // the relay server is gone before the answer is uploaded
        shadow.receiveResult(fido.intent, Activity.RESULT_OK,
                new Intent().putExtra("transactionId", tid).putExtra("response", "{}"));
        until(() -> activity.isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(activity.isFinishing());
        TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_msg);
        assertTrue(shown.getText().toString().startsWith(activity.getString(R.string.message_mr_failed_hash_integrity_verification_operation)));
    }

    @Test
    public void theHandshakeRunsWhenItsTaskStartsAfterTheScreenResumes() throws Exception {
        String tid = transaction();
        server.supply(tid, "{}".getBytes(StandardCharsets.UTF_8));
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add); // the worker takes the handshake only after onResume
        MessageRelayActivity activity = Robolectric.buildActivity(MessageRelayActivity.class, push(tid)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        queued.get(0).run();
        until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertNotNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void aLaterPushWithAnotherTransactionStartsAFreshScreen() throws Exception {
        ActivityController<MessageRelayActivity> controller =
                Robolectric.buildActivity(MessageRelayActivity.class, push(transaction())).setup();
        String second = transaction();
        controller.newIntent(push(second));
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MessageRelayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second, next.getStringExtra("tid"));
    }
}
