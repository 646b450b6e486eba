package com.fendetra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertListMgrTest {

    @Test
    public void listsStoresAndDeletesCertificatesInTheNpkiFolders() throws Exception {
        Toolkits.pastLicence();
        TestCerts certs = new TestCerts();
        File media = Environment.getExternalStorageDirectory();
        certs.install(media, certs.user("Kim", "8001011234567", "pass#word12", null));

        CertListMgr list = CertListMgr.getInstance();
        list.initCertList();
        assertEquals(1, list.getUserCertList().size());
        Cert kim = list.getUserCert(0);
        assertEquals("Kim", CertUtil.parseDN(kim.getSubjectDN(), "cn"));
        assertEquals(TestCerts.POLICY, kim.getCertPolicy());
        assertNotNull(kim.getCACert());
        assertEquals("Test RootCA", CertUtil.parseDN(kim.getRootCACert().getSubjectDN(), "cn"));

        TestCerts.User lee = certs.user("Lee", "8202021234567", "pass#word34", null);
        Cert added = list.addUserCert(media.getAbsolutePath(), lee.signCert, lee.signPri, lee.signCert, lee.signPri);
        File dir = new File(added.getFilePath());
        assertTrue(new File(dir, "kmPri.key").exists());
        assertEquals(new File(media, "NPKI/FendeTra/USER").getCanonicalPath(), dir.getParentFile().getCanonicalPath());
        assertEquals(2, list.getUserCertList().size());

        list.deleteCert(added);
        assertFalse(dir.exists());
        list.initCertList();
        assertEquals(1, list.getUserCertList().size());
    }
}
