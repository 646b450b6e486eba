/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the listener of the
 * keypad facade keypad.Likey (its field "listener"): a keypad field was selected and its keypad shown (index:
 * the field's place in the order the fields were attached), or Cancel was tapped on the keypad.
 */
package keyboard;

public interface OnFullKeyboardSelectionListener {
    void onFullKeyboardSelected(int index);

    void onCancel();
}
