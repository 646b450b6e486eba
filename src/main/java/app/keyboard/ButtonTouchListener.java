/*
 * Handles touches on keyboard buttons. When the first pointer goes down, it sets the shared
 * BaseKeyboardView's hasLayout flag and tints the button background with the configured indicator
 * color. On up, cancel or outside touch it clears the flag and the tint and can play a sound
 * effect. A move after the view is no longer pressed clears the tint and plays the sound but
 * leaves the flag alone. Modes 1 and 3 also own the view's worker field: they start a
 * RepeatRunnable thread on press and interrupt it on release or slide-off. Every path returns
 * false, so the Button's own touch handling still runs afterward.
 */
package app.keyboard;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import input.KeyAction;

/**
 * The hasLayout and worker fields live on the BaseKeyboardView, not on the listener. Every
 * listener built with the same view reads and writes the same values.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    /**
     * Chosen once at construction and read on every event. Values other than 0 to 3 fall to the
     * default branch.
     */
    public final int mode;
    /**
     * The keyboard view whose settings, audio manager, flag and worker thread onTouch reads and
     * changes.
     */
    public final BaseKeyboardView button;

    /**
     * Fixes mode 2, so buttons made this way get the tint, flag and sound handling but never a
     * repeat thread.
     */
    public ButtonTouchListener(BaseKeyboardView button, KeyAction action) {
        this.mode = 2;
        this.button = button;
    }

    /**
     * The mode is stored as given, with no range check.
     */
    public ButtonTouchListener(BaseKeyboardView button, int mode) {
        this.mode = mode;
        this.button = button;
    }

    // Modes 1 and 3 start the key repeat thread while the button is held down.
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Modes 1 and 3 are identical, as are 0, 2 and the default.
        switch (this.mode) {
            case 0: {
                // getAction returns the raw action, including any pointer index bits. Only the
                // plain codes 0 to 4 (down, up, move, cancel, outside) reach the branches below. A
                // value such as a secondary pointer going down returns false with nothing changed.
                int action = event.getAction();
                BaseKeyboardView keyButton = this.button;
                // Anything but a press goes this way. Up (1) falls through into the shared release
                // code, while move (2) is handled on its own and returns early.
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            // A move only acts once the view reports it is no longer pressed. The
                            // tint is removed and the sound played, but hasLayout keeps its value.
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyButton.settings.animated) {
                                    AudioManager audioManager = keyButton.audioManager;
                                    // The sound plays only when settings.animated is true. The
                                    // volume argument is the stream's current volume index cast to
                                    // float.
                                    audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                                }
                            }
                            return false;
                        } else if (action != 3 && action != 4) {
                            return false;
                        }
                    }
                    // Only an event whose first pointer has id 0 changes hasLayout, matching the
                    // check on the press path.
                    if (event.getPointerId(0) == 0) {
                        keyButton.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyButton.settings.animated) {
                        AudioManager audioManager = keyButton.audioManager;
                        audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                    }
                } else if (event.getPointerId(0) == 0) {
                    keyButton.hasLayout = true;
                    // An empty indicatorColor leaves the background untinted. A non-empty string
                    // that Color.parseColor cannot read throws IllegalArgumentException out of
                    // onTouch.
                    if (!keyButton.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyButton.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                }
                // Returning false lets Button.onTouchEvent run, which keeps the view's own press
                // state and click behavior.
                return false;
            }
            case 1: {
                // Decodes events as mode 0 does. The additions are the steps that start and stop
                // the worker thread.
                int action = event.getAction();
                BaseKeyboardView keyButton = this.button;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyButton.settings.animated) {
                                    AudioManager audioManager = keyButton.audioManager;
                                    audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                                }
                                // Sliding off stops repeating. The interrupt ends RepeatRunnable's
                                // sleep loop, and clearing the field lets the next press start a
                                // new thread.
                                Thread thread = keyButton.worker;
                                if (thread != null) {
                                    thread.interrupt();
                                    keyButton.worker = null;
                                }
                            }
                            return false;
                        } else if (action != 3 && action != 4) {
                            // Codes other than 0 to 4 leave a running repeat thread untouched.
                            return false;
                        }
                    }
                    if (event.getPointerId(0) == 0) {
                        keyButton.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyButton.settings.animated) {
                        AudioManager audioManager = keyButton.audioManager;
                        audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                    }
                    // Release, cancel and outside touch stop the thread the same way. With no
                    // thread running this does nothing.
                    Thread thread = keyButton.worker;
                    if (thread != null) {
                        thread.interrupt();
                        keyButton.worker = null;
                    }
                } else if (event.getPointerId(0) == 0) {
                    keyButton.hasLayout = true;
                    if (!keyButton.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyButton.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                    // The null check keeps at most one repeat thread per view. A second press,
                    // even through another listener sharing the view, starts nothing new.
                    if (keyButton.worker == null) {
                        // A fresh RepeatRunnable is built for each press, so its delay starts from
                        // the initial value again rather than the shorter value a previous run
                        // switched to.
                        keyButton.worker = new Thread(new RepeatRunnable(keyButton));
                        keyButton.worker.start();
                    }
                }
                return false;
            }
            // This is the mode the KeyAction constructor sets.
            case 2: {
                int action = event.getAction();
                BaseKeyboardView keyButton = this.button;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyButton.settings.animated) {
                                    AudioManager audioManager = keyButton.audioManager;
                                    audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                                }
                            }
                            return false;
                        } else if (action != 3 && action != 4) {
                            return false;
                        }
                    }
                    // Cancel and outside touch (3 and 4) share this release path with up.
                    if (event.getPointerId(0) == 0) {
                        keyButton.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyButton.settings.animated) {
                        AudioManager audioManager = keyButton.audioManager;
                        audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                    }
                } else if (event.getPointerId(0) == 0) {
                    // The flag is set before the color is parsed, so a parse failure still leaves
                    // hasLayout true.
                    keyButton.hasLayout = true;
                    if (!keyButton.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyButton.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                }
                return false;
            }
            // Repeats mode 1 step for step, so a change to the repeat logic has to be made in both
            // branches.
            case 3: {
                int action = event.getAction();
                BaseKeyboardView keyButton = this.button;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyButton.settings.animated) {
                                    AudioManager audioManager = keyButton.audioManager;
                                    audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                                }
                                // Slide-off stops the thread here too, once the view is no longer
                                // pressed.
                                Thread thread = keyButton.worker;
                                if (thread != null) {
                                    thread.interrupt();
                                    keyButton.worker = null;
                                }
                            }
                            return false;
                        } else if (action != 3 && action != 4) {
                            return false;
                        }
                    }
                    if (event.getPointerId(0) == 0) {
                        keyButton.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyButton.settings.animated) {
                        AudioManager audioManager = keyButton.audioManager;
                        audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                    }
                    // Release or cancel interrupts and drops the thread, just as in mode 1.
                    Thread thread = keyButton.worker;
                    if (thread != null) {
                        thread.interrupt();
                        keyButton.worker = null;
                    }
                } else if (event.getPointerId(0) == 0) {
                    keyButton.hasLayout = true;
                    if (!keyButton.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyButton.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                    // Starts the repeat thread only if the shared worker field is empty.
                    if (keyButton.worker == null) {
                        keyButton.worker = new Thread(new RepeatRunnable(keyButton));
                        keyButton.worker.start();
                    }
                }
                return false;
            }
            // Any mode outside 0 to 3, including negative values, behaves like mode 0.
            default: {
                int action = event.getAction();
                BaseKeyboardView keyButton = this.button;
                if (action != 0) {
                    if (action != 1) {
                        if (action == 2) {
                            if (!view.isPressed()) {
                                ((Button) view).getBackground().clearColorFilter();
                                if (keyButton.settings.animated) {
                                    AudioManager audioManager = keyButton.audioManager;
                                    audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                                }
                            }
                            return false;
                        } else if (action != 3 && action != 4) {
                            return false;
                        }
                    }
                    // Same pointer-id 0 guard as the press path below, so the flag is cleared only
                    // by the matching first pointer.
                    if (event.getPointerId(0) == 0) {
                        keyButton.hasLayout = false;
                    }
                    ((Button) view).getBackground().clearColorFilter();
                    if (keyButton.settings.animated) {
                        AudioManager audioManager = keyButton.audioManager;
                        audioManager.playSoundEffect(4, (float) audioManager.getStreamVolume(3));
                    }
                } else if (event.getPointerId(0) == 0) {
                    keyButton.hasLayout = true;
                    if (!keyButton.settings.indicatorColor.isEmpty()) {
                        ((Button) view).getBackground().setColorFilter(Color.parseColor(keyButton.settings.indicatorColor), PorterDuff.Mode.SRC_IN);
                    }
                }
                // The default branch never touches the worker field, so a thread started by
                // another listener on the same view keeps running.
                return false;
            }
        }
    }
}
