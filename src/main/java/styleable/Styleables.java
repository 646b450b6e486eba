/*
 * Holds five public constant int arrays. The class is abstract and declares nothing else, so it
 * only groups these values.
 */
package styleable;

public abstract class Styleables {

    public static final int[] attrsMain = {16842960, 2130968972, 2130969026, 2130969037, 2130969235, 2130969514, 2130969515, 2130969516, 2130969517, 2130969518, 2130969552};

    public static final int[] attrsSecond = {16842755, 16843245, 2130968645, 2130969470};

    public static final int[] attrsThird = {16844014, 2130968586, 2130969401, 2130969854};

    public static final int[] attrsFourth = {2130969631};

    public static final int[] attrsFifth = {16842753, 16842960, 2130969558};
}
