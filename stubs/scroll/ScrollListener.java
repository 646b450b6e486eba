/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): CustomKeyboardView's
 * scroll task, which scrolls the focused field above the keypad.
 */
package scroll;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

public final class ScrollListener implements Runnable {
    public final int kind;
    public final CustomKeyboardView keyboardView;

    public ScrollListener(int kind, CustomKeyboardView keyboardView) {
        this.kind = kind;
        this.keyboardView = keyboardView;
    }

    @Override
    public void run() {
        CustomKeyboardView.scrollToInput(keyboardView);
    }
}
