/*
 * Marks an array field with the Converter class that JsonMapper creates to convert each element on
 * its own.
 */
package com.seltavel.cloud.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ElementConverter {
    Class<? extends Converter> value();
}
