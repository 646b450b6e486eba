/*
 * Marks a field with the Converter class that JsonMapper uses for the whole value, ahead of any
 * type-based handling.
 */
package com.seltavel.cloud.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FieldConverter {
    Class<? extends Converter> value();
}
