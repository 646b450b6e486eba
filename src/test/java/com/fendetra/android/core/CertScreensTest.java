package com.fendetra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adserver.AdServer;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.util.MsgManager;
import com.fendetra.android.view.CertManageActivity;
import com.fendetra.android.view.CertManageTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The certificate screens (list, manage tabs, password change) on a user certificate in the NPKI layout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CertScreensTest {
    private static final String PASSWORD = "pass#word12";
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        ads = new AdServer(); // the screens' banner feed
        ads.start();
        System.setProperty("fendetra.adServer", ads.url());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Toolkits.pastLicence();
        MsgManager.Companion.getInstance().initValue();
        TestCerts certs = new TestCerts();
        certs.install(Environment.getExternalStorageDirectory(), certs.user("Hong", "8001011234567", PASSWORD, null));
    }

    @After
    public void tearDown() {
        System.clearProperty("fendetra.adServer");
        ads.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list screen as the drawer's manage entry starts it. */
    private static Activity list() {
        Activity a = Robolectric.buildActivity(CertManageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CertManageActivity.class)).setup().get();
        idle();
        return a;
    }

    @Test
    public void listShowsTheStoredCertificate() {
        Activity a = list();
        RecyclerView rv = a.findViewById(R.id.cert_list_view);
        assertNotNull(rv.getAdapter());
        assertEquals(1, rv.getAdapter().getItemCount());
    }
}
