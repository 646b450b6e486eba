/*
 * Holds a fixed array of thirteen integer attribute ids, in this order.
 */
package app.resources;

public abstract class ThemeAttributes {
    public static final int[] attributeIds = {16843071, 16843072, 2130968744, 2130968745, 2130968746, 2130968748, 2130968749, 2130968750, 2130968913, 2130968914, 2130968916, 2130968917, 2130968919};
}
