package resources;

/**
 * Static holder for the attribute ids; abstract, so no instance is ever created.
 */
public abstract class ThemeAttributes {

    // Styleable attribute ids: three framework attributes followed by the app's own attributes
    public static final int[] attributeIds = {
            16842948,
            16842987,
            16842993,
            2130969066,
            2130969067,
            2130969068,
            2130969069,
            2130969070,
            2130969239,
            2130969553,
            2130969614,
            2130969629
    };

}
