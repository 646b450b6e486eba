/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the handler callback of
 * a keypad view's key repeat (RepeatRunnable sends one message per repeat while backspace is held): each message
 * deletes one key.
 */
package callbacks;

import android.os.Handler;
import android.os.Message;

import app.keyboard.BaseKeyboardView;
import input.KeyAction;

public final class MessageCallback implements Handler.Callback {
    public final int kind;
    public final BaseKeyboardView keyboard;

    public MessageCallback(int kind, BaseKeyboardView keyboard) {
        this.kind = kind;
        this.keyboard = keyboard;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (keyboard.callback != null) {
            keyboard.callback.onKeyAction(KeyAction.BACKSPACE);
        }
        return true;
    }
}
