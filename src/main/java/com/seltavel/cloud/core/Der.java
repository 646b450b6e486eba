/*
 * Builds and parses DER tag-length-value elements. The upper-case encoders return a complete
 * element, and setTypeLen chooses the short length form below 128 or a 0x81–0x84 long form above
 * it. Each d-prefixed decoder checks the tag byte at offset, reads the length through getLen and
 * returns a DerType whose ret is the number of bytes consumed from offset. Primitive decoders copy
 * the contents into dest and count them in ret. dSEQUENCE, dSET and dCONTEXTSPECIFIC count only
 * the tag and length, so the caller parses the contents next, starting at offset plus ret and
 * bounded by len.
 */
package com.seltavel.cloud.core;

import java.io.Serializable;

public class Der implements Serializable {
/**
 * DERTYPE_CONTEXTSPECIFIC
 */
public final static byte DERTYPE_CONTEXTSPECIFIC = (byte)0xa0;

public final static byte DERTYPE_SEQUENCE = 0x30;

public final static byte DERTYPE_SET = 0x31;

public final static byte DERTYPE_BOOLEAN = 0x01;

public final static byte DERTYPE_INTEGER = 0x02;

public final static byte DERTYPE_BITSTRING = 0x03;

public final static byte DERTYPE_OCTETSTRING = 0x04;

public final static byte DERTYPE_NULL = 0x05;

public final static byte DERTYPE_OBJECTIDENTIFIER = 0x06;

public final static byte DERTYPE_UTF8STRING = 0x0c;

public final static byte DERTYPE_PRINTABLESTRING = 0x13;

public final static byte DERTYPE_T61STRING = 0x14;

public final static byte DERTYPE_IA5STRING = 0x16;

public final static byte DERTYPE_UTCTIME = 0x17;

public final static byte DERTYPE_GENERALIZEDTIME = 0x18;

public final static byte DERTYPE_BMPSTRING = 0x1e;

public static byte[] CONTEXTSPECIFIC (byte[] input, byte spec) {
    // Constructed context-specific tag: spec 1 gives 0xa1.
    byte type = (byte)(spec+0xa0);
    return setTypeLen(type, input);
}

public static byte[] CONTEXTSPECIFIC0 (byte[] input, byte spec) {
    // Primitive context-specific tag, with bit 5 clear: spec 2 gives 0x82.
    byte type = (byte)(spec+0x80);
    return setTypeLen(type, input);
}

public static byte[] INTEGER (int input) {
    // The loop below reads buf as four bytes, most significant first.
    byte[] buf = Util.intToByte(input);
    
    byte[] output;
    
    // Zero needs its own branch because the loop would strip all four bytes and leave no content,
    // while DER needs a single 0x00 byte.
    if (input == 0) {
        output = new byte[3];
        
        output[0] = DERTYPE_INTEGER;
        output[1] = 0x01;
        output[2] = 0x00;
    } else {
        int i;
        // Leading zero bytes are stripped: 300 gives 02 02 01 2C. One 0x00 pad is kept when the
        // top bit is set, so 128 encodes as 02 02 00 80 and reads back as positive in standard DER.
        for (i=0; i<4; i++) {
            if (buf[i] != 0)
                break;
        }
        // The i > 0 guard is needed because with i == 0 no zero was stripped, so there is none to
        // restore; negative values such as -1 keep all four FF bytes.
        if (i > 0 && (buf[i] & 0x80) != 0)
            i--;
        
        // The element is two header bytes plus 4-i content bytes, and with at most four content
        // bytes the one-byte length form always fits.
        output = new byte[6-i];
        
        output[0] = DERTYPE_INTEGER;
        output[1] = (byte)(4-i);
        
        System.arraycopy(buf, i, output, 2, 4-i);
    }
    
    return output;
}

public static byte[] OCTETSTRING(byte[] input) {
    return setTypeLen(DERTYPE_OCTETSTRING, input);
}
  
public static byte[] SEQUENCE (byte[] input) {
    return setTypeLen(DERTYPE_SEQUENCE, input);
}

public static byte[] SET (byte[] input) {
    return setTypeLen(DERTYPE_SET, input);
}

/**
 * Encodes the whole input array as the contents.
 */
public static byte[] setTypeLen (byte type, byte[] input) {
    return setTypeLen(type, input, input.length);
}

/**
 * Widens a signed byte to 0..255, so (byte)0x82, which is -126, gives 130; it is used wherever a
 * byte is read as a tag or length value.
 */
public static int cint (byte b) {
    return (((int)b) & 0x000000ff);
}

private static void checkLen(byte[] src, int pos, int len) throws CryptoException {
    // The test is written as len > src.length - pos so it cannot hit the int overflow that pos +
    // len could. A negative len arrives when a four-byte length above 0x7fffffff wraps in getLen.
    if (len < 0 || pos < 0 || pos > src.length || len > src.length - pos) {
        throw new CryptoException("Invalid length");
    }
}

/**
 * Only the first len bytes of input are copied, so input must hold at least that many or arraycopy
 * throws. For example, len 300 takes the 0x82 branch and gives the type byte, 82 01 2C, then 300
 * content bytes, 304 bytes in all.
 */
public static byte[] setTypeLen (byte type, byte[] input, int len) {
    byte[] output;

    int offset;

    if (len < 128) {
        // シンプルに出力
        output = new byte[len+2];

        output[0] = type;
        output[1] = (byte)(len%256);
        offset = 2;
    } else if (len >= 128 && len < 256) {
        output = new byte[len+3];
        output[0] = type;

        output[1] = (byte)0x81;
        output[2] = (byte)(len%256);
        offset = 3;
    } else if (len >= 256 && len < 65536) {
        output = new byte[len+4];

        output[0] = type;
        output[1] = (byte)0x82;
        output[2] = (byte)(len/256);
        output[3] = (byte)(len%256);
        offset = 4;
    } else if (len >= 65536 && len < 16777216) {
        output = new byte[len+5];

        output[0] = type;
        output[1] = (byte)0x83;
        output[2] = (byte)((len >>> 16) & 0xff);
        output[3] = (byte)((len >>>  8) & 0xff);
        output[4] = (byte)(len & 0xff);
        offset = 5;
    } else {
        // 4バイト以上になる長さは対応していない
        output = new byte[len+6];

        output[0] = type;
        output[1] = (byte)0x84;
        output[2] = (byte)((len >>> 24) & 0xff);
        output[3] = (byte)((len >>> 16) & 0xff);
        output[4] = (byte)((len >>>  8) & 0xff);
        output[5] = (byte)(len & 0xff);
        offset = 6;
    }

    System.arraycopy(input, 0, output, offset, len);

    return output;
}

/**
 * Returns 0 when the ranges match, otherwise the 1-based position of the first differing byte, so
 * the result gives no ordering. For 01 02 against 01 03 the result is 2.
 */
public static int byteCompare(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
	for (int i=0; i<length; i++) {
		if (a[aOffset+i] != b[bOffset+i]) {
			return i+1;
		}
	}

	return 0;
}

public static int byteCompare(byte[] a, byte[] b) {
	// Unequal lengths return the length difference, which can equal a position result, so callers
	// can rely only on zero meaning equal.
	if (a.length != b.length) {
		return a.length - b.length;
	}

	for (int i=0; i<a.length; i++) {
		if (a[i] != b[i]) {
			return i+1;
		}
	}

	return 0;
}

public static DerType dBITSTRING(byte[] src, int offset) throws CryptoException {
    int ret = offset;
    if (src[ret++] != DERTYPE_BITSTRING) {
        throw new CryptoException("Tag is not BITSTRING (3)");
    }
 
    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);
    // An empty BIT STRING is rejected because the unused-bit count byte must be present.
    if (d.len < 1) {
        throw new CryptoException("Invalid length");
    }
    
