package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.ccia.ui.activity.CloudCertListActivity;
import com.fendetra.ccia.ui.activity.CloudHistoryActivity;
import com.fendetra.ccia.ui.activity.MainActivity;
import com.fendetra.ccia.ui.activity.PhoneAuthActivity;
import com.fendetra.ccia.ui.activity.TermsActivity;
import com.fendetra.ccia.ui.activity.UserInfoActivity;
import com.fendetra.ccia.ui.fragment.SignCloudFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seltavel.cloud.Client;
import com.seltavel.cloud.CloudConfig;
import com.seltavel.cloud.CredentialStore;
import com.seltavel.cloud.InvalidLicenseException;
import com.seltavel.cloud.KeystoreCipher;
import com.seltavel.cloud.PhoneNumberProofTransaction;
import com.seltavel.cloud.UserSession;
import com.seltavel.cloud.ClientTest;
import com.seltavel.cloud.core.Pkcs8;
import com.seltavel.cloud.server.CloudServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.security.KeyPair;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.auth.AdViewModel;
import app.callback.TermsJsBridge;
import app.auth.CertificateViewModel;
import model.CloudCertOperation;
import com.fendetra.ccia.model.CloudHistoryOperation;

/**
 * ccia's cloud screens against the cloud server's stand-in. The client's API key check stays in force (no key
 * ships), so each test sets a client up as Client.init leaves it past its licence step and hands it to the screen's
 * view model, where SignerClientViewModel.connect keeps an existing client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CloudScreensTest {
    static int people;
    String phone;
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(0);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData;
        metaData.putInt("Cloud NPKI server port", server.getPort()); // the manifest's host is 127.0.0.1
        metaData.putString("Cloud NPKI Phone Number Proof Method", "mobile");
        CloudConfig.instance = null;
        KeystoreCipher.instance = null;
        CredentialStore.instance = null;
        UserSession.instance = null;
    }

    /**
     * The cloud tab's delete account: after the confirm, the main screen (the client's delegate) opens the phone
     * proof screen; once the server has the SMS the person commits there, and the tab says it is done in a dialog the
     * user closes. The tab's connect then says the app is not connected.
     */
    @Test
    public void deleteAccountProvesThePhoneOnThePhoneAuthScreen() throws Exception {
        Client client = registeredWithOneCertificate();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.navigation_sign_cloud);
        idle();
        SignCloudFragment tab = (SignCloudFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_host)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        tab.getCloudViewModel().client = client.setDelegate(main);
        tab.requireView().findViewById(2131296364).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();

        provePhoneOnTheProofScreen(main);
        await(() -> main.getString(R.string.ccia_cloud_done).equals(message()));
        closeTheDialog();
        tab.requireView().findViewById(R.id.buttonConnect).performClick();
        await(() -> main.getString(R.string.ccia_cloud_not_connected).equals(message()));
        closeTheDialog();
    }

    /**
     * A person not yet a member opens a cloud list: the list (the client's delegate) asks for the user info, then
     * the terms, then the phone proof; the server then holds the person, whose device is connected.
     */
    @Test
    public void newPersonRegistersFromTheListThroughUserInfoTermsAndThePhoneProof() throws Exception {
        phone = "0107654" + (5678 + people++);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudCertListActivity.class)
                .putExtra("CERT_OPERATION", CloudCertOperation.CHANGE_PIN);
        ActivityController<CloudCertListActivity> screen = Robolectric.buildActivity(CloudCertListActivity.class, open);
        Client client = pastLicence(screen.get()); // as the screen's connect sets it
        new ViewModelProvider(screen.get()).get(CertificateViewModel.class).client = client;
        CloudCertListActivity list = screen.setup().get();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        UserInfoActivity info = (UserInfoActivity) next(list, UserInfoActivity.class);
        ((TextView) info.findViewById(2131296495)).setText("홍길동");
        ((TextView) info.findViewById(2131296497)).setText(phone);
        ((TextView) info.findViewById(R.id.birthdayEditText)).setText("1990.01.01");
        info.findViewById(R.id.btn_connection).performClick();
        await(() -> shadowOf(list).peekNextStartedActivity() != null);
        new TermsJsBridge((TermsActivity) next(list, TermsActivity.class)).agree("1", "1"); // the page's agree button
        provePhoneOnTheProofScreen(list);
        await(() -> list.findViewById(R.id.cloud_cert_empty).isShown()); // the new member's list: no certificates yet
        AtomicReference<Boolean> connected = new AtomicReference<>();
        client.checkConnect(connected::set, e -> { throw new AssertionError(e); });
        await(() -> connected.get() != null);
        assertEquals(true, connected.get());
    }

    /**
     * The unlock list holds the person's locked certificates: a row's unlock has the list (the client's delegate)
     * open the phone proof screen, then the server unlocks it and the change-PIN list shows it again.
     */
    @Test
    public void unlockProvesThePhoneOnTheProofScreenThenUnlocks() throws Exception {
        Client client = registeredWithOneCertificate();
        AtomicReference<com.seltavel.cloud.models.CertificateInfo[]> listed = new AtomicReference<>();
        client.getCertificateListInfo((infos, cached) -> listed.set(infos), e -> { throw new AssertionError(e); });
        await(() -> listed.get() != null);
        for (int i = 0; i < CloudServer.MAX_ERROR_COUNT; i++) { // wrong PINs lock it
            AtomicReference<Object> refused = new AtomicReference<>();
            client.getCertificate(new String[] {listed.get()[0].getId()}, "246802", new app.fido.util.ButtonPanelBinding(0),
                    (certificates, cached) -> refused.set(certificates), refused::set);
            await(() -> refused.get() != null);
        }
        CloudCertListActivity list = listScreen(client, CloudCertOperation.UNLOCK);
        client.setDelegate(list); // as the screen's connect sets it
        ((RecyclerView) list.findViewById(R.id.cloud_cert_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        provePhoneOnTheProofScreen(list);
        await(() -> list.getString(R.string.ccia_cloud_done).equals(message()));
        listScreen(client, CloudCertOperation.CHANGE_PIN);
    }

    /** The phone proof screen is turned (recreated) before the person commits: the commit still reaches the proof. */
    @Test
    public void proofScreenCommitsAfterItIsTurned() {
        AtomicReference<String> committed = new AtomicReference<>();
        PhoneAuthActivity.mobileTransaction = (PhoneNumberProofTransaction) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PhoneNumberProofTransaction.class}, (proxy, method, args) -> {
                    if (method.getName().equals("commit")) committed.set("commit");
                    return method.getName().equals("getStatus") ? PhoneNumberProofTransaction.Status.Complete : null;
                });
        ActivityController<PhoneAuthActivity> screen = Robolectric.buildActivity(PhoneAuthActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PhoneAuthActivity.class).putExtra("AUTH_OPERATION", com.seltavel.cloud.PhoneNumberProofMethod.Mobile)).setup();
        screen.recreate();
        screen.get().findViewById(R.id.fido_commit).performClick();
        assertEquals("commit", committed.get());
        screen.destroy();
    }

    /** The user info screen is turned (recreated) before the person saves: the saved name still reaches the acceptor. */
    @Test
    public void userInfoSavedAfterItIsTurnedReachesTheAcceptor() {
        AtomicReference<String> accepted = new AtomicReference<>();
        UserInfoActivity.userInfoAcceptor = (name, phoneNumber, birthday, autoConnect) -> accepted.set(name);
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
        screen.recreate();
        UserInfoActivity info = screen.get();
        ((TextView) info.findViewById(2131296495)).setText("홍길동");
        ((TextView) info.findViewById(2131296497)).setText("01012345678");
        ((TextView) info.findViewById(R.id.birthdayEditText)).setText("1990.01.01");
        info.findViewById(R.id.btn_connection).performClick();
        assertEquals("홍길동", accepted.get());
        screen.destroy();
    }

    /** The change-PIN list shows the person's cloud certificates that are not locked, from the server. */
    @Test
    public void certificateListShowsTheServersCertificates() throws Exception {
        CloudCertListActivity list = listScreen(registeredWithOneCertificate(), CloudCertOperation.CHANGE_PIN);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.cloud_cert_list)).getAdapter().getItemCount());
    }

    /**
     * The register list holds the phone's own certificates (a row is put in the cloud with its key): it reads them
     * from the certificate folders, whose hidden strings stop it.
     */
    @Test
    public void registerListStopsAtThePhonesCertificateFolders() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudCertListActivity.class)
                .putExtra("CERT_OPERATION", CloudCertOperation.REGISTER);
        ActivityController<CloudCertListActivity> screen = Robolectric.buildActivity(CloudCertListActivity.class, open);
        new ViewModelProvider(screen.get()).get(CertificateViewModel.class).client = pastLicence(null);
        Throwable stop = assertThrows(Throwable.class, screen::setup);
        StringBuilder trace = new StringBuilder();
        for (Throwable t = stop; t != null; t = t.getCause()) trace.append(t).append(java.util.Arrays.toString(t.getStackTrace()));
        assertTrue(String.valueOf(stop), trace.toString().contains("app.crypto.FileRegistry"));
    }

    /** The list is turned (recreated) while its view model keeps the client: the client answers to the new screen. */
    @Test
    public void turnedListIsTheClientsDelegate() throws Exception {
        Client client = pastLicence(null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudCertListActivity.class)
                .putExtra("CERT_OPERATION", CloudCertOperation.CHANGE_PIN);
        ActivityController<CloudCertListActivity> screen = Robolectric.buildActivity(CloudCertListActivity.class, open);
        new ViewModelProvider(screen.get()).get(CertificateViewModel.class).client = client;
        screen.setup().recreate();
        assertSame(screen.get(), client.delegate);
    }

    /** The change-PIN list: a row asks the current PIN, then the new one twice; the server keeps it from then on. */
    @Test
    public void pinChangeTakesTheOldPinThenTheNewOneTwice() throws Exception {
        Client client = registeredWithOneCertificate();
        CloudCertListActivity list = listScreen(client, CloudCertOperation.CHANGE_PIN);
        RecyclerView rows = list.findViewById(R.id.cloud_cert_list);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        pinDialog("135790", null);
        pinDialog("975310", "975310");
        await(() -> list.getString(R.string.ccia_cloud_done).equals(message()));

        AtomicReference<Object> opened = new AtomicReference<>();
        client.getCertificate(new String[] {list.getViewModel().getCertificate(0).getId()}, "975310", new app.fido.util.ButtonPanelBinding(0),
                (certificates, cached) -> opened.set(certificates), opened::set);
        await(() -> opened.get() != null);
        assertTrue(String.valueOf(opened.get()), opened.get() instanceof com.seltavel.cloud.models.ExportedCertificate[]);
    }

    /**
     * The export list: a row asks the cloud PIN, then the password to keep the key under (of the characters the field allows), twice; the server gives the
     * certificate back, and storing it on the phone stops at the certificate store (the toolkit's hidden strings).
     */
    @Test
    public void exportGetsTheCertificateAndStopsAtTheCertificateStore() throws Exception {
        CloudCertListActivity list = listScreen(registeredWithOneCertificate(), CloudCertOperation.EXPORT);
        ((RecyclerView) list.findViewById(R.id.cloud_cert_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        pinDialog("135790", null);
        TextView password = ShadowDialog.getLatestDialog().findViewById(2131296484);
        password.setText("export-pass1"); // '-' is not allowed: the field takes none of it and says why
        assertEquals("", password.getText().toString());
        assertEquals(list.getString(R.string.error_special_characters_metadata, "export-pass1"), String.valueOf(password.getError()));
        passwordDialog("exportpass1!", "exportpass1!");
        await(list::isFinishing);
        assertEquals(R.string.failed_to_access_plugin, list.getViewModel().messageLiveData.getValue());
        assertEquals(1, shadowOf(list).getResultIntent().getIntExtra("resultState", -1));
    }

    /**
     * The four history pages each list what the server keeps for the person and the device. Two pages keep the
     * screen's view model, two a model of their own: those stop at the licence first and are opened again past it.
     */
    @Test
    public void historyPagesListTheServersRecords() throws Exception {
        Client client = registeredWithOneCertificate();
        for (CloudHistoryOperation page : CloudHistoryOperation.values()) {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudHistoryActivity.class)
                    .putExtra("HISTORY_OPERATION", page);
            ActivityController<CloudHistoryActivity> screen = Robolectric.buildActivity(CloudHistoryActivity.class, open);
            new ViewModelProvider(screen.get()).get(AdViewModel.class).client = client;
            CloudHistoryActivity history = screen.setup().get();
            idle();
            Fragment shown = history.getSupportFragmentManager().findFragmentById(R.id.contents);
            if (history.getString(R.string.cloud_error_invalid_license).equals(message())) {
                ShadowDialog.getLatestDialog().dismiss();
                new ViewModelProvider(shown).get(AdViewModel.class).client = client;
                shown.onViewCreated(shown.requireView(), null);
            }
            RecyclerView rows = history.findViewById(R.id.history_list);
            await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        }
    }

    /** The cloud certificate list for {@code operation}, its view model holding {@code client}, once the server's list is shown. */
    private static CloudCertListActivity listScreen(Client client, CloudCertOperation operation) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CloudCertListActivity.class)
                .putExtra("CERT_OPERATION", operation);
        ActivityController<CloudCertListActivity> screen = Robolectric.buildActivity(CloudCertListActivity.class, open);
        new ViewModelProvider(screen.get()).get(CertificateViewModel.class).client = client;
        CloudCertListActivity list = screen.setup().get();
        RecyclerView rows = list.findViewById(R.id.cloud_cert_list);
        await(() -> rows.getAdapter().getItemCount() > 0 && rows.findViewHolderForAdapterPosition(0) != null);
        ShadowDialog.getLatestDialog().dismiss(); // the start-up check's exit dialog
        return list;
    }

    /** Types into the PIN dialog on top (and its confirm field) and presses OK. */
    private static void pinDialog(String pin, String confirm) {
        typeInDialog(2131296486, pin, 2131296487, confirm);
    }

    /** The same dialog in its password form. */
    private static void passwordDialog(String password, String confirm) {
        typeInDialog(2131296484, password, 2131296485, confirm);
    }

    private static void typeInDialog(int field, String text, int confirmField, String confirm) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        if (confirm != null) ((TextView) dialog.findViewById(confirmField)).setText(confirm);
        dialog.findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** A client as Client.init leaves it when its licence step refuses (the singletons before that step stand). */
    private static Client pastLicence(Client.Delegate delegate) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try {
            new Client().init(context);
            fail("the licence step passed");
        } catch (InvalidLicenseException expected) {
            // no API key ships
        }
        CredentialStore.instance = new CredentialStore(context);
        Client client = new Client().setDelegate(delegate);
        client.setPhoneNumberProofMethod(CloudConfig.getInstance().phoneNumberProofMethod);
        return client;
    }

    /** A person registered on the way to importing one certificate, with a delegate that answers as the screens do. */
    private Client registeredWithOneCertificate() throws Exception {
        phone = "0101234" + (5678 + people++); // one person a test: the server lives for the class
        AtomicReference<PhoneNumberProofTransaction> proof = new AtomicReference<>();
        Client client = pastLicence(new Client.Delegate() {
            @Override
            public void acknowledgeConditionsOfUse(com.seltavel.cloud.AcquiredUserInfo info,
                    com.seltavel.cloud.AcknowledgeConditionsOfUseReason reason, java.util.function.BiConsumer<String, String> agree) {
                agree.accept("1", "1");
            }

            @Override
            public void acquireUserInfo(Client.UserInfoAcceptor acceptor) {
                acceptor.consume("홍길동", phone, new Date(0), true);
            }

            @Override
            public void onPhoneNumberProofTransactionStart(PhoneNumberProofTransaction started) {
                proof.set(started);
            }
        });
        KeyPair keys = ClientTest.rsaKeyPair();
        byte[] certificate = ClientTest.certificate(keys);
        byte[] key = new Pkcs8().EncryptedPrivateKeyInfo(keys.getPrivate().getEncoded(), "key-password1".getBytes(), null);
        AtomicReference<Object> imported = new AtomicReference<>();
        client.importCertificate(certificate, key, null, null, "key-password1", "135790", () -> imported.set("done"), imported::set);
        await(() -> proof.get() != null || imported.get() != null);
        assertEquals(null, imported.get());
        assertTrue(server.proveAuthCode(phone, proof.get().getAuthCode()));
        await(() -> proof.get().getStatus() == PhoneNumberProofTransaction.Status.Complete);
        proof.get().commit();
        await(() -> imported.get() != null);
        assertEquals("done", imported.get());
        return client;
    }

    /**
     * {@code from} opens the phone proof screen; an SMS with a wrong code comes first, and once the server has the
     * right one the person commits there.
     */
    private void provePhoneOnTheProofScreen(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        PhoneAuthActivity proof = (PhoneAuthActivity) next(from, PhoneAuthActivity.class);
        PhoneNumberProofTransaction transaction = PhoneAuthActivity.mobileTransaction;
        assertEquals(CloudServer.SMS_NUMBER, transaction.getFeedbackNumber());
        assertFalse(server.proveAuthCode(phone, "x" + transaction.getAuthCode())); // an SMS with a wrong code first
        await(() -> transaction.getAuthCodeMismatchCount() == 1);
        assertTrue(server.proveAuthCode(phone, transaction.getAuthCode())); // the SMS that the screen's button sends
        await(() -> proof.findViewById(R.id.fido_commit).isEnabled());
        proof.findViewById(R.id.fido_commit).performClick();
    }

    /** The next screen {@code from} started is {@code screen}; it is built and started. */
    private static Activity next(Activity from, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started; dialog: " + message(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, started).setup().get();
        idle();
        return activity;
    }

    /** The dialog on top has a button that closes it: the user closes it. */
    private static void closeTheDialog() {
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.findViewById(android.R.id.button1).isShown());
        shown.findViewById(android.R.id.button1).performClick();
        idle();
        assertFalse(shown.isShowing());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the client's requests go to the server (on its own thread), 60 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
