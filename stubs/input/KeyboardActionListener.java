/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the input core of one
 * keypad field, written from its callers (BaseKeyboardView and its click/repeat listeners, CustomKeyboardView).
 * Each typed key is encoded at once through LIKEYJNI (getInputTextToOTKPJNI) and only its encoding is kept
 * (encodedKeys); the field shows one mask character per key (inputKeys). maxLength caps the keys (0: no cap).
 * Done, Cancel and each key are told to the keypad view's KeyboardListener (the keypad.Likey facade).
 */
package input;

import android.widget.EditText;

import java.util.ArrayList;

import app.keyboard.BaseKeyboardView;
import app.keyboard.CapsState;
import app.keyboard.KeyboardLayout;
import app.keyboard.SymbolState;
import app.picker.PickerTheme;
import com.garrador.likey.components.keyboard.CustomKeyboardView;

public class KeyboardActionListener {
    public final int mode;
    public final EditText editText;
    public PickerTheme theme;
    public final ArrayList<String> inputKeys = new ArrayList<>();
    public final ArrayList<String> encodedKeys = new ArrayList<>();
    public int maxLength;
    /** The keypad view whose keys feed this field, and the container it is shown in (set on attach). */
    public BaseKeyboardView keyboardView;
    public CustomKeyboardView container;

    public KeyboardActionListener(int mode, EditText editText) {
        this.mode = mode;
        this.editText = editText;
    }

    public void onCharacter(char c) {
        // A full field takes no more keys.
        if (maxLength > 0 && encodedKeys.size() >= maxLength) {
            return;
        }
        String encoded = CustomKeyboardView.likeyJni.getInputTextToOTKPJNI(String.valueOf(c));
        if (encoded == null) {
            return;
        }
        encodedKeys.add(encoded);
        inputKeys.add(maskFor(c));
        showInput();
        if (container != null && container.keyboardListener != null) {
            container.keyboardListener.onKeyInput(editText, encodedKeys.size());
        }
    }

    public void onKeyAction(KeyAction action) {
        switch (action) {
            case BACKSPACE:
                if (!encodedKeys.isEmpty()) {
                    encodedKeys.remove(encodedKeys.size() - 1);
                    inputKeys.remove(inputKeys.size() - 1);
                    showInput();
                }
                break;
            case CANCEL:
                clear();
                if (container != null && container.keyboardListener != null) {
                    container.keyboardListener.onCancel(editText);
                }
                break;
            case DONE:
                if (container != null && container.keyboardListener != null) {
                    container.keyboardListener.onDone(editText);
                }
                break;
            case RELOCATION:
                // A new random key order at the same size.
                if (keyboardView != null) {
                    keyboardView.buildLayout(0.0f, 0.0f);
                }
                break;
            case SYMBOL:
            case ALPHA:
            case CAPS:
                if (keyboardView instanceof KeyboardLayout) {
                    KeyboardLayout qwerty = (KeyboardLayout) keyboardView;
                    if (action == KeyAction.SYMBOL) {
                        qwerty.symbolState = qwerty.symbolState == SymbolState.SYMBOL_ONE_DISPLAYED ? SymbolState.SYMBOL_TWO_DISPLAYED : SymbolState.SYMBOL_ONE_DISPLAYED;
                        qwerty.showLayout(qwerty.symbolViews.get(qwerty.symbolState));
                    } else {
                        qwerty.symbolState = SymbolState.SYMBOLS_DISABLED;
                        if (action == KeyAction.CAPS) {
                            qwerty.capsState = qwerty.capsState == CapsState.CAPS_DISABLED ? CapsState.CAPS_ENABLED
                                    : qwerty.capsState == CapsState.CAPS_ENABLED ? CapsState.CAPS_LOCK_ENABLED : CapsState.CAPS_DISABLED;
                        }
                        qwerty.showLayout(qwerty.capsViews.get(qwerty.capsState));
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The encoded keys, in the order typed. */
    public String getEncodedData() {
        StringBuilder data = new StringBuilder();
        for (String key : encodedKeys) {
            data.append(key);
        }
        return data.toString();
    }

    public void clear() {
        encodedKeys.clear();
        inputKeys.clear();
        showInput();
    }

    public String maskFor(char c) {
        return theme != null && theme.maskChar != null ? theme.maskChar : "*";
    }

    public void showInput() {
        StringBuilder shown = new StringBuilder();
        for (String key : inputKeys) {
            shown.append(key);
        }
        editText.setText(shown);
        editText.setSelection(shown.length());
    }
}
