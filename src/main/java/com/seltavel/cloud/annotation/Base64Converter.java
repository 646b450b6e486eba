/*
 * Converts between non-empty byte arrays and Base64 text. encode turns a byte[] into a one-line
 * Base64 string, and decode turns a non-empty String back into bytes. Each direction is an
 * Optional chain of type check, cast, emptiness check and codec call, so a value of any other
 * class, or an empty one, yields null.
 */
package com.seltavel.cloud.annotation;

import android.util.Base64;

import java.util.Optional;

public class Base64Converter extends Converter {
    @Override
    public Object encode(Object v) {
        // Optional.of needs a non-null argument. A zero-length array is filtered out, so encoding
        // new byte[0] returns null rather than "".
        return Optional
                .of(v)
                .filter(Base64Converter::isByteArray)
                .map(Base64Converter::asByteArray)
                .filter(Base64Converter::isNonEmptyBytes)
                .map(Base64Converter::encodeBase64)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        return Optional
                .of(v)
                .filter(Base64Converter::isString)
                .map(Base64Converter::asString)
                .filter(Base64Converter::isNonEmpty)
                .map(Base64Converter::decodeBase64)
                .orElse(null);
    }

    private static boolean isByteArray(Object data) {
        return byte[].class.equals(data.getClass());
    }

    private static byte[] asByteArray(Object data) {
        return (byte[]) data;
    }

    private static boolean isNonEmptyBytes(byte[] data) {
        return data.length > 0;
    }

    private static String encodeBase64(byte[] data) {
        // NO_WRAP keeps the result on one line with no trailing newline; for example, 3 bytes give
        // 4 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static boolean isString(Object data) {
        return String.class.equals(data.getClass());
    }

    private static String asString(Object data) {
        return (String) data;
    }

    private static boolean isNonEmpty(String data) {
        return data.length() > 0;
    }

    private static byte[] decodeBase64(String encodedString) {
        // DEFAULT decoding tolerates line breaks in the text. Malformed input makes the decoder
        // throw IllegalArgumentException instead of producing null.
        return Base64.decode(encodedString, Base64.DEFAULT);
    }
}
