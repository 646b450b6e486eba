package app.keyboard;

import android.view.View;
import android.widget.Button;

import keypad.ExpandState;
import input.KeyAction;
import input.KeyboardActionListener;

public final class KeyboardClickListener implements View.OnClickListener {
    public final int mode; // 0: done, 1: character key, 2: action key while expanded, 3: cancel, other: action key
    public final BaseKeyboardView keyboard;

    public KeyboardClickListener(BaseKeyboardView keyboardView, int m) {
        this.mode = m;
        this.keyboard = keyboardView;
    }
    @Override
    public final void onClick(View view) {
        switch(mode) {
            case (0):
                if (!keyboard.hasLayout) {
                    KeyboardActionListener keyboardActionListenerVar = keyboard.callback;
                    if (keyboardActionListenerVar != null) {
                        keyboardActionListenerVar.onKeyAction(KeyAction.DONE);
                    }
                }
                break;
            case (1):
                if ((!keyboard.hasLayout) && keyboard.callback != null) {
                    ExpandState state = keyboard.keypadState;
                    if (state == ExpandState.EXPANDED || state == ExpandState.EXPANDING) {
                        char textChar = ((Button) view).getText().charAt(0);
                        if (textChar != ' ') {
                            keyboard.callback.onCharacter(textChar);
                        }
                    }
                }
                break;
            case (2):
                if ((!keyboard.hasLayout) && keyboard.callback != null) {
                    ExpandState state = keyboard.keypadState;
                    if (state == ExpandState.EXPANDED || state == ExpandState.EXPANDING) {
                        KeyAction keyActionEnum = (KeyAction)((Button) view).getTag();
                        if (keyActionEnum == KeyAction.SPACE) {
                            keyboard.callback.onCharacter(' ');
                        } else {
                            keyboard.callback.onKeyAction(keyActionEnum);
                        }
                    }
                }
                break;
            case (3): // 취소
                if (!keyboard.hasLayout) {
                    KeyboardActionListener keyboardActionListenerVar = keyboard.callback;
                    if (keyboardActionListenerVar != null) {
                        keyboardActionListenerVar.onKeyAction(KeyAction.CANCEL);
                    }
                }
                break;
            default:
                if (!keyboard.hasLayout) {
                    if (keyboard.callback != null) {
                        KeyAction keyActionEnum = (KeyAction)((Button) view).getTag();
                        if (keyActionEnum == KeyAction.SPACE) {
                            keyboard.callback.onCharacter(' ');
                        } else {
                            keyboard.callback.onKeyAction(keyActionEnum);
                        }
                    }
                }
                break;
        }
    }
}
