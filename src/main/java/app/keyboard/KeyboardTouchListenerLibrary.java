package app.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import widget.DropDownPopup;

/**
 * The library kind that the decompiler merged into KeyboardTouchListener (an AppCompat list popup's
 * touch interceptor); nothing of the app constructs it. Out of the build.
 */
public final class KeyboardTouchListenerLibrary implements View.OnTouchListener {
    public final Object target;

    public KeyboardTouchListenerLibrary(Object t) {
        this.target = t;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (1) {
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
