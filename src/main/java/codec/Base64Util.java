package codec;

/**
 * Small checks shared by the keypad themes.
 */
public final class Base64Util {

    private Base64Util() {
    }

    public static boolean isSet(Object value) {
        return value != null;
    }
}
