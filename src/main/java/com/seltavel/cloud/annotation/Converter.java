/*
 * Base type for value converters; unless overridden, encode and decode return null.
 */
package com.seltavel.cloud.annotation;

public abstract class Converter {
    public Object encode(Object v) {
        return null;
    }

    public Object decode(Object v) {
        return null;
    }
}
