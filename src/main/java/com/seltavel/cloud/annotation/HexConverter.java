/*
 * Encodes non-empty byte arrays as lowercase hexadecimal, two digits per byte. Decoding always
 * throws UnsupportedOperationException.
 */
package com.seltavel.cloud.annotation;

import java.util.Optional;

public class HexConverter extends Converter {
    @Override
    public Object encode(Object v) {
        return Optional
                .of(v)
                .filter(HexConverter::isByteArray)
                .map(HexConverter::asByteArray)
                .filter(HexConverter::isNonEmptyBytes)
                .map(HexConverter::toHex)
                .orElse(null);
    }

    @Override
    public Object decode(Object v) {
        throw new UnsupportedOperationException();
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

    private static String toHex(byte[] data) {
        // The capacity is exactly two characters per input byte.
        StringBuilder hexBuilder = new StringBuilder(data.length * 2);
        for (byte b : data)
            hexBuilder.append(String.format("%02x", b));
        return hexBuilder.toString(); // LOWER CASE
    }
}
