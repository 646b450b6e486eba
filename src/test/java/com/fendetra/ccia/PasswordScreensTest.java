package com.fendetra.ccia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.fendetra.ccia.ui.activity.PasswordActivity;
import com.fendetra.ccia.ui.activity.PasswordChangeActivity;
import com.fendetra.ccia.ui.activity.PasswordIdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.callback.PasscodeActivity2;
import model.CertOperation;

/**
 * ccia's three keypad password screens, started as their callers start them (the CERT_OPERATION extra). Each names
 * its job in its title, runs the start-up integrity checks (their hidden strings give no text, so they end in the
 * exit dialog) and then reads the selected certificate from FileRegistry, whose hidden strings stop it: the keypad
 * and the keypad server round trip are never reached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PasswordScreensTest {

    /** CertManage's delete and CertList's export ask the certificate password (DialogClickListener(2)). */
    @Test
    public void certificatePasswordStopsAtTheSelectedCertificatesHiddenStrings() {
        startAndStop(PasswordActivity.class, CertOperation.DELETE);
    }

    /** CertManage's "change password" button. */
    @Test
    public void passwordChangeStopsAtTheSelectedCertificatesHiddenStrings() {
        startAndStop(PasswordChangeActivity.class, CertOperation.CHANGE_PW);
    }

    /** CertManage's "identify" button. */
    @Test
    public void identificationStopsAtTheSelectedCertificatesHiddenStrings() {
        startAndStop(PasswordIdActivity.class, CertOperation.IDENTIFICATION);
    }

    /** A start without the operation extra fails on its cast, before any check runs. */
    @Test
    public void startWithoutAnOperationFails() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordChangeActivity.class);
        ActivityController<PasswordChangeActivity> screen = Robolectric.buildActivity(PasswordChangeActivity.class, intent);
        Throwable stop = assertThrows(Throwable.class, screen::setup);
        assertTrue(String.valueOf(stop), stop instanceof NullPointerException || stop.getCause() instanceof NullPointerException);
        assertEquals(null, screen.get().alertDialog);
    }

    private static <T extends PasscodeActivity2> void startAndStop(Class<T> type, CertOperation operation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("CERT_OPERATION", operation);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        Throwable stop = assertThrows(Throwable.class, screen::setup);
        assertTrue(String.valueOf(stop), stoppedAtFileRegistry(stop));

        T activity = screen.get();
        assertEquals(operation.getTitle(), String.valueOf(activity.getSupportActionBar().getTitle()));
        // The last integrity check's exit dialog (its token has no text, so no fingerprint) is the one kept.
        assertTrue(activity.alertDialog.isShowing());
        TextView message = activity.alertDialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ccia_integrity_extra_unknown), message.getText().toString());
    }

    /** FileRegistry's static initialiser throws (first use) or its class is then unusable (later uses). */
    private static boolean stoppedAtFileRegistry(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (String.valueOf(t.getMessage()).contains("app.crypto.FileRegistry")) return true;
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("app.crypto.FileRegistry") && e.getMethodName().equals("<clinit>")) return true;
            }
        }
        return false;
    }
}
