/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey; its Java part is in
 * app/keyboard, keypad and com/garrador/likey): the action a keypad key stands for. The values are the ones
 * the keypad views tag their keys with (BaseKeyboardView, KeyboardLayoutView, KeyboardLayout).
 */
package input;

public enum KeyAction {
    BACKSPACE,
    SYMBOL,
    ALPHA,
    CAPS,
    SPACE,
    DONE,
    CANCEL,
    RELOCATION
}
