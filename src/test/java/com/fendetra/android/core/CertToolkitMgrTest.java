package com.fendetra.android.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.fendetra.TestCA;
import com.fendetra.android.util.MsgManager;
import com.fendetra.android.vidr.VIDRLogic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CertToolkitMgrTest {
    private TestCerts certs;
    private CertToolkitMgr mgr;

    @Before
    public void setUp() throws Exception {
        certs = new TestCerts();
        mgr = Toolkits.pastLicence();
    }

    private Cert installed(String name, String password, Date notAfter) throws Exception {
        certs.install(Environment.getExternalStorageDirectory(), certs.user(name, "8001011234567", password, notAfter));
        CertListMgr.getInstance().initCertList();
        return CertListMgr.getInstance().getUserCert(0);
    }

    @Test
    public void licenceKeyIsRefused() throws Exception {
        Field instance = CertToolkitMgr.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CertToolkitMgr.SetAppInfo(RuntimeEnvironment.getApplication(), "any key");
        assertNull(CertToolkitMgr.getInstance());
        assertFalse(mgr.checkLicense("com.fendetra.android", "any key"));
    }

    @Test
    public void signsAndVerifiesWithTheCertificatesKey() throws Exception {
        Cert cert = installed("Signer", "pass#word12", null);
        byte[] data = "contract text".getBytes(StandardCharsets.UTF_8);
        byte[] signed = mgr.logicCMSSignedData(cert, data, "pass#word12".getBytes());
        assertArrayEquals(data, mgr.logicVerifyCMSSignedData(signed));

        assertNull(mgr.logicCMSSignedData(cert, data, "wrong".getBytes()));
        assertEquals(3101, mgr.getLastErrorCode());
    }

    @Test
    public void changesThePasswordOfTheKeyFile() throws Exception {
        Cert cert = installed("Changer", "old#pass123", null);
        assertTrue(mgr.logicChangeCertPW(cert, "bad#pass123", "new#pass456").contains("3101"));
        assertNull(mgr.logicChangeCertPW(cert, "old#pass123", "new#pass456"));
        assertNull(mgr.certDecryptPriKey("old#pass123".getBytes(), cert.getBSignPriKey()));
        assertNotNull(mgr.certDecryptPriKey("new#pass456".getBytes(), cert.getBSignPriKey()));
    }

    @Test
    public void checksTheIdentityNumberWithTheRandomOfTheKey() throws Exception {
        Cert cert = installed("Holder", "pass#word12", null);
        MsgManager msg = MsgManager.Companion.getInstance();
        msg.setMRequestSidOption(2);
        msg.setMRequestSidValue("8001011234567");
        assertTrue(new VIDRLogic("pass#word12").execute(cert));
        msg.setMRequestSidValue("8001011234568");
        assertFalse(new VIDRLogic("pass#word12").execute(cert));
        assertFalse(msg.getMSidResult());
    }

    @Test
    public void verifiesTheChainToTheRootCA() throws Exception {
        Cert cert = installed("Valid", "pass#word12", null);
        assertNotNull(cert.getRootCACert());
        assertNull(mgr.logicVerifyCert(cert));

        installed("Expired", "pass#word12", new Date(System.currentTimeMillis() - 1000));
        for (Cert c : CertListMgr.getInstance().getUserCertList()) {
            if (c.getSubjectDN().startsWith("cn=Expired")) assertTrue(mgr.logicVerifyCert(c).contains("3005"));
        }
    }

    @Test
    public void issuesRenewsAndRevokesAtTheCA() throws Exception {
        File media = Environment.getExternalStorageDirectory();
        TestCerts.caCerts(media);
        TestCA.get().register("20261218", "AUTH-CODE-1", "Choi", "8001011234567");

        assertNotNull(mgr.logicIssueCert(media.getAbsolutePath(), "20261218", "AUTH-CODE-2", "pass#word12".getBytes()));
        assertNull(mgr.logicIssueCert(media.getAbsolutePath(), "20261218", "AUTH-CODE-1", "pass#word12".getBytes()));
        assertNotNull(mgr.logicIssueCert(media.getAbsolutePath(), "20261218", "AUTH-CODE-1", "pass#word12".getBytes()));

        CertListMgr.getInstance().initCertList();
        Cert cert = CertListMgr.getInstance().getUserCert(0);
        assertEquals("Choi()20261218", CertUtil.parseDN(cert.getSubjectDN(), "cn"));
        assertNull(mgr.logicVerifyCert(cert));
        String serial = cert.getSerial();

        assertTrue(mgr.logicRenewCert(cert, "wrong#pass12").contains("3101"));
        assertNull(mgr.logicRenewCert(cert, "pass#word12"));
        assertNotEquals(serial, cert.getSerial());
        assertNull(mgr.logicVerifyID(cert, "pass#word12", "8001011234567"));

        assertNull(mgr.logicDisuseCert(cert, "pass#word12"));
        assertFalse(new File(cert.getFilePath()).exists());
        assertTrue(mgr.logicVerifyCert(cert).contains("3900"));
    }
}
