/*
 * Lists the three capitalization states a keyboard can be in.
 */
package app.keyboard;

public enum CapsState {
    CAPS_DISABLED,
    CAPS_ENABLED,
    CAPS_LOCK_ENABLED
}
