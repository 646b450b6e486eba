/*
 * STAND-IN for a missing part of the secure keypad SDK ("Likey", com.garrador.likey): the name of a keypad
 * layout type (the ints 1 to 18 of util.ArrayFactory) for error messages. The enum's names were lost in
 * decompiling, so the type is named by its number.
 */
package names;

public final class LayoutTypeNames {
    private LayoutTypeNames() {
    }

    public static String nameOf(int layoutType) {
        return "layout type " + layoutType;
    }
}
