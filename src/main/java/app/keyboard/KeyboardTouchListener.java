package app.keyboard;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;


public final class KeyboardTouchListener implements View.OnTouchListener {
    public final int mode; // 0: keyboard key, other: drop-down popup
    public final Object target;

    public KeyboardTouchListener(int m, Object t) {
        this.mode = m;
        this.target = t;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch(mode) {
            case (0): {
                int action = motionEvent.getAction();
                BaseKeyboardView keyboard = (KeyboardLayout) target;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyboard.settings.animated) {
                                    AudioManager audioManager = keyboard.audioManager;
                                    audioManager.playSoundEffect(4, audioManager.getStreamVolume(3));
                                    return false;
                                }
                            }
                            return false;
                        }
                        if (action != 3 && action != 4) {
                            return false;
                        }
                    }
                    if (motionEvent.getPointerId(0) == 0) {
                        keyboard.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyboard.settings.animated) {
                        AudioManager audioManager = keyboard.audioManager;
                        audioManager.playSoundEffect(4, audioManager.getStreamVolume(3));
                    }
                } else if (motionEvent.getPointerId(0) == 0) {
                    keyboard.hasLayout = true;
                    if (!keyboard.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyboard.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                }
                return false;
            }
            default:
                // The drop-down popup kind (an AppCompat list popup's touch interceptor) is in KeyboardTouchListenerLibrary.
                break;
        }
        return false;
    }
}