    // first content byte is the unused bit count
    d.unusedBit = src[ret++];
    
    // After this, len and dest cover only the bit bytes. For example, 03 03 00 AB CD at offset 0
    // gives unusedBit 0, dest AB CD and ret 5.
    d.len--;
    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);
 
    d.ret = ret+d.len - offset;
 
    return d;
}

public static DerType dBMPSTRING(byte[] src, int offset) throws CryptoException {
    int ret = offset;
    if (src[ret++] != DERTYPE_BMPSTRING) {
        throw new CryptoException("Tag is not BMPSTRING (30)");
    }

    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);

    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);

    d.ret = ret+d.len-offset;

    return d;
}

public static DerType dBOOLEAN(byte[] src, int offset) throws CryptoException {
    DerType d = new DerType();
	
    int ret = offset;

    if (src[ret++] != DERTYPE_BOOLEAN) {
        throw new CryptoException("Tag is not BOOLEAN (1)");
    }

    // Only the one-byte short length form is accepted, so ret is always 3, and any nonzero content
    // byte reads as true.
    if (src[ret++] != 1) {
        throw new CryptoException("Invalid boolean length");
    }

    if (src[ret++] == 0x00) {
        d.bool = false;
    } else {
        d.bool = true;
    }

    d.ret = ret-offset;

    return d;
}

