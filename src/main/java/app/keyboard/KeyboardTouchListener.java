package app.keyboard;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import widget.DropDownPopup;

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
                                if (keyboard.settings.keySoundEnabled) {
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
                    if (keyboard.settings.keySoundEnabled) {
                        AudioManager audioManager = keyboard.audioManager;
                        audioManager.playSoundEffect(4, audioManager.getStreamVolume(3));
                    }
                } else if (motionEvent.getPointerId(0) == 0) {
                    keyboard.hasLayout = true;
                    ((Button) view).getBackground().setColorFilter(Color.parseColor(keyboard.settings.keyPressedTint), PorterDuff.Mode.SRC_IN);
                }
                return false;
            }
            default:
                int x = (int)motionEvent.getX();
                int y = (int)motionEvent.getY();
                if (motionEvent.getAction() == 0) {
                    PopupWindow popupWindow = ((DropDownPopup)target).popup;
                    if (popupWindow != null && popupWindow.isShowing() && x >= 0 && x < ((DropDownPopup)target).popup.getWidth() && y >= 0 && y < ((DropDownPopup)target).popup.getHeight()) {
                        ((DropDownPopup)target).handler.postDelayed(((DropDownPopup)target).delayedRunnable, 250L);
                        break;
                    }
                }
                if (motionEvent.getAction() == 1) {
                    ((DropDownPopup)target).handler.removeCallbacks(((DropDownPopup)target).delayedRunnable);
                }
                break;
        }
        return false;
    }
}
