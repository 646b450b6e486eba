/*
 * A deferred emoji reprocessing job for one view, held through a WeakReference so the pending task
 * does not keep the view alive. taskType 0 targets an EditText and 1 targets an EmojiTextViewRef.
 */
package app.emoji;

import android.widget.EditText;

import java.lang.ref.WeakReference;

import core.EmojiTask;
import widget.EmojiTextViewRef;

public final class EmojiProcessTask extends EmojiTask {
    public final WeakReference target;
    public final int taskType;

    public EmojiProcessTask(EditText editText) {
        super();
        this.taskType = 0;
        this.target = new WeakReference<>(editText);
    }

    public EmojiProcessTask(EmojiTextViewRef emojiTextViewRef) {
        super();
        this.taskType = 1;
        this.target = new WeakReference<>(emojiTextViewRef);
    }

    @Override
    public void onCancel() {
        switch (taskType) {
            case 0:
                break;

            // On cancel only the text-view mode still reprocesses; a view that has already been
            // collected is skipped.
            case 1:
                EmojiTextViewRef emojiTextViewRef = (EmojiTextViewRef) target.get();
                if (emojiTextViewRef != null) {
                    emojiTextViewRef.reprocess();
                    return;
                }
                break;
        }
    }

    @Override
    public final void execute() {
        switch (taskType) {
            case 0:
                // The EditText may already be collected; reprocessText returns without doing any
                // work for a null view.
                EmojiTextWatcher.reprocessText(1, (EditText) target.get());
                return;
            // Any type other than 0 is handled as the EmojiTextViewRef case.
            default:
                EmojiTextViewRef emojiTextViewRef = (EmojiTextViewRef) target.get();
                if (emojiTextViewRef != null) {
                    emojiTextViewRef.reprocess();
                    return;
                }
                break;
        }
    }
}
