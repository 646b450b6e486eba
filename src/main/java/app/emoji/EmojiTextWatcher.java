/*
 * Runs EmojiCompat over text as it is typed into an EditText. When the load state is 1,
 * onTextChanged processes the inserted range immediately. For states 0 and 3 it schedules a
 * single, reused EmojiProcessTask, which later calls reprocessText to process the whole text and
 * keep the selection.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import core.EmojiCompat;

public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public boolean enabled;
    /**
     * Created lazily on the first scheduling and reused for every later one.
     */
    public EmojiProcessTask pendingTask;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
        this.enabled = true;
    }

    public static void reprocessText(int i, EditText editText) {
        // Only mode 1 does any work; EmojiProcessTask passes 1.
        if (i != 1) {
            return;
        }
        if (editText != null && editText.isAttachedToWindow()) {
            Editable text = editText.getEditableText();
            // These return -1 when the text has no selection, and the checks after processing rely
            // on that.
            int selStart = Selection.getSelectionStart(text);
            int selEnd = Selection.getSelectionEnd(text);
            EmojiCompat instance = EmojiCompat.getInstance();
            int textLength;
            if (text == null) {
                textLength = 0;
            } else {
                instance.getClass();
                textLength = text.length();
            }
            instance.process(text, 0, textLength);

            // Restores the selection read before processing: with one valid end it becomes a
            // cursor there, and with neither end valid nothing is set.
            if (selStart >= 0 && selEnd >= 0) {
                Selection.setSelection(text, selStart, selEnd);
            } else if (selStart >= 0) {
                Selection.setSelection(text, selStart);
            } else if (selEnd >= 0) {
                Selection.setSelection(text, selEnd);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        final EditText editText = this.editText;
        // i2 > i3 means fewer chars were inserted than replaced, as in a deletion, and such
        // changes are not processed.
        if (editText.isInEditMode()
                || !this.enabled
                || EmojiCompat.instance == null
                || i2 > i3) {
            return;
        }
        if (!(charSequence instanceof Spannable)) {
            return;
        }
        int loadState = EmojiCompat.getInstance().getLoadState();
        // State 0 falls through to scheduling, the same as state 3.
        if (loadState == 0) {
        } else if (loadState == 1) {
            Spannable spannable = (Spannable) charSequence;
            EmojiCompat instance = EmojiCompat.getInstance();
            // Processes only the new chars: typing 2 chars at index 5 gives i=5, i3=2 and the
            // range 5 to 7.
            instance.process(spannable, i, i + i3);
            return;
        } else if (loadState != 3) {
            // Any other state neither processes nor schedules.
            return;
        }
        EmojiCompat instance2 = EmojiCompat.getInstance();
        if (this.pendingTask == null) {
            this.pendingTask = new EmojiProcessTask(editText);
        }
        instance2.schedule(this.pendingTask);
    }
}
