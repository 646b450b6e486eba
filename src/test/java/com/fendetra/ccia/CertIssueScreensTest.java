package com.fendetra.ccia;

import static com.fendetra.ccia.ShownDialog.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fendetra.ccia.ui.activity.CertIssueActivity;
import com.fendetra.ccia.ui.activity.CertMoveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import likeyserver.LikeyServer;
import model.CertOperation;

/**
 * The certificate issue screen (PIN, name, password twice on the secure keypad, each password round-tripped through
 * the keypad server stand-in) and the certificate move screen, started as MainActivity starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CertIssueScreensTest {
    private LikeyServer server;

    @Before
    public void setUp() throws Exception {
        server = new LikeyServer();
        server.start();
        System.setProperty("ccia.likeyServer", server.url());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c81d04b7e65"); // the device's id (Robolectric leaves it unset)
    }

    @After
    public void tearDown() {
        System.clearProperty("ccia.likeyServer");
        server.stop();
    }

    /** Both passwords go through the keypad server; once both come back equal the issue starts and stops at the CA address (hidden strings). */
    @Test
    public void issueSendsBothPasswordsAndStopsAtTheHiddenCaAddress() {
        CertIssueActivity a = issueScreen();
        fill(a, "1234567890", "1357924680", "1357924680");
        a.binding.submitButton.performClick(); // sends both fields; the replies arrive on the main thread
        try {
            idle();
            fail("issuance went past ConstantStrings");
        } catch (Throwable stop) {
            assertTrue(String.valueOf(stop), causes(stop).contains("ConstantStrings"));
        }
        assertEquals("1357924680", a.password);
        assertEquals(a.password, a.passwordConfirm);
        assertEquals(a.getString(R.string.desc_issue), message());
    }

    /** Equal lengths pass the first check; the decrypted passwords differ, so both are cleared and asked again. */
    @Test
    public void differentPasswordsAreClearedAfterTheRoundTrip() {
        CertIssueActivity a = issueScreen();
        fill(a, "1234567890", "1357924680", "1357924681");
        a.binding.submitButton.performClick();
        idle();
        assertEquals("", a.password);
        assertEquals("", a.passwordConfirm);
        assertEquals("", a.binding.passwordInput.getText().toString());
        assertEquals(a.getString(R.string.err_different_password), String.valueOf(a.binding.confirmInput.getError()));
    }

    /** Replies held back by a check (the PIN emptied meanwhile) stand for the old text: after both fields change, OK sends them again. */
    @Test
    public void changedPasswordsAreSentAgainAfterHeldReplies() {
        CertIssueActivity a = issueScreen();
        fill(a, "1234567890", "1357924680", "1357924680");
        a.binding.submitButton.performClick();
        a.binding.pinInput.setText("");
        idle();
        assertEquals("1357924680", a.password);
        keypadType(a, a.binding.passwordInput, "1");
        keypadType(a, a.binding.confirmInput, "1");
        a.binding.pinInput.setText("1234567890");
        try {
            a.binding.submitButton.performClick();
            idle();
            fail("issuance went past ConstantStrings");
        } catch (Throwable stop) {
            assertTrue(String.valueOf(stop), causes(stop).contains("ConstantStrings"));
        }
        assertEquals("13579246801", a.password);
    }

    @Test
    public void emptyPinStopsBeforeAnyRequest() {
        CertIssueActivity a = issueScreen();
        a.binding.submitButton.performClick();
        idle();
        assertEquals(a.getString(R.string.err_empty_cert_pin), String.valueOf(a.binding.pinInput.getError()));
        assertTrue(!a.passwordSent && !a.passwordConfirmSent);
    }

    /** The move screen checks the toolkit first: with no toolkit (hidden strings) it shows the error and adds no step. */
    @Test
    public void moveScreenStopsAtTheToolkitCheck() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertMoveActivity.class)
                .putExtra("CERT_OPERATION", CertOperation.IMPORT_V1);
        CertMoveActivity a = Robolectric.buildActivity(CertMoveActivity.class, intent).setup().get();
        idle();
        assertEquals(a.getString(2131952085), message());
        assertEquals(0, ((FrameLayout) a.findViewById(2131296431)).getChildCount());
        assertEquals(CertOperation.IMPORT_V1.getTitle(), a.getSupportActionBar().getTitle());
    }

    private CertIssueActivity issueScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertIssueActivity.class)
                .putExtra("CERT_OPERATION", CertOperation.ISSUE);
        CertIssueActivity a = Robolectric.buildActivity(CertIssueActivity.class, intent).setup().get();
        idle(); // the keypad session (requestWithPassword) comes back
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) d.dismiss(); // a start-up check's notice
        return a;
    }

    /** PIN and name typed; each password typed on the keypad that its field's end icon (or focus) shows. */
    private void fill(CertIssueActivity a, String pin, String password, String confirm) {
        a.binding.pinInput.setText(pin);
        a.binding.usernameInput.setText("홍길동");
        keypadType(a, a.binding.passwordInput, password);
        keypadType(a, a.binding.confirmInput, confirm);
    }

    private void keypadType(CertIssueActivity a, EditText field, String text) {
        int typed = field.getText().length();
        field.requestFocus();
        a.attachEditText(field);
        idle();
        Button numbers = find(a.binding.keyboardView, "?123"); // the passwords are typed on the number page
        if (numbers != null) numbers.performClick();
        for (char c : text.toCharArray()) {
            Button key = find(a.binding.keyboardView, String.valueOf(c));
            if (key == null) fail("no key " + c + " in " + labels(a.binding.keyboardView, new ArrayList<>()));
            key.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(typed + text.length(), field.getText().length());
    }

    private static Button find(View view, String label) {
        if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> labels(View view, List<String> out) {
        if (view instanceof Button && view.isShown()) out.add(((Button) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) labels(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** Runs the main looper while the keypad server's replies come back (they are posted from the IO dispatcher). */
    private static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String causes(Throwable t) {
        StringBuilder all = new StringBuilder();
        for (; t != null; t = t.getCause()) {
            all.append(t).append('\n');
            for (StackTraceElement e : t.getStackTrace()) all.append(e.getClassName()).append('\n');
        }
        return all.toString();
    }
}
