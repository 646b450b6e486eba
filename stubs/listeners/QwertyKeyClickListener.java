/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the click listener of
 * the QWERTY keypad's two-label letter keys (BaseKeyboardView.createSpecialKey): types the key's English letter,
 * upper case while caps is on, when the keypad is shown.
 */
package listeners;

import android.view.View;

import app.keyboard.BilingualTextView;
import app.keyboard.CapsState;
import app.keyboard.KeyboardLayout;
import keypad.ExpandState;

public final class QwertyKeyClickListener implements View.OnClickListener {
    public final int kind;
    public final KeyboardLayout keyboard;

    public QwertyKeyClickListener(int kind, KeyboardLayout keyboard) {
        this.kind = kind;
        this.keyboard = keyboard;
    }

    @Override
    public void onClick(View view) {
        if (keyboard.hasLayout || keyboard.callback == null) {
            return;
        }
        if (keyboard.keypadState != ExpandState.EXPANDED && keyboard.keypadState != ExpandState.EXPANDING) {
            return;
        }
        String label = ((BilingualTextView) view).getEnglishText();
        if (label == null || label.isEmpty()) {
            return;
        }
        char c = label.charAt(0);
        if (keyboard.capsState == CapsState.CAPS_ENABLED || keyboard.capsState == CapsState.CAPS_LOCK_ENABLED) {
            c = Character.toUpperCase(c);
            if (keyboard.capsState == CapsState.CAPS_ENABLED) {
                keyboard.capsState = CapsState.CAPS_DISABLED;
            }
        }
        keyboard.callback.onCharacter(c);
    }
}
