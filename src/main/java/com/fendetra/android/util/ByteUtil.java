/*
 * Converts between ints and 4-byte arrays in a chosen byte order, joins and halves byte arrays,
 * drains an InputStream, and builds and parses length-prefixed records. makeToLengthValue writes a
 * 4-byte big-endian length before the data, and parseLengthValue reads such records back in
 * sequence using byteToInt.
 */
package com.fendetra.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

public class ByteUtil {

	/**
	 * Expects exactly 4 bytes: fewer leave getInt short of data and more overflow the 4-byte
	 * buffer, and both cases throw.
	 */
	public static int byteToInt(byte[] bytes, ByteOrder order) {

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(order);

		buffer.put(bytes);
		buffer.flip();

		int value = buffer.getInt();
		return value;
	}

	public static byte[] concatenate(byte[]... bytes) {

		if (bytes == null || bytes.length == 0)
			return null;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		for (byte[] data : bytes) {
			if (data != null && data.length > 0)
				try {
					outputStream.write(data);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
		}
		// Null and empty parts are skipped, so when every part is skipped the result is an empty
		// array rather than null.
		byte result[] = outputStream.toByteArray();
		return result;
	}

	public static byte[] endHalf(byte[] bytes) {

		if (bytes == null || bytes.length <= 0) {
			return null;
		}

		// For odd lengths the last byte is dropped: five bytes give a half of two, copied from
		// indices 2 and 3.
		byte[] half = new byte[bytes.length / 2];
		System.arraycopy(bytes, bytes.length / 2, half, 0, bytes.length / 2);
		return half;
	}

    public static byte[] getBytes(InputStream is) {
        if (is == null) return null;

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[1024];

        try {
            // Reads in 1024-byte chunks until end of stream, and the stream itself is left open
            // for the caller.
            while ((nRead = is.read(data)) != -1) {
                buffer.write(data, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        byte[] ret = buffer.toByteArray();

        try {
            buffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

	public static byte[] intToByte(int value, ByteOrder order) {

		ByteBuffer buffer = ByteBuffer.allocate(4);
		buffer.order(order);
		
		// With big-endian order 1 becomes {0,0,0,1}, and with little-endian order it becomes
		// {1,0,0,0}.
		buffer.putInt(value);

		return buffer.array();
	}

	public static byte[] makeToLengthValue(byte[] bytes) {

		if (bytes == null || bytes.length == 0)
			return null;

		// Three data bytes yield {0,0,0,3} followed by the data.
		byte[] length = intToByte(bytes.length, ByteOrder.BIG_ENDIAN);
		byte[] result = concatenate(length, bytes);
		return result;
	}

	public static Vector<byte[]> parseLengthValue(byte[] data) {


		if (data == null || data.length == 0) return null;

		int size = data.length;
		byte[] intBytes = new byte[4];
		int length;
		Vector<byte[]> result = new Vector<byte[]>();

		ByteArrayInputStream bais = new ByteArrayInputStream(data);

		try {
			while (bais.read(intBytes) > 0) {
				length = byteToInt(intBytes, ByteOrder.BIG_ENDIAN);
				// A length that is negative, or not below the size of the whole input, ends
				// parsing and keeps the records found so far.
				if (length < 0 || size <= length) break;
				
				byte[] value = new byte[length];
				// A zero-length record reads 0 bytes and is not added.
				if (bais.read(value) > 0)
					result.add(value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static byte[] startHalf(byte[] bytes) {

		if (bytes == null || bytes.length <= 0) {
			return null;
		}

		byte[] half = new byte[bytes.length / 2];
		System.arraycopy(bytes, 0, half, 0, bytes.length / 2);
		return half;
	}
}
