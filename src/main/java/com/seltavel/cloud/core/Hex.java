/*
 * Converts between bytes and hexadecimal text. decode turns each pair of digits into one byte, and
 * encode writes two digits per byte in the chosen case, optionally separated by spaces.
 */
package com.seltavel.cloud.core;

public class Hex {

public static byte[] decode(String in) {
	return decode(in.getBytes());
}

public static byte[] decode(byte[] in) {
	int size = in.length;

	int w;

	// An odd number of characters returns null instead of throwing.
	if (size % 2 == 1)
		return null;

	byte[] ret = new byte[size/2];

	int i, j;
	for (i=0, j=0; i<size; i=i+2, j=j+1) {
		w = in[i];

		// 'a' (0x61) minus 0x57 and 'A' (0x41) minus 0x37 both give 10, so "2F" gives 2<<4 plus
		// 15, which is 0x2F.
		if (w >= 0x61) {
			w -= 0x57;
		} else if (w >= 0x41) {
			w -= 0x37;
		} else {
			w -= 0x30;
		}

		w = w<<4;

		if (in[i+1] >= 0x61) {
			w += in[i+1]-0x57;
		} else if (in[i+1] >= 0x41) {
			w += in[i+1]-0x37;
		} else {
			w += in[i+1]-0x30;
		}

		ret[j] = (byte)w;
	}

	return ret;
}


public static String encode(byte[] in, int upper, int space) {
	int size = in.length;

	int block;
	int count;

	int bLen = size / 16;
	int max = bLen;

	StringBuffer buf = new StringBuffer(256);

	// max is size/16, so an input whose size is a multiple of 16 gets a final block with count 0
	// that adds nothing.
	for (block=0; block<=max; block++) {
		StringBuffer cBuf = new StringBuffer(83);
		
		count = Math.min(16, size-16*block);
		
		for(
			int j=0;
			j<count;
			j++
		) {
			int high = in[j+16*block] >> 4 & 0xf;
			char highChar = Util.forDigit(high, 16);

			int low = in[j+16*block] & 0xf;
			char lowChar = Util.forDigit(low, 16);

			if (upper != 0) {
				cBuf.append(Character.toUpperCase(highChar));
				cBuf.append(Character.toUpperCase(lowChar));
			} else {
				cBuf.append(Character.toLowerCase(highChar));
				cBuf.append(Character.toLowerCase(lowChar));
			}
			
			// Only space equal to 1 adds separators, while any nonzero upper selects upper case;
			// no space follows the last byte.
			if (space == 1) {
				if (j+16*block != size-1) {
					cBuf.append(" ");
				}
			}
		}
		buf.append(cBuf.toString());            
	}

	return buf.toString();
}

public static String encodeLower(byte[] in) {
	return encode(in, 0, 0);
}

public static String encodeLowerSpace(byte[] in) {
	return encode(in, 0, 1);
}

public static String encodeUpper(byte[] in) {
	return encode(in, 1, 0);
}

public static String encodeUpperSpace(byte[] in) {
	return encode(in, 1, 1);
}

}
