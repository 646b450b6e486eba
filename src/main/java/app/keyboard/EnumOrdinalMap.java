package app.keyboard;

import util.ArrayFactory;

public abstract class EnumOrdinalMap {
    public static final int[] ordinals = new int[ArrayFactory.values(18).length];

    static {
        try {
            ordinals[12] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[14] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinals[16] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinals[13] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinals[15] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinals[17] = 6;
        } catch (NoSuchFieldError e6) {
        }
    }
}
