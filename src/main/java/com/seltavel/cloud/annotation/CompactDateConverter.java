/*
 * Formats java.util.Date values as eight-digit yyyyMMdd text and parses such text back into Dates,
 * sharing one SimpleDateFormat held in a public field. Text that fails to parse decodes to null
 * instead of throwing. Values of any other class encode or decode to null.
 */
package com.seltavel.cloud.annotation;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;

public class CompactDateConverter extends Converter {
    @SuppressLint("SimpleDateFormat")
    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    @Override
    public Object encode(Object v) {
        return Optional
                .of(v)
                .filter(CompactDateConverter::isDate)
                .map(CompactDateConverter::asDate)
                .map(this::formatDate)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        return Optional
                .of(v)
                .filter(CompactDateConverter::isString)
                .map(CompactDateConverter::asString)
                .flatMap(this::parseDate)
                .orElse(null);
    }

    private String formatDate(Date date) {
        return dateFormat.format(date);
    }

    /**
     * A ParseException, raised when the start of the text does not match the pattern, becomes an
     * empty Optional, so decode returns null.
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
