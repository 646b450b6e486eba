/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): what the keypad view
 * tells its owner (CustomKeyboardView.setKeyboardListenerLIKEY): a key typed into a field, Done, Cancel.
 */
package listener;

import android.widget.EditText;

public interface KeyboardListener {
    void onKeyInput(EditText field, int count);

    void onDone(EditText field);

    void onCancel(EditText field);
}
