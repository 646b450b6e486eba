package app.keyboard;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public final class KeyTouchListener implements View.OnTouchListener {
    public final Button button;
    public final BaseKeyboardView keyboard;
    public final int mode; // 0: special key colors, other: regular key colors

    public KeyTouchListener(BaseKeyboardView keyboard, Button button, int m) {
        this.mode = m;
        this.keyboard = keyboard;
        this.button = button;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch(mode) {
            case (0): {
                int actionIndex = motionEvent.getAction();
                if (actionIndex != 0) {
                    if (actionIndex != 1) {
                        if (actionIndex == 2) {
                            if (!view.isPressed()) {
                                button.setBackgroundColor(Color.parseColor(keyboard.settings.buttonBackground));
                            }
                            return false;
                        }
                        if (actionIndex != 3 && actionIndex != 4) {
                            return false;
                        }
                    }
                    if (motionEvent.getPointerId(0) == 0) {
                        keyboard.hasLayout = false;
                    }
                    button.setBackgroundColor(Color.parseColor(keyboard.settings.buttonBackground));
                } else if (motionEvent.getPointerId(0) == 0) {
                    keyboard.hasLayout = true;
                    button.setBackgroundColor(Color.parseColor(keyboard.settings.buttonBorderColor));
                }
                return false;
            }
            default: {
                int actionIndex = motionEvent.getAction();
                if (actionIndex != 0) {
                    if (actionIndex != 1) {
                        if (actionIndex == 2) {
                            if (!view.isPressed()) {
                                button.setBackgroundColor(Color.parseColor(keyboard.settings.headerColor));
                            }
                            return false;
                        }
                        if (actionIndex != 3 && actionIndex != 4) {
                            return false;
                        }
                    }
                    if (motionEvent.getPointerId(0) == 0) {
                        keyboard.hasLayout = false;
                    }
                    button.setBackgroundColor(Color.parseColor(keyboard.settings.headerColor));
                } else if (motionEvent.getPointerId(0) == 0) {
                    keyboard.hasLayout = true;
                    button.setBackgroundColor(Color.parseColor(keyboard.settings.dividerColor));
                }
                return false;
            }
        }
    }
}
