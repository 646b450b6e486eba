/*
 * Encodes a Java string as Base64 of its bytes in the charset chosen by the subclass through
 * charset(), and decodes such Base64 text back into a string in that charset. Unlike the
 * byte-array converters, a null input returns null instead of throwing. An empty string encodes to
 * "" because no emptiness filter is applied.
 */
package com.seltavel.cloud.annotation;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Optional;

public abstract class StringConverter extends Converter {

    @Override
    public Object encode(Object v) {
        return Optional
                .ofNullable(v)
                .filter(StringConverter::isString)
                .map(StringConverter::castToString)
                .map(this::toBytes)
                .map(StringConverter::encodeBase64)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        return Optional
                .ofNullable(v)
                .filter(StringConverter::isStringObject)
                .map(StringConverter::castToString)
                .map(StringConverter::decodeBase64)
                .map(this::toText)
                .orElse(null);
    }

    /**
     * Called on every conversion, and both directions must use the same charset. String.getBytes
     * replaces characters the charset cannot represent, so those do not survive a round trip.
     */
    public abstract Charset charset();

    private byte[] toBytes(String data) {
        return data.getBytes(charset());
    }

    private String toText(byte[] data) {
        return new String(data, charset());
    }

    private static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static boolean isStringObject(Object data) {
        return String.class.equals(data.getClass());
    }

    private static String castToString(Object data) {
        return (String) data;
    }

    private static boolean isString(Object data) {
        return String.class.equals(data.getClass());
    }

    private static byte[] decodeBase64(String encodedString) {
        // DEFAULT tolerates line breaks. Text that is not valid Base64 makes the decoder throw
        // IllegalArgumentException rather than return null.
        return Base64.decode(encodedString, Base64.DEFAULT);
    }
}
