/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the input core of the
 * alternate field mode (CustomKeyboardView.createKeyboardLayout mode 2), which shows the typed keys as typed
 * instead of masking them; encoding and the rest are KeyboardActionListener's.
 */
package input;

import android.widget.EditText;

public class AlternateKeyboardAction extends KeyboardActionListener {

    public AlternateKeyboardAction(EditText editText) {
        super(2, editText);
    }

    @Override
    public String maskFor(char c) {
        return String.valueOf(c);
    }
}
