/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): CustomKeyboardView's
 * global-layout listener. When the layout changes while the keypad is shown, the focused field is scrolled
 * above it again.
 */
package layout;

import android.view.ViewTreeObserver;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

import keypad.ExpandState;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final CustomKeyboardView keyboardView;

    public GlobalLayoutListener(int kind, CustomKeyboardView keyboardView) {
        this.kind = kind;
        this.keyboardView = keyboardView;
    }

    @Override
    public void onGlobalLayout() {
        if (keyboardView.getKeypadState() == ExpandState.EXPANDED && keyboardView.layoutConfig != null) {
            CustomKeyboardView.scrollToInput(keyboardView);
        }
    }
}
