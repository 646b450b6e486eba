package com.fendetra.android.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import adserver.AdServer;

import com.fendetra.TestCA;
import com.fendetra.android.R;
import com.fendetra.android.ScreenSteps;
import com.fendetra.android.core.TestCerts;
import com.fendetra.android.common.FendetraSign;
import com.fendetra.android.core.Cert;
import com.fendetra.android.core.CertListMgr;
import com.fendetra.android.view.fragment.CertListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Issue, renew and revoke through the screens, against the stand-in toolkit's test CA. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FendetraSign.class)
public class CertIssueScreensTest {
    private static final String PASSWORD = "pass#word12";
    private File media;
    private AdServer ads;

    @Before
    public void setUp() throws Exception {
        ads = ScreenSteps.certScreens();
        media = Environment.getExternalStorageDirectory();
        TestCerts.caCerts(media);
    }

    @After
    public void tearDown() {
        ScreenSteps.stop(ads);
    }

    /** Runs the main looper until a dialog shows the result of the worker thread; returns its message. */
    private static String resultMessage() throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                TextView msg = d.findViewById(R.id.dialog_content_msg);
                if (msg != null) return msg.getText().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result dialog");
    }

    private static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.requestFocus(); // the field typed into has the focus
        field.setText(text);
    }

    private Cert issue(String ref, String code) throws Exception {
        TestCA.get().register(ref, code, "Kim", "8001011234567");
        Activity a = Robolectric.buildActivity(CertIssueActivity.class).setup().get();
        a.findViewById(R.id.issue_info_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.cert_authority, "예시기관");
        type(a, R.id.reference_no, ref);
        type(a, R.id.auth_code, code);
        type(a, R.id.cert_pass, PASSWORD);
        type(a, R.id.cert_pass_check, PASSWORD);
        a.findViewById(R.id.cert_issue_btn).performClick();
        assertEquals(a.getString(R.string.message_success_issue_cert), resultMessage());
        CertListMgr.getInstance().initCertList();
        assertEquals(1, CertListMgr.getInstance().getUserCertList().size());
        return CertListMgr.getInstance().getUserCert(0);
    }

    @Test
    public void issuesACertificateFromTheForm() throws Exception {
        Cert cert = issue("20261218", "AUTH-CODE-1");
        assertTrue(cert.getSubjectDN().contains("Kim"));
    }

    @Test
    public void wrongAuthCodeIssuesNothing() throws Exception {
        TestCA.get().register("20261219", "AUTH-CODE-1", "Lee", "8001011234567");
        Activity a = Robolectric.buildActivity(CertIssueActivity.class).setup().get();
        a.findViewById(R.id.issue_info_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.cert_authority, "예시기관");
        type(a, R.id.reference_no, "20261219");
        type(a, R.id.auth_code, "AUTH-CODE-9");
        type(a, R.id.cert_pass, PASSWORD);
        type(a, R.id.cert_pass_check, PASSWORD);
        a.findViewById(R.id.cert_issue_btn).performClick();
        assertNotEquals(a.getString(R.string.message_success_issue_cert), resultMessage());
        CertListMgr.getInstance().initCertList();
        assertEquals(0, CertListMgr.getInstance().getUserCertList().size());
    }

    @Test
    public void revokeAnswersAnEightCharacterKeyAndCloses() {
        Intent call = new Intent(RuntimeEnvironment.getApplication(), CertDisissueActivity.class)
                .putExtra("requestCode", 4)
                .putExtra("appkey", "ABCD1234");
        Activity a = Robolectric.buildActivity(CertDisissueActivity.class, call).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.message_unisign_err10103), shadowOf(a).getResultIntent().getStringExtra("result"));
    }

    /** Picks the first certificate of the list, types its password on the password step and taps the button. */
    private static void pickAndConfirm(Activity a) {
        ScreenSteps.tapFirstCert(a);
        type(a, R.id.current_pass, PASSWORD);
        a.findViewById(R.id.bt_cert_password_change).performClick();
    }

    /**
     * Success of renew and revoke shows no dialog when the app itself opened the screen (request
     * code -1): the worker's handler puts the certificate list back in place of the password step.
     */
    private static void waitForList(FragmentActivity a) throws Exception {
        ScreenSteps.waitFor("the list", () ->
                a.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof CertListFragment);
    }

    @Test
    public void renewsThePickedCertificate() throws Exception {
        String serial = issue("20261220", "AUTH-CODE-2").getSerial();
        FragmentActivity a = Robolectric.buildActivity(CertRenewalActivity.class).setup().get();
        pickAndConfirm(a);
        waitForList(a);
        CertListMgr.getInstance().initCertList();
        assertNotEquals(serial, CertListMgr.getInstance().getUserCert(0).getSerial());
    }

    @Test
    public void revokesThePickedCertificateAfterTheQuestion() throws Exception {
        Cert cert = issue("20261221", "AUTH-CODE-3");
        FragmentActivity a = Robolectric.buildActivity(CertDisissueActivity.class).setup().get();
        pickAndConfirm(a);
        assertEquals(a.getString(R.string.message_warning_disissue_cert),
                ((TextView) a.findViewById(R.id.warning_view)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.message_question_disissue_cert),
                ((TextView) question.findViewById(R.id.dialog_content_msg)).getText().toString());
        question.findViewById(R.id.dialog_commit_btn).performClick();
        waitForList(a);
        assertFalse(new File(cert.getFilePath()).exists());
    }
}
