package app.res;

public abstract class AttrIds {
    // Styleable attribute ids
    public static final int[] ids = {2130969009};
}
