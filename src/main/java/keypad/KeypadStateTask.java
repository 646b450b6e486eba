/*
 * End action run after a keypad animation to record its outcome. Action 0 finishes a hide that
 * comes before a show, and action 2 finishes a plain hide. Any other value marks the keypad
 * expanded.
 */
package keypad;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

import java.util.Objects;

public final class KeypadStateTask implements Runnable {
    public final int action;
    public final KeypadHandler handler;

    public KeypadStateTask(KeypadHandler handler, int action) {
        this.action = action;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Finish hiding, then ask to be shown again
                Objects.toString(handler.keyboardView.keypadState);
                CustomKeyboardView keyboardView = handler.keyboardView;
                keyboardView.changeState(ExpandState.COLLAPSED);
                // 8 is View.GONE, so the hidden keypad takes no layout space.
                keyboardView.setVisibility(8);
                // Asks the show handler to run again; this time the view is already collapsed and
                // hidden.
                keyboardView.showHandler.sendEmptyMessage(0);
                return;
            }
            case 2: {
                // Finish hiding (the end action of a hide): COLLAPSED and GONE, with no show after it
                handler.keyboardView.changeState(ExpandState.COLLAPSED);
                handler.keyboardView.setVisibility(8);
                return;
            }
            default: {
                Objects.toString(handler.keyboardView.keypadState);
                // Reached from the show animation's end action 1; EXPANDED is also what makes
                // changeState scroll to the input.
                handler.keyboardView.changeState(ExpandState.EXPANDED);
                return;
            }
        }
    }
}
