/*
 * Maps Boolean values to "Y" or "N" and maps strings back to Boolean. Values of any other class
 * encode or decode to null.
 */
package com.seltavel.cloud.annotation;

import java.util.Optional;

public class BooleanConverter extends Converter {
    @Override
    public Object encode(Object v) {
        return Optional
                .of(v)
                .filter(BooleanConverter::isBoolean)
                .map(BooleanConverter::asBoolean)
                .map(BooleanConverter::toYesNo)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        return Optional
                .of(v)
                .filter(BooleanConverter::isString)
                .map(BooleanConverter::asString)
                .map(BooleanConverter::toBooleanValue)
                .orElse(null);
    }

    /**
     * This step is reached only with a non-null Boolean, so the unboxing in the ternary always has
     * a value.
     */
    private static String toYesNo(Boolean value) {
        return value ? "Y" : "N";
    }

    private static Boolean toBooleanValue(String value) {
        // Only "Y" in either case gives true. Every other string, including "" or "yes", gives
        // false, so decode never returns null for a String input.
        return "Y".equalsIgnoreCase(value) ? true : false;
    }

    private static boolean isString(Object value) {
        return String.class.equals(value.getClass());
    }

    private static String asString(Object value) {
        return (String) value;
    }

    private static boolean isBoolean(Object value) {
        return Boolean.class.equals(value.getClass());
    }

    private static Boolean asBoolean(Object value) {
        return (Boolean) value;
    }
}
