package com.fendetra.ccia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.picker.PickerTheme;
import keyboard.OnFullKeyboardSelectionListener;
import keypad.ExpandState;
import keypad.Likey;
import likeyserver.LikeyServer;

/**
 * The secure keypad as the ccia password screens use it (keypad.Likey on a CustomKeyboardView): a session from
 * the keypad server, keys tapped on the random number pad, the send data decoded by the server and opened again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeypadTest {
    private LikeyServer server;
    private Activity activity;
    private CustomKeyboardView keypad;
    private EditText field;
    private Likey likey;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LikeyServer();
        server.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "3f2a9c81d04b7e65"); // the device's id (Robolectric leaves it unset)
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(activity);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        root.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        keypad = new CustomKeyboardView(activity, null);
        root.addView(keypad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);

        likey = new Likey(activity, keypad);
        likey.listener = new OnFullKeyboardSelectionListener() {
            @Override
            public void onFullKeyboardSelected(int index) {
                events.add("selected " + index);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
        PickerTheme theme = new PickerTheme(1); // a number pad, as PasswordIdActivity's ID field
        theme.maskChar = "\u25CF";
        likey.attach(4, field, theme);
        // The screens ask for a keypad session first (LikeyViewModel.requestWithPassword: a request with no body).
        assertTrue(likey.find(request(null)) >= 0);
        likey.bind(field);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedKeysRoundTripThroughTheServer() throws Exception {
        assertEquals(ExpandState.EXPANDED, keypad.getKeypadState());
        assertEquals("[selected 0]", events.toString());
        tap("2");
        tap("5");
        tap("9");
        tap("\u232b");
        tap("8");
        tap("0");
        assertEquals("\u25CF\u25CF\u25CF\u25CF", field.getText().toString());

        String sent = likey.getEncryptedData(field);
        assertTrue(sent.startsWith("LK1"));
        String reply = request(sent);
        byte[] text = Likey.decrypt(sent, reply);
        assertNotNull(reply, text);
        assertEquals("2580", new String(text, StandardCharsets.UTF_16BE));
        // The reply opens only for the data it answers.
        assertEquals(null, Likey.decrypt(sent + "00", reply));
    }

    @Test
    public void fullFieldTakesNoMoreKeysAndCancelEmptiesIt() throws Exception {
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7"}) {
            tap(key);
        }
        assertEquals(6, field.getText().length());
        assertEquals(6, keypad.getInputTextMaxLength());
        String sent = likey.getEncryptedData(field);
        assertEquals("123456", new String(Likey.decrypt(sent, request(sent)), StandardCharsets.UTF_16BE));

        tap("Cancel");
        idle();
        assertEquals("", field.getText().toString());
        assertEquals("", likey.getEncryptedData(field));
        assertEquals("[selected 0, cancel]", events.toString());
        assertEquals(ExpandState.COLLAPSED, keypad.getKeypadState());
        assertEquals(View.GONE, keypad.getVisibility());
        // Data of a session the server does not know is refused.
        assertTrue(request(sent.substring(0, 515) + "0000000000000000" + sent.substring(531)).startsWith("ERROR"));
    }

    @Test
    public void qwertyPadTypesFromItsLetterAndSymbolPages() throws Exception {
        EditText password = new EditText(activity);
        ((ViewGroup) field.getParent()).addView(password, 1);
        likey.attach(4, password, new PickerTheme(13)); // the password screens' QWERTY pad
        likey.bind(password);
        idle();
        assertEquals("[selected 0, selected 1]", events.toString());
        tap("q");
        tap("?123");
        tap("4");
        tap("@");
        String sent = likey.getEncryptedData(password);
        assertEquals("q4@", new String(Likey.decrypt(sent, request(sent)), StandardCharsets.UTF_16BE));
        assertEquals("", likey.getEncryptedData(field));
    }

    private void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Clicks the keypad key with that label. */
    private void tap(String label) {
        Button key = find(keypad, label);
        assertNotNull("no key " + label, key);
        key.performClick();
        idle();
    }

    private static Button find(View view, String label) {
        if (view instanceof Button && view.isShown() && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The keypad server's round trip as LikeyViewModel makes it: GET with no data, POST with the send data. */
    private String request(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url()).openConnection();
        try {
            conn.setRequestMethod(body == null ? "GET" : "POST");
            if (body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = conn.getResponseCode() / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            in.transferTo(text);
            return text.toString(StandardCharsets.UTF_8.name());
        } finally {
            conn.disconnect();
        }
    }
}
