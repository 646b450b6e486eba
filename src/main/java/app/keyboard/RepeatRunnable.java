package app.keyboard;

import android.os.Message;


/**
 * One Runnable for three jobs chosen by kind: 0 repeats a key, 1 ticks a TimerTask, any other
 * value reschedules a consent timer.
 */
public final class RepeatRunnable implements Runnable {
    public final Object target;
    public long delayMillis;
    public final int kind;

    public RepeatRunnable(BaseKeyboardView target) {
        this.kind = 0;
        // The first repeat waits 400 ms; run() then shortens the delay to 90 ms.
        this.delayMillis = 400L;
        this.target = target;
    }

    @Override
    public void run() {
        int kind = this.kind;
        Object target = this.target;
        // The delay is read once here for kinds 1 and above; kind 0 reads the field itself on each
        // loop because it changes after the first message.
        long delay = this.delayMillis;
        switch (kind) {
            case 0:
                BaseKeyboardView keyButton = (BaseKeyboardView) target;
                // Key repeat: the first message after 400 ms, then every 90 ms until interrupted.
                while (true) {
                    try {
                        // An interrupt during the sleep, or one already pending when it starts,
                        // ends the loop; that is the only way out.
                        Thread.sleep(this.delayMillis);
                        // The message is empty; the handler acts on its arrival alone.
                        Message msg = keyButton.handler.obtainMessage();
                        keyButton.handler.sendMessage(msg);
                        // Because the field changes here, a RepeatRunnable is single-use: reusing
                        // it would start repeating at 90 ms.
                        this.delayMillis = 90L;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            default:
                // Kinds 1 and above (a consent library's TimerTask and ServiceCallback) are in RepeatRunnableLibrary.
                return;
        }
    }

}
