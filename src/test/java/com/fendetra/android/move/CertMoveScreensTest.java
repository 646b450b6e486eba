package com.fendetra.android.move;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import adserver.AdServer;

import com.fendetra.JCertTransfer;
import com.fendetra.TestCA;
import com.fendetra.android.R;
import com.fendetra.android.ScreenSteps;
import com.fendetra.android.core.TestCerts;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.CertListMgr;
import com.fendetra.android.core.CertTransferMgr;
import com.fendetra.android.move.fragment.CertPassFragment;
import com.fendetra.androidustk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Moving a certificate through the move screens and the transfer library's relay (the JCertTransfer
 * stand-in, sessions keyed by the 13-digit approval number): phone to PC, PC to phone, phone to phone.
 * The PC end is a short client on the same library, as the desktop program would be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CertMoveScreensTest {
    private static final String PASSWORD = "pass#word12";
    private File media;
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        ads = ScreenSteps.certScreens();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c81d04b7e65"); // the device's id (Robolectric leaves it unset)
        media = Environment.getExternalStorageDirectory();
        TestCerts.caCerts(media);
    }

    @After
    public void tearDown() {
        ScreenSteps.stop(ads);
    }

    /** A certificate and its encrypted key from the test CA: {signCert, signPri}. */
    private static byte[][] issued(String ref) {
        TestCA.get().register(ref, "AUTH-" + ref, "Park", "8001011234567");
        androidustk ca = new androidustk();
        assertTrue(ca.CMP_IssueCertificate("ca", 0, ref, "AUTH-" + ref, 440, PASSWORD.getBytes()));
        return new byte[][]{ca.GetSignCert(), ca.GetSignPrikey()};
    }

    /** The same certificate kept on this phone. */
    private byte[][] onThePhone(String ref) throws Exception {
        byte[][] c = issued(ref);
        CertListMgr.getInstance().addUserCert(media.getAbsolutePath(), c[0], c[1], null, null);
        return c;
    }

    /** The approval number the screen shows (in three boxes), once it is there. */
    private static String shownNumber(FragmentActivity a) throws Exception {
        ScreenSteps.waitFor("the approval number", () -> text(a, R.id.confirm_number_3).length() > 0);
        return text(a, R.id.confirm_number_1) + text(a, R.id.confirm_number_2) + text(a, R.id.confirm_number_3);
    }

    private static String text(FragmentActivity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    /** Picks the phone's certificate and types its password on the password step. */
    private static void pickAndConfirm(FragmentActivity a) {
        ScreenSteps.tapFirstCert(a);
        ScreenSteps.type(a, R.id.current_pass, PASSWORD);
        a.findViewById(R.id.bt_cert_password_change).performClick();
    }

    private static boolean showsPasswordStep(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CertPassFragment;
    }

    /** The one certificate stored on this phone now: {signCert, signPri}. */
    private static byte[][] stored() throws Exception {
        CertListMgr.getInstance().initCertList();
        assertEquals(1, CertListMgr.getInstance().getUserCertList().size());
        File dir = new File(CertListMgr.getInstance().getUserCert(0).getFilePath());
        return new byte[][]{Files.readAllBytes(new File(dir, "signCert.der").toPath()), Files.readAllBytes(new File(dir, "signPri.key").toPath())};
    }

    private void removeUserCerts() throws Exception {
        try (Stream<java.nio.file.Path> s = Files.walk(new File(media, "NPKI/FendeTra/USER").toPath())) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    public void phoneToPc() throws Exception {
        byte[][] cert = onThePhone("30000001");
        FragmentActivity a = Robolectric.buildActivity(CertPcToActivity.class).setup().get();
        pickAndConfirm(a);
        String number = shownNumber(a);
        assertEquals(13, number.length());

        JCertTransfer pc = new JCertTransfer();
        assertEquals(0, pc.UST_TRANS_Init("relay", 0, number, 0)); // the PC joins with the number
        assertEquals(0, pc.UST_TRANS_ImportCert());
        assertArrayEquals(cert[0], pc.GetSignCert());
        assertArrayEquals(cert[1], pc.GetSignPrikey());
        assertEquals(a.getString(R.string.message_success_export_cert_to_PC), ScreenSteps.waitForDialog(null));
    }

    @Test
    public void pcToPhone() throws Exception {
        byte[][] cert = issued("30000002");
        FragmentActivity a = Robolectric.buildActivity(CertPcFromActivity.class).setup().get();
        String number = shownNumber(a);

        JCertTransfer pc = new JCertTransfer();
        assertEquals(0, pc.UST_TRANS_Init("relay", 0, number, 0));
        assertEquals(0, pc.UST_TRANS_ExportCert(440, cert[0], cert[1], null, null));
        ScreenSteps.waitFor("the password step", () -> showsPasswordStep(a));
        byte[][] got = stored();
        assertArrayEquals(cert[0], got[0]);
        assertArrayEquals(cert[1], got[1]);
    }

    /** Two phones: each has its own transfer library (CertTransferMgr), as on two devices. */
    @Test
    public void phoneToPhone() throws Exception {
        byte[][] cert = onThePhone("30000003");
        FragmentActivity sender = Robolectric.buildActivity(CertPhoneToActivity.class).setup().get();
        pickAndConfirm(sender);
        String number = shownNumber(sender);
        removeUserCerts(); // the receiving phone starts with none
        Field f = CertTransferMgr.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);

        FragmentActivity receiver = Robolectric.buildActivity(CertPhoneFromActivity.class).setup().get();
        ScreenSteps.type(receiver, R.id.confirm_number_1, number.substring(0, 4));
        ScreenSteps.type(receiver, R.id.confirm_number_2, number.substring(4, 8));
        ScreenSteps.type(receiver, R.id.confirm_number_3, number.substring(8));
        receiver.findViewById(R.id.bt_confirm).performClick();
        ScreenSteps.waitFor("the password step", () -> showsPasswordStep(receiver));
        byte[][] got = stored();
        assertArrayEquals(cert[0], got[0]);
        assertArrayEquals(cert[1], got[1]);
        String done = sender.getString(R.string.message_success_export_cert_to_phone);
        ScreenSteps.waitFor("the sender's result", () -> done.equals(ScreenSteps.dialogMessage()));
    }

    @Test
    public void aNumberNoPhoneOpenedIsRefused() throws Exception {
        FragmentActivity receiver = Robolectric.buildActivity(CertPhoneFromActivity.class).setup().get();
        ScreenSteps.type(receiver, R.id.confirm_number_1, "1234");
        ScreenSteps.type(receiver, R.id.confirm_number_2, "5678");
        ScreenSteps.type(receiver, R.id.confirm_number_3, "90123");
        receiver.findViewById(R.id.bt_confirm).performClick();
        assertEquals(receiver.getString(R.string.message_unisign_failed_send_receiver_info), ScreenSteps.waitForDialog(null));
        CertListMgr.getInstance().initCertList();
        assertEquals(0, CertListMgr.getInstance().getUserCertList().size());
    }
}
