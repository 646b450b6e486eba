/*
 * Encodes bytes to Base64 text and decodes it back, using the standard 64-character alphabet with
 * '+', '/' and '=' padding. encode reads three input bytes per group and writes four alphabet
 * characters, then finishes a partial last group separately. Both decode methods size the output
 * from the padding, unpack every full group but the last in a loop, then handle the final four
 * characters by padding case. decodeTable is built once in the static initializer and shared by
 * both decoders.
 */
package com.seltavel.cloud.core;

/**
 * Base64 인코딩 디코딩
 *
 */
public class Base64 {
    /**
     * The index is a 6-bit value from 0 to 63, and the entry is its output character.
     */
    public static final byte[] encodingTable = {
            (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E',
            (byte) 'F', (byte) 'G', (byte) 'H', (byte) 'I', (byte) 'J',
            (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O',
            (byte) 'P', (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T',
            (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X', (byte) 'Y',
            (byte) 'Z',
            (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e',
            (byte) 'f', (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j',
            (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n', (byte) 'o',
            (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't',
            (byte) 'u', (byte) 'v', (byte) 'w', (byte) 'x', (byte) 'y',
            (byte) 'z',
            (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4',
            (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9',
            (byte) '+', (byte) '/'
    };
    /**
     * Indexed by 7-bit character code; characters outside the alphabet keep the default 0, so they
     * decode as 'A' would, and codes of 128 or more fall outside the array.
     */
    public static final byte[] decodeTable;

    static {
        decodeTable = new byte[128];

        for (byte b = 'A'; b <= 'Z'; ++b) {
            decodeTable[b] = (byte) (b - 'A');
        }

        for (byte b = 'a'; b <= 'z'; ++b) {
            decodeTable[b] = (byte) (b - 'a' + 26);
        }

        for (byte b = '0'; b <= '9'; ++b) {
            decodeTable[b] = (byte) (b - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    /**
     * Base64 인코딩을 수행한다.
     *
     * @param data
     * @return Base64 인코딩 된 데이터
     */
    public static byte[] encode(byte[] data) {
        // Empty input yields null, not an empty array, so callers must check for null.
        if ((data.length == 0) || (data.length < 0)) {
            return null;
        }

        byte[] bytes;
        // Output is four characters for every started group of three; for example, 4 bytes give
        // modulus 1 and 4 * (1 + 1) = 8 characters, the last two being '='.
        int modulus = data.length % 3;

        if (modulus == 0) {
            bytes = new byte[4 * data.length / 3];
        } else {
            bytes = new byte[4 * ((data.length / 3) + 1)];
        }

        // The loop covers only whole groups; the switch below writes the remaining one or two
        // bytes.
        int dataLength = (data.length - modulus);

        int a1;
        int a2;
        int a3;
        for (int i = 0, j = 0; i < dataLength; i += 3, j += 4) {
            a1 = data[i] & 255;
            a2 = data[i + 1] & 255;
            a3 = data[i + 2];
            // The 24 bits a1:a2:a3 are split into four 6-bit indexes: the top 6 of a1, the low 2
            // of a1 with the top 4 of a2, the low 4 of a2 with the top 2 of a3, and the low 6 of
            // a3.
            bytes[j] = encodingTable[(a1 >>> 2) & 63];
            bytes[j + 1] = encodingTable[((a1 << 4) | (a2 >>> 4)) & 63];
            bytes[j + 2] = encodingTable[((a2 << 2) | ((a3 & 255) >>> 6)) & 63];
            bytes[j + 3] = encodingTable[a3 & 63];
        }

        // With modulus 0 nothing is left, so no case runs and no padding is added.
        switch (modulus) {
            case 1:
                a1 = data[data.length - 1] & 255;
                bytes[bytes.length - 4] = encodingTable[(a1 >>> 2) & 63];
                bytes[bytes.length - 3] = encodingTable[(a1 << 4) & 63];
                bytes[bytes.length - 2] = (byte) '=';
                bytes[bytes.length - 1] = (byte) '=';
                break;

            case 2:
                a1 = data[data.length - 2] & 255;
                a2 = data[data.length - 1] & 255;
                bytes[bytes.length - 4] = encodingTable[(a1 >>> 2) & 63];
                bytes[bytes.length - 3] = encodingTable[((a1 << 4) | (a2 >>> 4)) & 63];
                bytes[bytes.length - 2] = encodingTable[(a2 << 2) & 63];
                bytes[bytes.length - 1] = (byte) '=';
                break;
        }

        return bytes;
    }

    /**
     * Base64 디코딩을 수행한다.
     *
     * @param data
     * @return Base64 디코딩 된 데이터
     */
    public static byte[] decode(byte[] data) {
        if ((data.length == 0) || (data.length < 0)) {
            return null;
        }

        byte[] bytes;
        byte a3;
        byte a2;
        // Output length is three bytes per group, less two for '==' and one for '='; for example,
        // "TWE=" has length 4, so (4/4 - 1) * 3 + 2 = 2 bytes. Input shorter than 2 throws an
        // index exception here. A byte at or above 0x80 also throws in the table lookups below,
        // because it is negative as an index.
        if (data[data.length - 2] == '=') {
            bytes = new byte[(((data.length / 4) - 1) * 3) + 1];
        } else if (data[data.length - 1] == '=') {
            bytes = new byte[(((data.length / 4) - 1) * 3) + 2];
        } else {
            bytes = new byte[((data.length / 4) * 3)];
        }

        // The last four bytes are left for the padding-aware block below, so the loop stops before
        // them.
        int dataLength = data.length - 4;
        int i = 0;

        int j;
        byte a0;
        byte a1;
        for (j = 0; i < dataLength; j += 3) {
            a0 = decodeTable[data[i]];
            a1 = decodeTable[data[i + 1]];
            a2 = decodeTable[data[i + 2]];
            a3 = decodeTable[data[i + 3]];
            // Table values are 0 to 63, so the right shifts bring in no sign bits, and the byte
            // casts drop the bits above 8.
            bytes[j] = (byte) (a0 << 2 | a1 >> 4);
            bytes[j + 1] = (byte) (a1 << 4 | a2 >> 2);
            bytes[j + 2] = (byte) (a2 << 6 | a3);
            i += 4;
        }

        // Continuing "TWE=": T, W and E give 19, 22 and 4, so the bytes are (19 << 2 | 22 >> 4) =
        // 77 and (22 << 4 | 4 >> 2) = 353, truncated to 97.
        if (data[data.length - 2] == '=') {
            a0 = decodeTable[data[data.length - 4]];
            a1 = decodeTable[data[data.length - 3]];
            bytes[bytes.length - 1] = (byte) (a0 << 2 | a1 >> 4);
        } else if (data[data.length - 1] == '=') {
            a0 = decodeTable[data[data.length - 4]];
            a1 = decodeTable[data[data.length - 3]];
            a2 = decodeTable[data[data.length - 2]];
            bytes[bytes.length - 2] = (byte) (a0 << 2 | a1 >> 4);
            bytes[bytes.length - 1] = (byte) (a1 << 4 | a2 >> 2);
        } else {
            a0 = decodeTable[data[data.length - 4]];
            a1 = decodeTable[data[data.length - 3]];
            a2 = decodeTable[data[data.length - 2]];
            a3 = decodeTable[data[data.length - 1]];
            bytes[bytes.length - 3] = (byte) (a0 << 2 | a1 >> 4);
            bytes[bytes.length - 2] = (byte) (a1 << 4 | a2 >> 2);
            bytes[bytes.length - 1] = (byte) (a2 << 6 | a3);
        }

        return bytes;
    }


    /**
     * 알파벳문자로 구성된 String을 Base64 디코딩을 수행한다.
     *
     * @param data
     * @return Base64 디코딩 된 데이터
     */
    public static byte[] decode(String data) {
        // Same sizing and unpacking as the byte-array overload, but index errors are caught and
        // turned into null.
        int len = data.length();

        if ((len == 0) || (len < 0)) {
            return null;
        }

        byte[] bytes;
        int b1;
        try {
            if (data.charAt(len - 2) == '=') {
                bytes = new byte[(((len / 4) - 1) * 3) + 1];
            } else if (data.charAt(len - 1) == '=') {
                bytes = new byte[(((len / 4) - 1) * 3) + 2];
            } else {
                bytes = new byte[((len / 4) * 3)];
            }

            int i = 0;

            byte b2;
            byte b3;
            byte b4;
            int i2;
            int i4;
            for (i2 = len - 4, i4 = 0; i < i2; i4 += 3) {
                b1 = decodeTable[data.charAt(i)];
                b2 = decodeTable[data.charAt(i + 1)];
                b3 = decodeTable[data.charAt(i + 2)];
                b4 = decodeTable[data.charAt(i + 3)];
                bytes[i4] = (byte) (b1 << 2 | b2 >> 4);
                bytes[i4 + 1] = (byte) (b2 << 4 | b3 >> 2);
                bytes[i4 + 2] = (byte) (b4 | b3 << 6);
                i += 4;
            }

            if (data.charAt(len - 2) == '=') {
                b1 = decodeTable[data.charAt(len - 4)];
                b2 = decodeTable[data.charAt(len - 3)];
                bytes[bytes.length - 1] = (byte) (b1 << 2 | b2 >> 4);
            } else if (data.charAt(len - 1) == '=') {
                b1 = decodeTable[data.charAt(len - 4)];
                b2 = decodeTable[data.charAt(len - 3)];
                b3 = decodeTable[data.charAt(len - 2)];
                bytes[bytes.length - 2] = (byte) (b1 << 2 | b2 >> 4);
                bytes[bytes.length - 1] = (byte) (b2 << 4 | b3 >> 2);
            } else {
                b1 = decodeTable[data.charAt(len - 4)];
                b2 = decodeTable[data.charAt(len - 3)];
                b3 = decodeTable[data.charAt(len - 2)];
                b4 = decodeTable[data.charAt(len - 1)];
                bytes[bytes.length - 3] = (byte) (b1 << 2 | b2 >> 4);
                bytes[bytes.length - 2] = (byte) (b2 << 4 | b3 >> 2);
                bytes[bytes.length - 1] = (byte) (b3 << 6 | b4);
            }
        } catch (IndexOutOfBoundsException e) {
            bytes = null;
        }

        return bytes;
    }
}
