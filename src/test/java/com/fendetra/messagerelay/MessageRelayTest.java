package com.fendetra.messagerelay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.core.Toolkits;
import com.fendetra.messagerelay.model.ResponseBody;
import com.fendetra.messagerelay.model.Version;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import relayserver.RelayServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageRelayTest {
    private final Version version = new Version("1", "0");
    private final List<Message> replies = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };
    private RelayServer server;
    private String url;
    private MessageRelay relay;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        Toolkits.pastLicence();
        server = new RelayServer();
        url = server.start();
        relay = new MessageRelay(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseBody reply() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (replies.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Message msg = replies.remove(0);
        return (ResponseBody) (msg.obj != null ? msg.obj : msg.getData().getSerializable("Body"));
    }

    private String connectedPhone() throws Exception {
        String code = server.openConnectCode();
        relay.reqSecretSpData(url, code, "push-token-1", version, 1, handler);
        ResponseBody body = reply();
        assertTrue(body.isDataIntegrity());
        assertEquals(200, body.getStatus());
        assertEquals("push-token-1", server.phoneToken(code));
        return code;
    }

    @Test
    public void connectsThePhoneByTheCodeThePcShows() throws Exception {
        connectedPhone();
        relay.reqSecretSpData(url, "00000000x", "push-token-2", version, 1, handler);
        assertEquals(400, reply().getStatus());
    }

    @Test
    public void anAnswerThatIsNotJsonReachesTheHandler() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] text = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        page.start();
        try {
            relay.reqSecretSpData("http://127.0.0.1:" + page.getAddress().getPort(), "00000000x", "push-token-1",
                    version, 1, handler);
            assertEquals(200, reply().getStatus());
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void handshakeIsAcceptedForAStartedTransactionOnly() throws Exception {
        String tid = server.startTransaction(connectedPhone());
        relay.reqStartHandShake(url, tid, version, handler);
        ResponseBody body = reply();
        assertTrue(body.isDataIntegrity());
        assertEquals(200, body.getStatus());

        relay.reqStartHandShake(url, "unknown", version, handler);
        assertEquals(400, reply().getStatus());
    }

    @Test
    public void relaysTheProvidersDataAndTheAnswerBothWays() throws Exception {
        String tid = server.startTransaction(connectedPhone());
        byte[] r1 = relay.reqStartHandShake(url, tid, version, handler);
        assertEquals(200, reply().getStatus());

        relay.reqFinalSecretShare(url, tid, version, handler);
        assertEquals(300, reply().getStatus());

        byte[] protocol = "{\"product_type\":\"FIDO\",\"appKey\":\"k\"}".getBytes(StandardCharsets.UTF_8);
        server.supply(tid, protocol);
        relay.reqFinalSecretShare(url, tid, version, handler);
        ResponseBody share = reply();
        assertEquals(200, share.getStatus());
        String spData = relay.readyApplicatonSPData(r1, share);
        assertArrayEquals(protocol, android.util.Base64.decode(spData,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP));

        byte[] answer = "{\"ErrCode\":\"AAAA\"}".getBytes(StandardCharsets.UTF_8);
        assertTrue(relay.reqApplicatonSPData(url, tid, version, answer, handler));
        assertEquals(200, reply().getStatus());
        assertArrayEquals(answer, server.result(tid));
    }
}
