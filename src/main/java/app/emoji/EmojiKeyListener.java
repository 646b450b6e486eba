/*
 * Decorates a KeyListener so that backspace and forward-delete presses are first offered to
 * ButtonPanelBinding.handleKey. Every other call, plus any delete that handleKey does not consume,
 * goes to the wrapped listener.
 */
package app.emoji;

import app.fido.util.ButtonPanelBinding;
import util.ListenerHelper;

import android.text.Editable;
import android.text.method.KeyListener;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class EmojiKeyListener implements KeyListener {
    public final KeyListener keyListener;
    public final ListenerHelper metaHelper;

    public EmojiKeyListener(KeyListener keyListener) {
        ListenerHelper listenerHelper = new ListenerHelper(13);
        this.keyListener = keyListener;
        this.metaHelper = listenerHelper;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable editable, int i) {
        keyListener.clearMetaKeyState(view, editable, i);
    }

    @Override
    public final int getInputType() {
        return keyListener.getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable editable, int i, KeyEvent event) {
        metaHelper.getClass();
        boolean handled = false;

        switch (i) {
            case KeyEvent.KEYCODE_DEL:
                // false asks for deletion backward from the cursor; the forward-delete case passes
                // true.
                handled = ButtonPanelBinding.handleKey(editable, event, false);
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                handled = ButtonPanelBinding.handleKey(editable, event, true);
                break;
        }

        // A consumed key still counts as a keypress, so one-shot meta states such as a pending
        // shift are cleared the same way the platform listeners clear them.
        if (handled) {
            MetaKeyKeyListener.adjustMetaAfterKeypress(editable);
        }

        // When the key is handled, the wrapped listener never sees it, so the same key is not
        // processed twice.
        return handled || keyListener.onKeyDown(view, editable, i, event);
    }

    @Override
    public final boolean onKeyOther(View view, Editable editable, KeyEvent event) {
        return keyListener.onKeyOther(view, editable, event);
    }

    @Override
    public final boolean onKeyUp(View view, Editable editable, int i, KeyEvent event) {
        return keyListener.onKeyUp(view, editable, i, event);
    }
}
