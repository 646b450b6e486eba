package com.fendetra.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fendetra.JCertTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertTransferMgrTest {

    private static CertTransferMgr otherPhone() throws Exception {
        Constructor<CertTransferMgr> c = CertTransferMgr.class.getDeclaredConstructor();
        c.setAccessible(true);
        return c.newInstance();
    }

    @Test
    public void movesACertificateFromPhoneToPhoneByNumber() throws Exception {
        TestCerts.User user = new TestCerts().user("Park", "8001011234567", "pass#word12", null);
        CertTransferMgr sender = CertTransferMgr.getInstance();
        assertTrue(sender.transV2Init("com.fendetra.android", null, false));
        assertNull(sender.transV2GenerateCertNum("a1", "wrong".getBytes(), user.signCert, user.signPri));
        String number = sender.transV2GenerateCertNum("a1", "pass#word12".getBytes(), user.signCert, user.signPri);
        assertEquals(13, number.length());

        CertTransferMgr receiver = otherPhone();
        CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
            try {
                receiver.transV2Init("com.fendetra.android", null, false);
                if (!receiver.transV2SendReceiverInfo("a2", "udid", number, 16) || !receiver.transV2ImportCert()) return null;
                return receiver.transGetSignPriKey();
            } catch (CertTransferMgr.TransferException e) {
                return null;
            } finally {
                receiver.transFinalize();
            }
        });
        assertTrue(sender.transV2IsReceiverConnected());
        assertTrue(sender.transV2ExportCert(440, user.signCert, user.signPri, null, null));
        assertArrayEquals(user.signPri, received.get());
        sender.transFinalize();
    }

    @Test
    public void importsACertificateFromThePcByItsApprovalNumber() throws Exception {
        TestCerts.User user = new TestCerts().user("Jung", "8001011234567", "pass#word12", null);
        CertToolkitMgr phone = Toolkits.pastLicence();
        assertTrue(phone.transInit("com.fendetra.android", null, false));
        String number = phone.transGenerateCertNum("unique-info", 16);
        assertEquals(13, number.length());

        JCertTransfer pc = new JCertTransfer();
        CompletableFuture<Integer> sent = CompletableFuture.supplyAsync(() -> {
            pc.UST_TRANS_Init("127.0.0.1", 0, number, 0);
            return pc.UST_TRANS_ExportCert(440, user.signCert, user.signPri, null, null);
        });
        assertTrue(phone.transIsPCConnected());
        assertTrue(phone.transImportCert());
        assertEquals(0, (int) sent.get());
        assertArrayEquals(user.signCert, phone.transGetSignCert());
        assertNull(phone.transGetKmCert());
        phone.transFinalize();
    }
}
