package com.fendetra.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.Toolkits;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import relayserver.RelayServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class PcConnectActivityTest {
    private final RelayServer server = new RelayServer();

    @After
    public void tearDown() {
        System.clearProperty("messagerelay.serverUrl");
        server.stop();
    }

    @Test
    public void bindsThePhoneToTheCodeThePcShows() throws Exception {
        AndroidKeyStoreProvider.install();
        Toolkits.pastLicence();
        System.setProperty("messagerelay.serverUrl", server.start());
        String code = server.openConnectCode();

        PcConnectActivity activity = Robolectric.setupActivity(PcConnectActivity.class);
        ((TextView) activity.findViewById(R.id.connect_code)).setText(code);
        activity.findViewById(R.id.pc_connect).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (server.phoneToken(code) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.phoneToken(code));
    }
}
