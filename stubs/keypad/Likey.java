/*
 * STAND-IN for the secure keypad SDK's facade (vendor "Likey", com.garrador.likey; its Java views are in
 * app/keyboard, keypad and com/garrador/likey, its native part is LIKEYJNI's stand-in LikeyNative). Written from
 * its callers, the ccia password screens (PasswordActivity, PasswordChangeActivity, PasswordIdActivity,
 * CertIssueActivity) and their result handlers (app/callback ResultHandler, CertIssueResultHandler):
 * - Likey(activity, keypadView): opens a keypad session for the device (its ANDROID_ID); IllegalArgumentException
 *   when either is missing or the session does not open.
 * - attach(mode, field, theme): gives a field its own keypad: a random number pad for the 3-column layout types of
 *   PickerTheme, the QWERTY pad otherwise; mode picks the input core (CustomKeyboardView.createKeyboardLayout: 2
 *   shows the keys typed, others mask them with theme.maskChar); the field's LengthFilter caps the keys. Focusing
 *   the field shows its keypad; bind(field) does so directly.
 * - getEncryptedData(field): the field's send data (CustomKeyboardView.getSendData): prefix, the session key
 *   wrapped for the keypad server, the server's session id, the key count (2 digits), the encoded keys; "" when
 *   nothing was typed.
 * - find(msg): takes the keypad server's session message (its answer to a request with no body: "LK1", a 16-digit
 *   session id, the server's RSA public key in hex) and returns where the key starts in msg; -1 if msg is none.
 * - decrypt(sent, reply): the typed text (UTF-16BE bytes) from the server's reply to that send data; null if it
 *   does not open.
 * - clear(): empties every field and hides the keypad.
 * - listener: told when a field's keypad is shown (onFullKeyboardSelected with the field's index) and on Cancel;
 *   delegate: run on each key typed (the screens' haptic feedback).
 */
package keypad;

import android.app.Activity;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

import com.garrador.likey.LikeyNative;
import com.garrador.likey.components.keyboard.CustomKeyboardView;

import app.keyboard.BaseKeyboardView;
import app.keyboard.KeyCodeMap;
import app.keyboard.KeyboardLayout;
import app.keyboard.KeyboardLayoutView;
import app.picker.PickerTheme;
import input.KeyboardActionListener;
import keyboard.OnFullKeyboardSelectionListener;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import listener.KeyboardListener;
import util.ArrayFactory;

public class Likey implements KeyboardListener {
    public static final String PREFIX = "LK1";
    public static final int SESSION_ID_LENGTH = 16;

    /** The device whose keypad session is open (set by the constructor; decrypt reads it). */
    public static String deviceId;

    public final Activity activity;
    public final CustomKeyboardView keyboardView;
    public final ArrayList<EditText> fields = new ArrayList<>();
    public OnFullKeyboardSelectionListener listener;
    public Function0<Unit> delegate;

    public Likey(Activity activity, CustomKeyboardView keyboardView) {
        if (activity == null || keyboardView == null) {
            throw new IllegalArgumentException("Likey: activity and keypad view are needed");
        }
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (CustomKeyboardView.likeyJni.initializeJNI(id) != 0) {
            throw new IllegalArgumentException("Likey: the keypad session does not open (device id " + id + ")");
        }
        deviceId = id;
        this.activity = activity;
        this.keyboardView = keyboardView;
        keyboardView.sendPrefix = PREFIX;
        keyboardView.sendMiddle = "";
        keyboardView.sendSuffix = "";
        keyboardView.setKeyboardListenerLIKEY(this);
    }

    public void attach(int mode, EditText field, PickerTheme theme) {
        KeyboardActionListener input = CustomKeyboardView.createKeyboardLayout(mode, field);
        input.theme = theme;
        input.container = keyboardView;
        for (InputFilter filter : field.getFilters()) {
            if (filter instanceof InputFilter.LengthFilter) {
                input.maxLength = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        // Layout types 1 to 6 of KeyCodeMap are the 3-column number pads.
        int columns = KeyCodeMap.keyCodeMap[ArrayFactory.ordinal(theme.themeId)];
        BaseKeyboardView keypad = columns >= 1 && columns <= 6
                ? new KeyboardLayoutView(activity, input, theme, 1)
                : new KeyboardLayout(activity, input, theme, 0);
        input.keyboardView = keypad;
        keyboardView.keyboardLayouts.put(field, keypad);
        if (!fields.contains(field)) {
            fields.add(field);
        }
        field.setShowSoftInputOnFocus(false);
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    bind((EditText) view);
                }
            }
        });
    }

    /** Shows the field's keypad. */
    public void bind(EditText field) {
        BaseKeyboardView keypad = (BaseKeyboardView) keyboardView.keyboardLayouts.get(field);
        if (keypad == null) {
            return;
        }
        keyboardView.inputText = field;
        keyboardView.layoutConfig = keypad.settings;
        keyboardView.rebuildKeyboard();
        if (keyboardView.getKeypadState() == ExpandState.COLLAPSED) {
            keyboardView.toggle();
        }
        if (listener != null) {
            listener.onFullKeyboardSelected(fields.indexOf(field));
        }
    }

    public String getEncryptedData(EditText field) {
        EditText shown = keyboardView.inputText;
        keyboardView.inputText = field;
        try {
            return keyboardView.getSendData();
        } finally {
            keyboardView.inputText = shown;
        }
    }

    public int find(String msg) {
        if (msg == null) {
            return -1;
        }
        String text = msg.trim();
        int start = PREFIX.length() + SESSION_ID_LENGTH;
        if (!text.startsWith(PREFIX) || text.length() <= start) {
            return -1;
        }
        String sessionId = text.substring(PREFIX.length(), start);
        byte[] serverKey = LikeyNative.fromHex(text.substring(start));
        if (LikeyNative.fromHex(sessionId) == null || serverKey == null) {
            return -1;
        }
        byte[] wrapped = CustomKeyboardView.likeyJni.getDataJNI(serverKey, LikeyNative.KEY_WRAP, deviceId);
        if (wrapped == null) {
            return -1;
        }
        keyboardView.sendMiddle = LikeyNative.toHex(wrapped);
        keyboardView.sendSuffix = sessionId;
        return msg.indexOf(text) + start;
    }

    public static byte[] decrypt(String sent, String reply) {
        if (sent == null || reply == null) {
            return null;
        }
        byte[] answer = LikeyNative.fromHex(reply.trim());
        if (answer == null) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(sent.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[hash.length + answer.length];
            System.arraycopy(hash, 0, data, 0, hash.length);
            System.arraycopy(answer, 0, data, hash.length, answer.length);
            return CustomKeyboardView.likeyJni.getDataJNI(data, LikeyNative.OPEN_REPLY, deviceId);
        } catch (Exception e) {
            return null;
        }
    }

    public void clear() {
        for (EditText field : fields) {
            BaseKeyboardView keypad = (BaseKeyboardView) keyboardView.keyboardLayouts.get(field);
            if (keypad != null) {
                keypad.callback.clear();
            }
        }
        hide();
    }

    public void hide() {
        if (keyboardView.getKeypadState() == ExpandState.EXPANDED) {
            keyboardView.toggle();
        }
    }

    @Override
    public void onKeyInput(EditText field, int count) {
        if (delegate != null) {
            delegate.invoke();
        }
    }

    @Override
    public void onDone(EditText field) {
        hide();
    }

    @Override
    public void onCancel(EditText field) {
        hide();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
