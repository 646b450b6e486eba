package settings;

/**
 * The keypad's current setting that three of PickerTheme's styles consult for their height
 * (overlayAlpha 0.4 when one is set, else 0.3). Nothing in the program sets one.
 */
public final class AppSettings {
    public static Object current;

    private AppSettings() {
    }
}
