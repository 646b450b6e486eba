/*
 * Holds the keypad's expand state and moves it between states by posting to three handlers. toggle
 * reads the current state and sets the matching in-between state through changeState. It then
 * posts to hideHandler or showHandler, and while an animation is running it reposts to
 * toggleHandler to try again. changeState stores the new state and pushes it to the current
 * keyboard layout of each listener. Once the state is fully expanded, it also scrolls that
 * keyboard to its input.
 */
package keypad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garrador.likey.components.keyboard.CustomKeyboardView;

import java.util.ArrayList;
import java.util.Objects;

import app.keyboard.BaseKeyboardView;
import keypadlistener.ExpandStateListener;

/**
 * 상태전이를 위한 핸들러를 가지는 래퍼 뷰
 */
public abstract class KeypadContainer extends RelativeLayout {
    public static final int DEFAULT_VALUE;
    public ExpandState keypadState;
    /**
     * Raw list that changeState iterates as ExpandStateListener, so any other element type would
     * throw ClassCastException there.
     */
    public ArrayList listeners;
    public long duration;
    public boolean showLocked;
    public boolean hideBeforeShow;
    public int keyboardWrapperHeight;
    public Handler showHandler;
    public Handler hideHandler;
    public Handler toggleHandler;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * The field is written before any listener runs, so a listener that reads getKeypadState
     * already sees the new value.
     */
    public final void changeState(ExpandState state) {
        keypadState = state;
        state.toString();
        for (ExpandStateListener listener : (ArrayList<ExpandStateListener>) listeners) {
            CustomKeyboardView keyboardView = listener.keyboardView;
            // The layout is looked up by the keyboard's inputText key; when no layout is stored
            // for that key, the state push is skipped but the scroll check still runs.
            BaseKeyboardView current = (BaseKeyboardView) keyboardView.keyboardLayouts.get(keyboardView.inputText);
            if (current != null) {
                current.setKeypadState(state);
            }
            // Scrolling waits for EXPANDED rather than EXPANDING, so it happens only after the
            // show animation has finished.
            if (state == ExpandState.EXPANDED) {
                CustomKeyboardView.scrollToInput(keyboardView);
            }
        }
    }

    public final void toggle() {
        Objects.toString(keypadState);
        try {
            ExpandState current = keypadState;
            // While animating, ask again later
            if (current == ExpandState.EXPANDING || current == ExpandState.COLLAPSING) {
                Objects.toString(current);
                // The retry goes out with no delay and is handled when the handler's queue reaches
                // it, which repeats until the animation has settled.
                toggleHandler.sendEmptyMessage(0);
                return;
            }
            // With no state set yet, toggle does nothing, so keypadState must be assigned before
            // the first call.
            if (current == null) {
                return;
            }
            if (current == ExpandState.EXPANDED) {
                getHeight();
                changeState(ExpandState.COLLAPSING);
                hideHandler.sendEmptyMessage(0);
            }
            // This reads the field, not current, so only one transition happens per call. For
            // example, EXPANDED becomes COLLAPSING above, and this COLLAPSED check then fails.
            if (keypadState == ExpandState.COLLAPSED) {
                changeState(ExpandState.EXPANDING);
                showHandler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so toggle never throws to its caller.
            e.printStackTrace();
        }
    }

    public synchronized ExpandState getKeypadState() {
        return keypadState;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setKeyboardWrapperHeight(int keyboardWrapperHeight) {
        this.keyboardWrapperHeight = keyboardWrapperHeight;
        // Writes into the existing layout params, which must not be null, and does not request a
        // layout pass itself.
        getLayoutParams().height = this.keyboardWrapperHeight;
    }

    public KeypadContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
