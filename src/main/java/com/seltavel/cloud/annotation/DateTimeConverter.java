/*
 * Converts java.util.Date values to and from "yyyy-MM-dd HH:mm:ss" text through one public
 * SimpleDateFormat field. Text that does not parse decodes to null, and values of any other class
 * encode or decode to null.
 */
package com.seltavel.cloud.annotation;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

public class DateTimeConverter extends Converter {
    @SuppressLint("SimpleDateFormat")
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public Object encode(Object v) {
        return Optional
                .of(v)
                .filter(DateTimeConverter::isDate)
                .map(DateTimeConverter::asDate)
                .map(this::formatDate)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        return Optional
                .of(v)
                .filter(DateTimeConverter::isString)
                .map(DateTimeConverter::asString)
                .flatMap(this::parseDate)
                .orElse(null);
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * A parse failure yields an empty Optional, so the flatMap in decode ends in null rather than
     * an exception.
     */
    private Optional<Date> parseDate(String text) {
        try {
            return Optional.ofNullable(dateFormat.parse(text));
        } catch (ParseException e) {
            return Optional.empty();
        }
    }

    private static boolean isDate(Object v) {
        return Date.class.equals(v.getClass());
    }

    private static Date asDate(Object v) {
        return (Date) v;
    }

    private static boolean isString(Object v) {
        return String.class.equals(v.getClass());
    }

    private static String asString(Object v) {
        return (String) v;
    }
}
