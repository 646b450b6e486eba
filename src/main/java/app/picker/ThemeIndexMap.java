/*
 * Builds, once at class initialization, a public table whose positions 0 to 17 receive the case
 * numbers 1 to 18 in a fixed, non-sequential order, each write guarded separately.
 */
package app.picker;

import util.ArrayFactory;

// Maps a style's ordinal to the case number used by PickerTheme's switch.
public abstract class ThemeIndexMap {
    /**
     * Slots never written stay 0, a value no assignment here uses.
     */
    public static final int[] styleIndices;

    static {
        // The length must be at least 18, since the indices below reach 17 and an out-of-range
        // write is not caught, so initialization would fail.
        styleIndices = new int[ArrayFactory.values(18).length];
        try {
            styleIndices[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            styleIndices[1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            styleIndices[2] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            styleIndices[3] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            // Order differs from index order: 0–3 get 1–4, then 12 and 13 take 5 and 6, so
            // styleIndices[12] is 5.
            styleIndices[12] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            styleIndices[13] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            styleIndices[4] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            styleIndices[5] = 8;
        } catch (NoSuchFieldError e8) {
        }
        try {
            styleIndices[6] = 9;
        } catch (NoSuchFieldError e9) {
        }
        try {
            styleIndices[7] = 10;
        } catch (NoSuchFieldError e10) {
        }
        try {
            // 14 and 15 get 11 and 12, ahead of 8–11, which get 13–16.
            styleIndices[14] = 11;
        } catch (NoSuchFieldError e11) {
        }
        try {
            styleIndices[15] = 12;
        } catch (NoSuchFieldError e12) {
        }
        try {
            styleIndices[8] = 13;
        } catch (NoSuchFieldError e13) {
        }
        try {
            styleIndices[9] = 14;
        } catch (NoSuchFieldError e14) {
        }
        try {
            styleIndices[10] = 15;
        } catch (NoSuchFieldError e15) {
        }
        try {
            styleIndices[11] = 16;
        } catch (NoSuchFieldError e16) {
        }
        try {
            styleIndices[16] = 17;
        } catch (NoSuchFieldError e17) {
        }
        try {
            styleIndices[17] = 18;
        } catch (NoSuchFieldError e18) {
        }
    }
}
