package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.ccia.ui.activity.CertListActivity;
import com.fendetra.ccia.ui.activity.CertManageActivity;
import com.fendetra.ccia.ui.activity.KFidoActivity;
import com.fendetra.ccia.ui.activity.UniSignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.auth.CertViewModel;
import app.crypto.CertStore;
import app.crypto.DataEntry;
import app.registration.FidoRequestType;
import model.CertOperation;

/**
 * ccia's certificate API for outside callers (UniSignActivity) and the local certificate screens (CertList,
 * CertManage, KFido). The certificate toolkit (justoolkit) and the certificate folder registry (FileRegistry) hide
 * their strings and can't load here, so each job is started as its caller starts it and the test shows where it stops.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UniSignScreensTest {

    /** A caller app asks for a signature: without the toolkit the screen shows its exit dialog, OK closes it. */
    @Test
    public void appCallerStopsAtTheToolkitCheckWithTheExitDialog() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UniSignActivity.class)
                .putExtra("CERT_OPERATION", CertOperation.SIGN_PKCS7)
                .putExtra("appkey", "caller-key")
                .putExtra("data", "aGVsbG8")
                .putExtra("sidOption", 2)
                .putExtra("sidValue", "8001011234567");
        UniSignActivity activity = Robolectric.buildActivity(UniSignActivity.class, call).setup().get();
        assertNotNull(((RecyclerView) activity.findViewById(R.id.ccia_cert_list)).getLayoutManager()); // the list lays out its rows

        assertEquals(activity.getString(2131952085), message());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A web page's VIEW uri picks the operation by its host; the same check stops it before the caller data is read. */
    @Test
    public void webCallerUriNamesTheOperationAndStopsAtTheToolkitCheck() {
        Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("unisign://licenseinfo?retURL=https%3A%2F%2Fcaller.example%2Fback&appkey=k"));
        call.setClass(RuntimeEnvironment.getApplication(), UniSignActivity.class);
        UniSignActivity activity = Robolectric.buildActivity(UniSignActivity.class, call).setup().get();

        assertEquals(CertOperation.LICENSE_INFO, activity.mOperation);
        assertEquals(activity.getString(2131952085), message());
        assertEquals(null, activity.getViewModel().deviceId); // retURL is only read past the check
    }

    /**
     * A web caller past the toolkit check (test state: a store made without its toolkit) whose licence is refused gets
     * the result back on its return URL, with its rtnParam as it sent it.
     */
    @Test
    public void webCallerGetsItsRtnParamBackOnTheReturnUrl() throws Exception {
        java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        CertStore.instance = (CertStore) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(CertStore.class);
        try {
            Intent call = new Intent(Intent.ACTION_VIEW, Uri.parse("unisign://esign?retURL=https%3A%2F%2Fcaller.example%2Fback&appkey=k&rtnParam=page%3D1%26tab%3D2"));
            call.setClass(RuntimeEnvironment.getApplication(), UniSignActivity.class);
            UniSignActivity activity = Robolectric.buildActivity(UniSignActivity.class, call).setup().get();
            Uri back = shadowOf(activity).getNextStartedActivity().getData();
            assertEquals(java.util.List.of("page=1&tab=2"), back.getQueryParameters("rtnParam"));
            assertEquals(activity.getString(2131952085), back.getQueryParameter("result"));
        } finally {
            CertStore.instance = null;
        }
    }

    /** A caller app that names no operation (no CERT_OPERATION extra, no uri) can't open the screen. */
    @Test
    public void appCallerWithoutAnOperationCannotOpenTheScreen() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), UniSignActivity.class).putExtra("appkey", "k");
        assertStopsWith(NullPointerException.class, () -> Robolectric.buildActivity(UniSignActivity.class, call).setup());
    }

    /** The cert box's "manage" button opens the list; the list stops where it loads the certificate folders. */
    @Test
    public void certListStopsAtTheCertificateFolders() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CertListActivity.class)
                .putExtra("CERT_OPERATION", CertOperation.MANAGE);
        assertStopsInFileRegistry(() -> Robolectric.buildActivity(CertListActivity.class, open).setup());
    }

    /** The list's row opens the certificate card; the card stops where it reads the selected certificate. */
    @Test
    public void certManageStopsAtTheSelectedCertificate() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CertManageActivity.class)
                .putExtra("CERT_OPERATION", CertOperation.MANAGE);
        assertStopsInFileRegistry(() -> Robolectric.buildActivity(CertManageActivity.class, open).setup());
    }

    /** FidoActivity's K-FIDO registration opens the certificate picker; it stops at the certificate folders. */
    @Test
    public void kFidoPickerStopsAtTheCertificateFolders() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), KFidoActivity.class)
                .putExtra("TYPE", FidoRequestType.REQ_REGISTRATION);
        assertStopsInFileRegistry(() -> Robolectric.buildActivity(KFidoActivity.class, open).setup());
    }

    /**
     * The list's revoke and renew send the certificate to the CA through the toolkit (CMP); the toolkit can't load
     * (hidden strings), so each job stops at the store check with its map-data failure and launches nothing.
     */
    @Test
    public void revokeAndRenewStopAtTheCertificateStore() {
        CertStore.instance = null;
        DataEntry cert = new DataEntry(new byte[] {1}, new byte[] {2}, null, null);
        CertViewModel revoke = new CertViewModel();
        revoke.revokeCert("127.0.0.1", 829, cert, "pw");
        CertViewModel renew = new CertViewModel();
        renew.updateCert("127.0.0.1", 829, cert, "pw");
        for (CertViewModel job : new CertViewModel[] {revoke, renew}) {
            assertEquals(R.string.fail_map_data, job.messageText.getValue());
            assertEquals(1, job.isVisible.getValue());
        }
    }

    /** FileRegistry's static initialiser throws (hidden strings): the first use fails with a LinkageError in it. */
    private static void assertStopsInFileRegistry(Runnable start) {
        Throwable stop = assertStopsWith(LinkageError.class, start);
        boolean inRegistry = stop.toString().contains("app.crypto.FileRegistry");
        for (StackTraceElement e : (stop.getCause() != null ? stop.getCause() : stop).getStackTrace()) {
            inRegistry |= e.getClassName().startsWith("app.crypto.FileRegistry");
        }
        assertTrue("stopped elsewhere: " + stop, inRegistry);
    }

    private static Throwable assertStopsWith(Class<? extends Throwable> kind, Runnable start) {
        try {
            start.run();
        } catch (Throwable t) {
            for (Throwable c = t; c != null; c = c.getCause()) {
                if (kind.isInstance(c)) return c;
            }
            throw new AssertionError("stopped with " + t, t);
        }
        throw new AssertionError("the screen opened");
    }
}
