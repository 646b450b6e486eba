/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): adds three keys to a row of the QWERTY keypad (KeyboardLayout).
 */
package app.util;

import android.view.View;

import java.util.ArrayList;

import app.keyboard.BaseKeyboardView;

public final class CharArrays {
    private CharArrays() {
    }

    public static void addKeyPair(BaseKeyboardView keyboard, String first, ArrayList row, String second, String third) {
        row.add(keyboard.createDigitButton(first));
        row.add(keyboard.createDigitButton(second));
        row.add(keyboard.createDigitButton(third));
    }

    /** The same with a ready-made first key (a two-label letter key) and two character keys. */
    public static void addKeyPairWithButton(ArrayList row, View first, BaseKeyboardView keyboard, String second, String third) {
        row.add(first);
        row.add(keyboard.createDigitButton(second));
        row.add(keyboard.createDigitButton(third));
    }
}
