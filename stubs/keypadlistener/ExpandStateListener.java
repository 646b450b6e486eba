/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the entry that
 * CustomKeyboardView puts in its container's listener list, through which KeypadContainer.changeState tells the
 * shown keypad view its state.
 */
package keypadlistener;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

public final class ExpandStateListener {
    public final CustomKeyboardView keyboardView;

    public ExpandStateListener(CustomKeyboardView keyboardView) {
        this.keyboardView = keyboardView;
    }
}
