package com.fendetra.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendetra.android.view.fragment.CertListFragment;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;

import adserver.AdServer;
import com.fendetra.android.ScreenSteps;

import com.fendetra.android.R;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.view.CertManageActivity;
import com.fendetra.android.view.CertDefaultTabActivity;
import com.fendetra.android.view.CertManageTabActivity;
import com.fendetra.fidota.common.Constants;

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
        ads = ScreenSteps.certScreens();
        TestCerts certs = new TestCerts();
        certs.install(Environment.getExternalStorageDirectory(), certs.user("Hong", "8001011234567", PASSWORD, null));
    }

    @After
    public void tearDown() {
        ScreenSteps.stop(ads);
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

    /** Taps the first certificate of the list; returns the manage tabs screen that the tap starts. */
    private static Activity manage() {
        FragmentActivity a = (FragmentActivity) list();
        CertListFragment f = (CertListFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        f.onItemClick(a.findViewById(R.id.cert_list_view), 0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(CertManageTabActivity.class.getName(), started.getComponent().getClassName());
        Activity t = Robolectric.buildActivity(CertManageTabActivity.class, started).setup().get();
        idle();
        return t;
    }

    /** Runs the main looper until a dialog with a message shows; returns its message. */
    private static Dialog resultDialog(String unlike) throws Exception {
        for (int i = 0; i < 200; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                TextView msg = d.findViewById(R.id.dialog_content_msg);
                if (msg != null && !msg.getText().toString().equals(unlike)) return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result dialog");
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(R.id.dialog_content_msg)).getText().toString();
    }

    @Test
    public void fidoListWithoutCertificatesSaysSo() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CertListFragment f = new CertListFragment();
        f.setRequestCode(Constants.OperationType.REQ_AUTHENTICATION.value());
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals(a.getString(R.string.message_fido_not_registered_cert), ((TextView) a.findViewById(R.id.tv_cert_msg)).getText().toString());
    }

    @Test
    public void detailsShowTheCertificate() {
        Activity t = manage();
        assertEquals("Hong", ((TextView) t.findViewById(R.id.user_name)).getText().toString());
        assertEquals("FendeTra", ((TextView) t.findViewById(R.id.issue_name)).getText().toString());
        RecyclerView records = t.findViewById(R.id.record_list_view);
        assertTrue(records.getAdapter().getItemCount() > 0);
    }

    @Test
    public void pathTabShowsRootCaAndUser() {
        Activity t = manage();
        ((androidx.viewpager.widget.ViewPager) t.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        RecyclerView path = t.findViewById(R.id.cert_list_view);
        assertEquals(3, path.getAdapter().getItemCount());
    }

    @Test
    public void pathTabShowsTheUserWithoutTheRootCa() {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NPKI/RootCA/root.der").delete());
        Activity t = manage();
        ((androidx.viewpager.widget.ViewPager) t.findViewById(R.id.container)).setCurrentItem(2);
        idle();
        RecyclerView path = t.findViewById(R.id.cert_list_view);
        assertEquals(3, path.getAdapter().getItemCount()); // unknown root CA, the CA, the user
    }

    @Test
    public void verifiesTheCertificate() throws Exception {
        Activity t = manage();
        t.findViewById(R.id.cert_verification).performClick();
        assertEquals("유효한 인증서입니다.", message(resultDialog(t.getString(R.string.processing_verify_certificate))));
    }

    @Test
    public void deletesTheCertificate() throws Exception {
        Activity t = manage();
        t.findViewById(R.id.cert_delete).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_commit_btn).performClick();
        Dialog done = resultDialog(t.getString(R.string.processing_delete_cert));
        assertEquals(t.getString(R.string.message_success_delete_cert), message(done));
        CertListMgr.getInstance().initCertList();
        assertEquals(0, CertListMgr.getInstance().getUserCertList().size());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "NPKI/FendeTra/USER/cn=Hong,ou=personal,o=FendeTra,c=KR/signCert.der").exists());
        TextView none = list().findViewById(R.id.tv_cert_msg); // the list again, now with no certificate
        assertTrue(none.isShown());
        assertEquals(t.getString(R.string.message_unisign_failed_get_cert), none.getText().toString());
    }

    /** Taps "change password" on the manage tabs; returns the password change screen that the tap starts. */
    private static Activity passChange() {
        Activity t = manage();
        t.findViewById(R.id.cert_pass_change).performClick();
        Intent started = shadowOf(t).getNextStartedActivity();
        assertEquals(CertDefaultTabActivity.class.getName(), started.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(CertDefaultTabActivity.class, started).setup().get();
        idle();
        return c;
    }

    private static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void changesThePassword() throws Exception {
        Activity c = passChange();
        type(c, R.id.current_pass, PASSWORD);
        type(c, R.id.new_pass, "qwx#7r2m9k");
        type(c, R.id.check_pass, "qwx#7r2m9k");
        c.findViewById(R.id.bt_cert_password_change).performClick();
        assertEquals(c.getString(R.string.message_success_change_password),
                message(resultDialog(c.getString(R.string.processing_change_password))));
        CertListMgr.getInstance().initCertList();
        Cert cert = CertListMgr.getInstance().getUserCert(0);
        assertNotNull(CertToolkitMgr.getInstance().certDecryptPriKey("qwx#7r2m9k".getBytes(), cert.getBSignPriKey()));
        assertEquals(null, CertToolkitMgr.getInstance().certDecryptPriKey(PASSWORD.getBytes(), cert.getBSignPriKey()));
    }

    @Test
    public void newPasswordStartingWithARunIsRefused() throws Exception {
        Activity c = passChange();
        type(c, R.id.current_pass, PASSWORD);
        type(c, R.id.new_pass, "abc#7r2m9k");
        type(c, R.id.check_pass, "abc#7r2m9k");
        c.findViewById(R.id.bt_cert_password_change).performClick();
        assertEquals("연속된 문자열(3자 이상)이 사용되었습니다.", message(resultDialog(c.getString(R.string.processing_change_password))));
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        Activity c = passChange();
        type(c, R.id.current_pass, "wrong#pass99");
        type(c, R.id.new_pass, "qwx#7r2m9k");
        type(c, R.id.check_pass, "qwx#7r2m9k");
        c.findViewById(R.id.bt_cert_password_change).performClick();
        assertEquals(c.getString(R.string.message_unisign_not_matched_password), message(resultDialog("")));
        CertListMgr.getInstance().initCertList();
        Cert cert = CertListMgr.getInstance().getUserCert(0);
        assertNotNull(CertToolkitMgr.getInstance().certDecryptPriKey(PASSWORD.getBytes(), cert.getBSignPriKey()));
    }

    /** Taps "identity check" on the manage tabs and enters the password and the number. */
    private static Activity userCheck(String number) {
        Activity t = manage();
        t.findViewById(R.id.cert_user_check).performClick();
        Intent started = shadowOf(t).getNextStartedActivity();
        Activity c = Robolectric.buildActivity(CertDefaultTabActivity.class, started).setup().get();
        idle();
        type(c, R.id.current_pass, PASSWORD);
        type(c, R.id.user_number, number);
        c.findViewById(R.id.bt_cert_password_change).performClick();
        return c;
    }

    @Test
    public void identityCheckMatchesTheNumber() throws Exception {
        Activity c = userCheck("8001011234567");
        assertEquals(c.getString(R.string.message_success_user_check_confirm),
                message(resultDialog(c.getString(R.string.processing_check_user))));
    }

    @Test
    public void identityCheckRefusesAnotherNumber() throws Exception {
        Activity c = userCheck("8001011234568");
        assertTrue(!message(resultDialog(c.getString(R.string.processing_check_user)))
                .equals(c.getString(R.string.message_success_user_check_confirm)));
    }
}