public static DerType dCONTEXTSPECIFIC(byte[] src, int offset) throws CryptoException {
	int ret = offset;

	int tag = cint(src[ret++]);
    // The top two tag bits must be 10, which is the context-specific class.
    if ((tag >>> 6)!=2) {
        throw new CryptoException("Tag >> 6 is not 0x02");
    }

	int spec;
    // tag >>> 5 equals 4 only when bit 5 (constructed) is clear. So 0x81 gives spec 1 through the
    // 0x80 branch, and 0xa3 gives spec 3 through the 0xa0 branch.
    if ((tag >>> 5) == 4) {
        spec = tag-0x80;
    } else {
        spec = tag-0xa0;
    }

    DerType d = getLen(src, ret);
    // getLen counts only the length bytes, so one is added for the tag; the contents are neither
    // bounds-checked nor copied here.
    d.ret += 1;
    d.spec = spec;

    return d;
}

public static DerType dIA5STRING(byte[] src, int offset) throws CryptoException {
    int ret = offset;
    if (src[ret++] != DERTYPE_IA5STRING) {
        throw new CryptoException("Tag is not IA5STRING (22)");
    }

    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);

    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);

    d.ret = ret + d.len - offset;

    return d;
}

public static DerType dINTEGER(byte[] src, int offset) throws CryptoException {
    int ret = offset;
    if (src[ret++] != DERTYPE_INTEGER) {
        throw new CryptoException("Tag is not INTEGER (2)");
    }

    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);

    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);

	int i,t;
    // num is built from the content bytes as an unsigned big-endian value: 01 2C gives 1*256 + 44
    // = 300, and a single FF gives 255.
    for (i=1; i<=d.len; i++) {
        t = (d.len-i)*8;
        d.num += (((int)src[ret])&0x000000ff)<<t;
        ret++;
    }

    // The loop has already moved ret past the contents, so unlike the other decoders no len is
    // added here.
    d.ret = ret-offset;

    return d;
}

public static DerType dOBJECTIDENTIFIER(byte[] src, int offset) throws CryptoException {
    // OBJECT IDENTIFIER タグ
    int ret = offset;
    if (src[ret++] != DERTYPE_OBJECTIDENTIFIER) {
        throw new CryptoException("Tag is not OBJECTIDENTIFIER (6)");
    }

    // 長さの取得
    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);

    // dest holds the encoded identifier bytes unchanged; the arcs are not decoded.
    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);

    d.ret = ret+d.len-offset;

    return d;
}

public static DerType dOCTETSTRING(byte[] src, int offset) throws CryptoException {
    // OCTET STRING タグ
	int ret = offset;
    if (src[ret++] != DERTYPE_OCTETSTRING) {
        throw new CryptoException("Tag is not OCTETSTRING (4)");
    }

    // 長さの取得
    DerType d = getLen(src, ret);
    ret += d.ret;
    checkLen(src, ret, d.len);

    d.dest = new byte[d.len];
    System.arraycopy(src, ret, d.dest, 0, d.len);

    d.ret = ret+d.len-offset;

    return d;
}

