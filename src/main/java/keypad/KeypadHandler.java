/*
 * Handler callback that performs one fixed action on the keyboard view each time its handler gets
 * a message, whatever the message holds. Each animation it starts ends by running a
 * KeypadStateTask that records the final state.
 */
package keypad;


import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

public final class KeypadHandler implements Handler.Callback {
    // 0 shows the keypad, 1 hides it, anything else toggles it
    public final int action;
    public final CustomKeyboardView keyboardView;

    public KeypadHandler(CustomKeyboardView keyboardView, int action) {
        this.action = action;
        this.keyboardView = keyboardView;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (action) {
            case 0: {
                CustomKeyboardView view = this.keyboardView;
                // While showLocked is set, the show message is reposted every 100 ms until the
                // lock clears.
                if (view.showLocked) {
                    view.showHandler.sendEmptyMessageDelayed(0, 100L);
                } else if (view.hideBeforeShow) {
                    view.hideBeforeShow = false;
                    // Slides down by the wrapper height over 10 ms. Task 0 then collapses the view
                    // and sends show again, and with hideBeforeShow now cleared that pass reaches
                    // the show branch.
                    view.animate().translationYBy(view.keyboardWrapperHeight).setDuration(10L).withEndAction(new KeypadStateTask(this, 0)).start();
                } else {
                    // 0 is View.VISIBLE; alpha and translation are reset over the configured
                    // duration, and task 1 then marks the view EXPANDED.
                    view.setVisibility(0);
                    view.animate().alpha(1.0F).translationY(0.0F).setDuration(view.duration).withEndAction(new KeypadStateTask(this, 1))
                            .start();
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
            case 1: {
                View view = this.keyboardView;
                // Moves the view down by its own height; task 2 then marks it COLLAPSED and GONE.
                view.animate().translationYBy(view.getHeight()).setDuration(10L).withEndAction(new KeypadStateTask(this, 2)).start();
                return false;
            }
            default:
                this.keyboardView.toggle();
                return false;
        }
    }
}
