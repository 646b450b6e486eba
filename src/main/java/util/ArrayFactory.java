package util;

/**
 * The keypad layout types, an enum of 18 values kept as the ints 1 to 18 (0 stands for none).
 * values gives them in order; ordinal gives a value's position, which indexes the switch tables
 * (ThemeIndexMap, KeyCodeMap, EnumOrdinalMap).
 */
public final class ArrayFactory {

    private ArrayFactory() {
    }

    public static int[] values(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    public static int ordinal(int value) {
        return value - 1;
    }
}