public static DerType dSEQUENCE(byte[] src, int offset) throws CryptoException {
    // SEQUENCE タグを読み込み
	int ret = offset;
    if (src[ret++] != DERTYPE_SEQUENCE) {
        throw new CryptoException("Tag is not SEQUENCE (assumed 48, but "+(int)src[ret]+" in offset "+ret+")");
    }

    // 長さの取得
    DerType d = getLen(src, ret);
    // Adds the tag byte; the contents stay in src for the caller to walk.
    d.ret += 1;

    return d;
}

public static DerType dSET(byte[] src, int offset) throws CryptoException {
    // SET タグ
	int ret = offset;
    if (src[ret++] != DERTYPE_SET) {
        throw new CryptoException("Tag is not SET (49)");
    }

    DerType d = getLen(src, ret);
    d.ret += 1;

    return d;
}

/**
 * offset points at the first length byte after the tag, and ret becomes the count of length bytes.
 * For example, 82 01 2C gives len 300 and ret 3, while 2C alone gives len 44 and ret 1.
 */
public static DerType getLen(byte[] src, int offset) {
    DerType d = new DerType();
	int ret = offset;

	if (cint(src[ret])>=128) {
        // 長さが128以上
        ret++;

		int arg = cint(src[ret-1]);
		if (arg == 0x81) {
            // 1バイト取得
            d.len = cint(src[ret++]);
        } else if (arg == 0x82) {
            // 2バイト取得
            d.len  = cint(src[ret++])*256;
            d.len += cint(src[ret++]);
        } else if (arg == 0x83) {
            // 3バイト取得
            d.len  = cint(src[ret++])*65536;
            d.len += cint(src[ret++])*256;
            d.len += cint(src[ret++]);
        } else {
            // 4バイト取得
            d.len  = cint(src[ret++])*16777216;
            d.len += cint(src[ret++])*65536;
            d.len += cint(src[ret++])*256;
            d.len += cint(src[ret++]);
        }
    } else {
        // 長さが128未満
        d.len = cint(src[ret++]);
    }
    d.ret = ret-offset;

    return d;
}

/**
 * Returns only the length octets in dest, with len holding their count. These match the header
 * setTypeLen writes after the tag, so 200 gives 81 C8 with len 2.
 */
public static DerType setLen(int value) {
	DerType d = new DerType();

    if (value < 128) {
        // 1バイト
        d.len = 1;
        d.dest = new byte[1];
        d.dest[0] = (byte)(value%256);
    } else if (value >= 128 && value < 256) {
        d.len = 2;
        d.dest = new byte[2];
        d.dest[0] = (byte)0x81;
        d.dest[1] = (byte)(value%256);
    } else if (value >= 256 && value < 65536) {
        d.len = 3;
        d.dest = new byte[3];
        d.dest[0] = (byte)0x82;
        d.dest[1] = (byte)(value/256);
        d.dest[2] = (byte)(value%256);
    } else if (value >= 65536 && value < 16777216) {
        d.len = 4;
        d.dest = new byte[4];
        d.dest[0] = (byte)0x83;
        d.dest[1] = (byte)((value >>> 16) & 0xff);
        d.dest[2] = (byte)((value >>>  8) & 0xff);
        d.dest[3] = (byte)(value & 0xff);
    } else {
        // 4バイト以上は扱わない
        d.len = 5;
        d.dest = new byte[5];
        d.dest[0] = (byte)0x84;
        d.dest[1] = (byte)((value >>> 24) & 0xff);
        d.dest[2] = (byte)((value >>> 16) & 0xff);
        d.dest[3] = (byte)((value >>>  8) & 0xff);
        d.dest[4] = (byte)(value & 0xff);
    }

    return d;
}

}
