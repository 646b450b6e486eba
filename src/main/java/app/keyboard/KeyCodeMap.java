/*
 * Builds one static lookup table when the class loads. The array's length comes from
 * ArrayFactory.values(18).length. Eighteen indices receive the case numbers 1 to 18, in a fixed
 * order that is not index order. For example, index 4 gets 3 and index 2 gets 7. Any index beyond
 * the eighteen assigned keeps the default 0, which marks it as having no case.
 */
package app.keyboard;

import util.ArrayFactory;

public abstract class KeyCodeMap {
    // Maps an ordinal to its switch case index.
    public static final int[] keyCodeMap;
    static {
        // The table is sized from the values array, so a longer array leaves its extra slots at 0.
        int[] map = new int[ArrayFactory.values(18).length];
        keyCodeMap = map;
        // Each store sits in its own try block, so a NoSuchFieldError at one entry does not stop
        // the assignments after it.
        try {
            map[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[4] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[5] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[8] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[9] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[2] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[3] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[6] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[7] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[10] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[11] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[12] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[13] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[14] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[15] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[16] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[17] = 18;
        } catch (NoSuchFieldError e) {
        }
    }
}
