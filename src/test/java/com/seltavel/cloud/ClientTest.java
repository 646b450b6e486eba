package com.seltavel.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidkeystore.AndroidKeyStoreProvider;

import com.seltavel.cloud.core.Pkcs8;
import com.seltavel.cloud.models.CertificateInfo;
import com.seltavel.cloud.models.ExportedCertificate;
import com.seltavel.cloud.server.CloudServer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Supplier;


import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud client against the cloud server's stand-in: a new person registers on the way to importing a
 * certificate, and gets it back with the cloud PIN. The client is set up the way Client.init sets it up, less the
 * licence step (the API key check stays in force and is tested on its own).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    static final String PHONE = "01012345678";
    static final String KEY_PASSWORD = "key-password1";
    static CloudServer server;

    final AtomicReference<PhoneNumberProofTransaction> transaction = new AtomicReference<>();
    Client client;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("Cloud NPKI customer ID", "test");
        metaData.putString("Cloud NPKI site code", "test");
        metaData.putString("Cloud NPKI server host", "127.0.0.1");
        metaData.putInt("Cloud NPKI server port", server.getPort());
        metaData.putString("Cloud NPKI Phone Number Proof Method", "mobile");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        CloudConfig.instance = null;
        KeystoreCipher.instance = null;
        CredentialStore.instance = null;
        UserSession.instance = null;
        try {
            new Client().init(context);
        } catch (InvalidLicenseException expected) {
            // No API key ships for this package: the licence step refuses, the singletons before it stand.
        }
        CredentialStore.instance = new CredentialStore(context);
        CachedCertificate.clearCache();
        client = new Client();
        client.phoneNumberProofMethod = CloudConfig.getInstance().phoneNumberProofMethod;
        client.delegate = new Client.Delegate() {
            @Override
            public void acknowledgeConditionsOfUse(AcquiredUserInfo info, AcknowledgeConditionsOfUseReason reason,
                    BiConsumer<String, String> callback) {
                callback.accept("1", "1");
            }

            @Override
            public void acquireUserInfo(Client.UserInfoAcceptor acceptor) {
                acceptor.consume("Hong Gildong", PHONE, new Date(86400000L * 9000), true);
            }

            @Override
            public void onPhoneNumberProofTransactionStart(PhoneNumberProofTransaction started) {
                transaction.set(started);
            }
        };
    }

    @Test
    public void importedCertificateComesBackWithThePin() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        byte[] certificate = certificate(keyPair);
        byte[] key = new Pkcs8().EncryptedPrivateKeyInfo(keyPair.getPrivate().getEncoded(),
                KEY_PASSWORD.getBytes(), null);
        AtomicReference<Object> imported = new AtomicReference<>();
        client.importCertificate(certificate, key, null, null, KEY_PASSWORD, "135790", () -> imported.set("done"),
                imported::set);
        provePhoneNumber();
        await(() -> imported.get() != null);
        assertEquals("done", imported.get());

        AtomicReference<CertificateInfo[]> list = new AtomicReference<>();
        client.getCertificateListInfo((infos, cached) -> list.set(infos), e -> { throw new AssertionError(e); });
        await(() -> list.get() != null);
        assertEquals(1, list.get().length);

        AtomicReference<ExportedCertificate[]> exported = new AtomicReference<>();
        client.getCertificate(new String[]{list.get()[0].getId()}, "135790", new PlainData(),
                (certificates, cached) -> exported.set(certificates), e -> { throw new AssertionError(e); });
        await(() -> exported.get() != null);
        assertArrayEquals(certificate, exported.get()[0].getCertificate());
        com.seltavel.cloud.core.PrivateKeyInfo back = new Pkcs8().dEncryptedPrivateKeyInfo(
                exported.get()[0].getKey(), exported.get()[0].getSecret());
        assertArrayEquals(keyPair.getPrivate().getEncoded(), back.getDerPrivateKey());
    }

    @Test
    public void wrongPinIsCountedByTheServer() throws Exception {
        String id = importOne().getId();
        AtomicReference<Exception> failed = new AtomicReference<>();
        client.getCertificate(new String[]{id}, "246802", new PlainData(),
                (certificates, cached) -> { throw new AssertionError("a wrong PIN gave the key"); }, failed::set);
        await(() -> failed.get() != null);
        assertTrue(failed.get() instanceof IncorrectPasscodeException);
        assertEquals(1, ((IncorrectPasscodeException) failed.get()).getPinFailCounts()[0].getFailed());
    }

    @Test
    public void changedPinOpensTheCertificate() throws Exception {
        String id = importOne().getId();
        AtomicReference<Object> changed = new AtomicReference<>();
        client.changePin(new String[]{id}, "135790", "975310", () -> changed.set("done"), changed::set);
        await(() -> changed.get() != null);
        assertEquals("done", changed.get());
        AtomicReference<Object> exported = new AtomicReference<>();
        client.getCertificate(new String[]{id}, "975310", new PlainData(),
                (certificates, cached) -> exported.set(certificates), exported::set);
        await(() -> exported.get() != null);
        assertTrue(exported.get() instanceof ExportedCertificate[]);
    }

    @Test
    public void lockedCertificateIsUnlockedAfterAPhoneProof() throws Exception {
        String id = importOne().getId();
        for (int i = 0; i < CloudServer.MAX_ERROR_COUNT; i++) {
            AtomicReference<Exception> failed = new AtomicReference<>();
            client.getCertificate(new String[]{id}, "246802", new PlainData(), (c, cached) -> { }, failed::set);
            await(() -> failed.get() != null);
        }
        AtomicReference<CertificateInfo[]> list = new AtomicReference<>();
        client.getCertificateListInfo((infos, cached) -> list.set(infos), e -> { throw new AssertionError(e); });
        await(() -> list.get() != null);
        assertTrue(find(list.get(), id).isLocked());

        transaction.set(null);
        AtomicReference<Object> unlocked = new AtomicReference<>();
        client.unlockCertificate(new String[]{id}, () -> unlocked.set("done"), unlocked::set);
        provePhoneNumber();
        await(() -> unlocked.get() != null);
        assertEquals("done", unlocked.get());
        list.set(null);
        client.getCertificateListInfo((infos, cached) -> list.set(infos), e -> { throw new AssertionError(e); });
        await(() -> list.get() != null);
        assertTrue(!find(list.get(), id).isLocked());
    }

    @Test
    public void userInfoAndHistoriesComeFromTheServer() throws Exception {
        importOne();
        AtomicReference<UserInfo> info = new AtomicReference<>();
        client.getUserInfo(info::set, e -> { throw new AssertionError(e); });
        await(() -> info.get() != null);
        assertEquals("Hong Gildong", info.get().getName());
        assertEquals(PHONE, info.get().getPhoneNumber());
        AtomicReference<com.seltavel.cloud.models.CertificateHistory[]> history = new AtomicReference<>();
        client.getCertificateHistory(history::set, e -> { throw new AssertionError(e); });
        await(() -> history.get() != null);
        assertEquals("insert", history.get()[history.get().length - 1].getAction());
    }

    @Test
    public void exportedKeyOpensWithTheExportPassword() throws Exception {
        String id = importOne().getId();
        AtomicReference<ExportedCertificate[]> exported = new AtomicReference<>();
        client.exportCertificate(new String[]{id}, "135790", "export-password", (certificates, cached) ->
                exported.set(certificates), e -> { throw new AssertionError(e); });
        await(() -> exported.get() != null);
        assertNotNull(new Pkcs8().dEncryptedPrivateKeyInfo(exported.get()[0].getKey(), "export-password".getBytes()));
    }

    @Test
    public void accountIsDeletedAfterAWebProofOnAPc() throws Exception {
        client.phoneNumberProofMethod = PhoneNumberProofMethod.Pc;
        importOne();
        transaction.set(null);
        AtomicReference<Object> deleted = new AtomicReference<>();
        client.deleteAccount(() -> deleted.set("done"), deleted::set);
        provePhoneNumber();
        await(() -> deleted.get() != null);
        assertEquals("done", deleted.get());
        AtomicReference<Boolean> connected = new AtomicReference<>();
        client.checkConnect(connected::set, e -> { throw new AssertionError(e); });
        await(() -> connected.get() != null);
        assertEquals(false, connected.get());
    }

    @Test
    public void secureSettingIsKeptAfterAPhoneProofAndRefusesAnEmptyServiceTime() throws Exception {
        importOne();
        AtomicReference<Object> refused = new AtomicReference<>();
        client.setSecureSetting(true, true, "0900", "0900", () -> refused.set("done"), refused::set);
        await(() -> refused.get() != null);
        assertTrue(String.valueOf(refused.get()), refused.get() instanceof InvalidInputException);

        transaction.set(null);
        AtomicReference<Object> set = new AtomicReference<>();
        client.setSecureSetting(true, true, "0900", "1830", () -> set.set("done"), set::set);
        provePhoneNumber();
        await(() -> set.get() != null);
        assertEquals("done", set.get());
        AtomicReference<SecureSetting> setting = new AtomicReference<>();
        client.getSecureSetting(setting::set, e -> { throw new AssertionError(e); });
        await(() -> setting.get() != null);
        assertEquals(true, setting.get().getServiceTime());
        assertEquals("18:30", setting.get().getEndTime());
    }

    @Test
    public void keyPasswordIsCheckedBeforeAnyRequest() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        byte[] key = new Pkcs8().EncryptedPrivateKeyInfo(keyPair.getPrivate().getEncoded(),
                KEY_PASSWORD.getBytes(), null);
        AtomicReference<Exception> failed = new AtomicReference<>();
        client.importCertificate(certificate(keyPair), key, null, null, "other-password", "135790",
                () -> { throw new AssertionError(); }, failed::set);
        await(() -> failed.get() != null);
        assertTrue(failed.get() instanceof IncorrectPasscodeException);
        assertNull(transaction.get());
    }

    @Test
    public void certificateValidPast2049KeepsItsExpiry() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        Date notAfter = new Date(2556144000000L); // 2051-01-01, written as GeneralizedTime
        byte[] key = new Pkcs8().EncryptedPrivateKeyInfo(keyPair.getPrivate().getEncoded(),
                KEY_PASSWORD.getBytes(), null);
        AtomicReference<Object> imported = new AtomicReference<>();
        client.importCertificate(certificate(keyPair, notAfter), key, null, null, KEY_PASSWORD, "135790",
                () -> imported.set("done"), imported::set);
        provePhoneNumber();
        await(() -> imported.get() != null);
        AtomicReference<CertificateInfo[]> list = new AtomicReference<>();
        client.getCertificateListInfo((infos, cached) -> list.set(infos), e -> { throw new AssertionError(e); });
        await(() -> list.get() != null);
        assertEquals(notAfter, list.get()[list.get().length - 1].getNotAfter());
    }

    @Test(expected = InvalidLicenseException.class)
    public void initRefusesWithoutAValidApiKey() throws Exception {
        new Client().init(RuntimeEnvironment.getApplication());
    }

    private CertificateInfo importOne() throws Exception {
        KeyPair keyPair = rsaKeyPair();
        byte[] key = new Pkcs8().EncryptedPrivateKeyInfo(keyPair.getPrivate().getEncoded(),
                KEY_PASSWORD.getBytes(), null);
        AtomicReference<Object> imported = new AtomicReference<>();
        client.importCertificate(certificate(keyPair), key, null, null, KEY_PASSWORD, "135790",
                () -> imported.set("done"), imported::set);
        provePhoneNumber();
        await(() -> imported.get() != null);
        assertEquals("done", imported.get());
        AtomicReference<CertificateInfo[]> list = new AtomicReference<>();
        client.getCertificateListInfo((infos, cached) -> list.set(infos), e -> { throw new AssertionError(e); });
        await(() -> list.get() != null);
        return list.get()[list.get().length - 1];
    }

    private static CertificateInfo find(CertificateInfo[] infos, String id) {
        for (CertificateInfo info : infos) {
            if (info.getId().equals(id)) return info;
        }
        throw new AssertionError("no certificate " + id);
    }

    private void provePhoneNumber() throws Exception {
        await(() -> transaction.get() != null);
        assertEquals(client.phoneNumberProofMethod, transaction.get().getProofMethod());
        if (client.phoneNumberProofMethod == PhoneNumberProofMethod.Mobile) {
            assertEquals(CloudServer.SMS_NUMBER, transaction.get().getFeedbackNumber());
        } else {
            assertNull(transaction.get().getFeedbackNumber());
        }
        assertTrue(server.proveAuthCode(PHONE, transaction.get().getAuthCode()));
        await(() -> transaction.get().getStatus() == PhoneNumberProofTransaction.Status.Complete);
        transaction.get().commit();
    }

    private static void await(Supplier<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.get());
    }

    public static KeyPair rsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static byte[] certificate(KeyPair keyPair) throws Exception {
        return certificate(keyPair, new Date(System.currentTimeMillis() + 86400000L * 365));
    }

    public static byte[] certificate(KeyPair keyPair, Date notAfter) throws Exception {
        X500Name name = new X500Name("CN=Hong Gildong,OU=Personal,O=Test,C=KR");
        return new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(new SecureRandom().nextInt(1 << 30)),
                new Date(System.currentTimeMillis() - 86400000L), notAfter,
                name, keyPair.getPublic())
                .addExtension(Extension.certificatePolicies, false, new CertificatePolicies(
                        new PolicyInformation(new ASN1ObjectIdentifier("1.2.410.200004.5.1.1.5"))))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate())).getEncoded();
    }

    /** The app's ISecureData is out of this test: keys pass through as they are. */
    static final class PlainData implements ISecureData {
        @Override
        public byte[] setData(byte[] data) {
            return data;
        }

        @Override
        public byte[] getData(byte[] data) {
            return data;
        }
    }
}
