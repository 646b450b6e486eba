package com.fendetra;

import errors.ValidationException;
import errors.QuotaException;
import errors.ClientException;
import errors.CryptoException;
import errors.TimeoutException;
import errors.ServiceException;
import errors.ParseException;
import errors.AuthException;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

public class justoolkit {
	public static final String[] encryptedStrings;
	public static final String[] decryptedStrings;
	public static Hashtable properties;

	public long handle = 0;
	private int m_ErrorCode = 0;
	private String m_ErrorMsg = null;
	
	private int m_RetCertFlag = 0;
	
	private byte[] m_byteSignCert = null;
	private byte[] m_byteSignEncPrikey = null;
	private byte[] m_byteKMCert = null;
	private byte[] m_byteKMEncPrikey = null;
	
	private int m_RetCmpFlag = 0;
	
	public final ArrayList trustRootCerts = new ArrayList();
	public final ArrayList caCerts = new ArrayList();
	
	public static X509Certificate parseCertificate(byte[] data) throws CertificateException {
		return (X509Certificate) CertificateFactory.getInstance(decryptString(20047, -27460)).generateCertificate(new ByteArrayInputStream(data));
	}

	// Unpacks the encoded string table, then loads the native library.
	static {
		String[] strings = new String[361];
		String packed = "";
		int packedLength = 10411;
		char chunkLength = '\u0011';
		int stringIndex = 0;
		int position = -1;
		outer: while (true) {
			int start = position + 1;
			String chunk = packed.substring(start, start + chunkLength);
			int key = 56;
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int charIndex = 0;
				int decode;
				if (length <= 1) {
					decode = 1;
				} else {
					decode = 0;
				}
				while (true) {
					if (decode != 0) {
						int counter = charIndex;
						while (true) {
							char current = chars[charIndex];
							int mod = counter % 7;
							chars[charIndex] = (char) (current ^ ((mod != 0
									? mod != 1 ? mod != 2 ? mod != 3 ? mod != 4 ? mod != 5 ? 108 : 51 : 75 : 120 : 61 : 48
									: 27) ^ key));
							counter++;
							if (key != 0) {
								break;
							}
							charIndex = key;
						}
						charIndex = counter;
						decode = 0;
						continue;
					}
					if (length <= charIndex) {
						String decoded = new String(chars);
						int nextIndex = stringIndex + 1;
						int end;
						if (phase != 0) {
							strings[stringIndex] = decoded;
							position = start + chunkLength;
							if (position < packedLength) {
								chunkLength = packed.charAt(position);
								stringIndex = nextIndex;
								continue outer;
							}
							packed = "";
							packedLength = 82;
							chunkLength = '&';
							stringIndex = nextIndex;
							end = -1;
						} else {
							strings[stringIndex] = decoded;
							end = start + chunkLength;
							if (end >= packedLength) {
								encryptedStrings = strings;
								decryptedStrings = new String[361];
								decryptString(20172, -9663);
								properties = null;
								System.loadLibrary(decryptString(20154, 29058));
								break outer;
							}
							chunkLength = packed.charAt(end);
							stringIndex = nextIndex;
						}
						start = end + 1;
						chunk = packed.substring(start, start + chunkLength);
						key = 91;
						phase = 0;
						break;
					}
					decode = 1;
				}
			}
		}
	}


	public justoolkit() {
		properties = new Hashtable();
		properties.put(decryptString(20219, -15424), decryptString(20157, -18043));
		properties.put(decryptString(20125, -2305), decryptString(20352, 21260));
		properties.put(decryptString(20167, 9118), decryptString(20163, 20681));
		properties.put(decryptString(20039, -2921), decryptString(20060, 16112));
		
		handle = 0;
		m_ErrorCode = 0;
		m_ErrorMsg = "";
		m_RetCertFlag = 0;
		m_byteSignCert = null;
		m_byteSignEncPrikey = null;
		m_byteKMCert = null;
		m_byteKMEncPrikey = null;
		m_RetCmpFlag = 0;

		System.out.println(decryptString(20041, 22932) + System.getProperty(decryptString(19981, 14188)));
		System.getProperty(decryptString(20018, -1118)).indexOf(decryptString(20055, -5316));
	}

	// Decrypts one entry of the string table and caches the result.
	public static String decryptString(int id, int seed) {
		int index = (id ^ 0x4eb1) & 0xffff;
		String[] cache = decryptedStrings;
		if (cache[index] == null) {
			char[] chars = encryptedStrings[index].toCharArray();
			int pos = 0;
			int key;
			switch (chars[0] & 0xff) {
			case 0: key = 103; break;
			case 1: key = 113; break;
			case 2: key = 58; break;
			case 3: key = 142; break;
			case 4: key = 23; break;
			case 5: key = 6; break;
			case 6: key = 232; break;
			case 7: key = 240; break;
			case 8: key = 109; break;
			case 9: key = 55; break;
			case 10: key = 72; break;
			case 11: key = 108; break;
			case 12: key = 137; break;
			case 13: key = 120; break;
			case 14: key = 210; break;
			case 15: key = 147; break;
			case 16: key = 154; break;
			case 17: key = 150; break;
			case 18: key = 37; break;
			case 19: key = 168; break;
			case 20: key = 231; break;
			case 21: key = 166; break;
			case 22: key = 115; break;
			case 23: key = 64; break;
			case 24: key = 157; break;
			case 25: key = 43; break;
			case 26: key = 179; break;
			case 27: key = 40; break;
			case 28: key = 94; break;
			case 29: key = 83; break;
			case 30: key = 189; break;
			case 31: key = 186; break;
			case 32: key = 33; break;
			case 33: key = 89; break;
			case 34: key = 205; break;
			case 35: key = 92; break;
			case 36: key = 78; break;
			case 37: key = 27; break;
			case 38: key = 116; break;
			case 39: key = 35; break;
			case 40: key = 203; break;
			case 41: key = 84; break;
			case 42: key = 221; break;
			case 43: key = 245; break;
			case 44: key = 130; break;
			case 45: key = 243; break;
			case 46: key = 71; break;
			case 47: key = 25; break;
			case 48: key = 163; break;
			case 49: key = 2; break;
			case 50: key = 11; break;
			case 51: key = 12; break;
			case 52: key = 213; break;
			case 53: key = 101; break;
			case 54: key = 182; break;
			case 55: key = 39; break;
			case 56: key = 52; break;
			case 57: key = 178; break;
			case 58: key = 183; break;
			case 59: key = 93; break;
			case 60: key = 100; break;
			case 61: key = 14; break;
			case 62: key = 111; break;
			case 63: key = 196; break;
			case 64: key = 51; break;
			case 65: key = 174; break;
			case 66: key = 234; break;
			case 67: key = 135; break;
			case 68: key = 148; break;
			case 69: key = 97; break;
			case 70: key = 54; break;
			case 71: key = 206; break;
			case 72: key = 73; break;
			case 73: key = 239; break;
			case 74: key = 42; break;
			case 75: key = 129; break;
			case 76: key = 159; break;
			case 77: key = 220; break;
			case 78: key = 136; break;
			case 79: key = 185; break;
			case 80: key = 10; break;
			case 81: key = 190; break;
			case 82: key = 31; break;
			case 83: key = 138; break;
			case 84: key = 81; break;
			case 85: key = 95; break;
			case 86: key = 112; break;
			case 87: key = 30; break;
			case 88: key = 67; break;
			case 89: key = 49; break;
			case 90: key = 238; break;
			case 91: key = 76; break;
			case 92: key = 175; break;
			case 93: key = 74; break;
			case 94: key = 204; break;
			case 95: key = 53; break;
			case 96: key = 237; break;
			case 97: key = 88; break;
			case 98: key = 188; break;
			case 99: key = 145; break;
			case 100: key = 102; break;
			case 101: key = 69; break;
			case 102: key = 248; break;
			case 103: key = 15; break;
			case 104: key = 151; break;
			case 105: key = 246; break;
			case 106: key = 87; break;
			case 107: key = 219; break;
			case 108: key = 141; break;
			case 109: key = 144; break;
			case 110: key = 194; break;
			case 111: key = 156; break;
			case 112: key = 38; break;
			case 113: key = 110; break;
			case 114: key = 176; break;
			case 115: key = 107; break;
			case 116: key = 191; break;
			case 117: key = 62; break;
			case 118: key = 70; break;
			case 119: key = 85; break;
			case 120: key = 133; break;
			case 121: key = 26; break;
			case 122: key = 140; break;
			case 123: key = 218; break;
			case 124: key = 68; break;
			case 125: key = 21; break;
			case 126: key = 126; break;
			case 127: key = 235; break;
			case 128: key = 143; break;
			case 129: key = 152; break;
			case 130: key = 252; break;
			case 131: key = 3; break;
			case 132: key = 66; break;
			case 133: key = 106; break;
			case 134: key = 56; break;
			case 135: key = 247; break;
			case 136: key = 255; break;
			case 137: key = 41; break;
			case 138: key = 7; break;
			case 139: key = 60; break;
			case 140: key = 228; break;
			case 141: key = 251; break;
			case 142: key = 1; break;
			case 143: key = 229; break;
			case 144: key = 139; break;
			case 145: key = 225; break;
			case 146: key = 193; break;
			case 147: key = 121; break;
			case 148: key = 29; break;
			case 149: key = 124; break;
			case 150: key = 125; break;
			case 151: key = 50; break;
			case 152: key = 4; break;
			case 153: key = 13; break;
			case 154: key = 214; break;
			case 155: key = 61; break;
			case 156: key = 208; break;
			case 157: key = 170; break;
			case 158: key = 105; break;
			case 159: key = 5; break;
			case 160: key = 169; break;
			case 161: key = 91; break;
			case 162: key = 79; break;
			case 163: key = 77; break;
			case 164: key = 180; break;
			case 165: key = 80; break;
			case 166: key = 132; break;
			case 167: key = 233; break;
			case 168: key = 172; break;
			case 169: key = 195; break;
			case 170: key = 123; break;
			case 171: key = 200; break;
			case 172: key = 192; break;
			case 173: key = 162; break;
			case 174: key = 82; break;
			case 175: key = 0; break;
			case 176: key = 236; break;
			case 177: key = 32; break;
			case 178: key = 209; break;
			case 179: key = 215; break;
			case 180: key = 90; break;
			case 181: key = 47; break;
			case 182: key = 201; break;
			case 183: key = 254; break;
			case 184: key = 104; break;
			case 185: key = 153; break;
			case 186: key = 202; break;
			case 187: key = 161; break;
			case 188: key = 158; break;
			case 189: key = 36; break;
			case 190: key = 164; break;
			case 191: key = 34; break;
			case 192: key = 46; break;
			case 193: key = 48; break;
			case 194: key = 99; break;
			case 195: key = 177; break;
			case 196: key = 114; break;
			case 197: key = 212; break;
			case 198: key = 146; break;
			case 199: key = 187; break;
			case 200: key = 59; break;
			case 201: key = 18; break;
			case 202: key = 222; break;
			case 203: key = 198; break;
			case 204: key = 227; break;
			case 205: key = 96; break;
			case 206: key = 167; break;
			case 207: key = 249; break;
			case 208: key = 199; break;
			case 209: key = 65; break;
			case 210: key = 17; break;
			case 211: key = 165; break;
			case 212: key = 127; break;
			case 213: key = 173; break;
			case 214: key = 9; break;
			case 215: key = 250; break;
			case 216: key = 244; break;
			case 217: key = 28; break;
			case 218: key = 211; break;
			case 219: key = 122; break;
			case 220: key = 20; break;
			case 221: key = 155; break;
			case 222: key = 16; break;
			case 223: key = 19; break;
			case 224: key = 118; break;
			case 225: key = 119; break;
			case 226: key = 242; break;
			case 227: key = 160; break;
			case 228: key = 149; break;
			case 229: key = 128; break;
			case 230: key = 207; break;
			case 231: key = 117; break;
			case 232: key = 98; break;
			case 233: key = 253; break;
			case 234: key = 241; break;
			case 235: key = 131; break;
			case 236: key = 226; break;
			case 237: key = 134; break;
			case 238: key = 24; break;
			case 239: key = 44; break;
			case 240: key = 217; break;
			case 241: key = 216; break;
			case 242: key = 75; break;
			case 243: key = 184; break;
			case 244: key = 171; break;
			case 245: key = 8; break;
			case 246: key = 223; break;
			case 247: key = 63; break;
			case 248: key = 181; break;
			case 249: key = 224; break;
			case 250: key = 86; break;
			case 251: key = 57; break;
			case 252: key = 22; break;
			case 253: key = 197; break;
			case 254: key = 230; break;
			default: key = 45; break;
			}
			int low = (seed & 0xff) - key;
			if (low < 0) {
				low += 256;
			}
			int high = ((seed & 0xffff) >>> 8) - key;
			if (high < 0) {
				high += 256;
			}
			for (; pos < chars.length; pos++) {
				int parity = pos % 2;
				char current = chars[pos];
				if (parity == 0) {
					low = ((chars[pos] = (char) (current ^ low)) ^ (low >>> 3 | low << 5)) & 0xff;
				} else {
					high = ((high << 5 | high >>> 3) ^ (chars[pos] = (char) (current ^ high))) & 0xff;
				}
			}
			cache[index] = new String(chars);
		}
		return cache[index];
	}

	public final void initApi(String configPath) {
		try {
			handle = UST_API_InitAPI(configPath);
			if (handle == 0) {
				throw new ValidationException(m_ErrorCode, getLastError());
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final String getLastError() {
		if (UST_API_GetLastError(handle) == null) {
			return "";
		}

		try {
			return new String(UST_API_GetLastError(handle), decryptString(20037, -5900));
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	public final int getErrorCode() {
		return m_ErrorCode;
	}

	public final long setAsymmetricKey(byte[] prikey, int ust_key_type, byte[] password) throws ParseException, ValidationException, AuthException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if ((ust_key_type != 511) && (ust_key_type != 512) && (ust_key_type != 513) && (ust_key_type != 514) && (ust_key_type != 531) &&
				(ust_key_type != 532) && (ust_key_type != 533) && (ust_key_type != 543) && (ust_key_type != 544) &&
				(ust_key_type != 546) && (ust_key_type != 562) && (ust_key_type != 552)) {
			throw new AuthException(String.valueOf(ust_key_type));
		}

		long key_handle = UST_CRYPT_SetAsymmetricKey(handle, ust_key_type, prikey, password);

		if (key_handle == 0) {
			throw new ParseException(m_ErrorCode, getLastError());
		}

		return key_handle;
	}

	public final long setSymmetricKey(byte[] key, int ust_key_type, byte[] iv) throws ParseException, ValidationException, AuthException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if ((ust_key_type != 1011) && (ust_key_type != 1012) && (ust_key_type != 1013) && (ust_key_type != 1014) &&
				(ust_key_type != 1021) && (ust_key_type != 1022) && (ust_key_type != 1023) && (ust_key_type != 1024) &&
				(ust_key_type != 1025) && (ust_key_type != 1035) && (ust_key_type != 1031) && (ust_key_type != 1032) &&
				(ust_key_type != 1033) && (ust_key_type != 1034) && (ust_key_type != 1041) && (ust_key_type != 1042) &&
				(ust_key_type != 1043) && (ust_key_type != 1044) && (ust_key_type != 1053) && (ust_key_type != 1055) &&
				(ust_key_type != 1049) && (ust_key_type != 1050) && (ust_key_type != 1051) && (ust_key_type != 1052)) {
			throw new AuthException(String.valueOf(ust_key_type));
		}

		if (key == null) {
			throw new NullPointerException(decryptString(20186, 9835));
		}

		if (iv == null) {
			throw new NullPointerException(decryptString(20013, -2749));
		}

		long key_handle = UST_CRYPT_SetSymmetricKey(handle, ust_key_type, 24, key, iv);

		if (key_handle == 0) {
			throw new ParseException(m_ErrorCode, getLastError());
		}

		return key_handle;
	}

	public final long generateKeyPair(int ust_key_type) throws ParseException, ValidationException, AuthException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if ((ust_key_type != 511) && (ust_key_type != 512) && (ust_key_type != 513) && (ust_key_type != 514) &&
				(ust_key_type != 531) && (ust_key_type != 532) && (ust_key_type != 533) && (ust_key_type != 543) &&
				(ust_key_type != 544) && (ust_key_type != 546) && (ust_key_type != 562) && (ust_key_type != 552)) {
			throw new AuthException(String.valueOf(ust_key_type));
		}

		long key_handle;
		synchronized (getClass()) {
			key_handle = UST_CRYPT_GenerateKeyPair(handle, ust_key_type);
		}

		if (key_handle == 0) {
			throw new ParseException(m_ErrorCode, getLastError());
		}

		return key_handle;
	}

	public final byte[] changePrikeyPassword(byte[] enc_prikey, byte[] old_password, byte[] new_password) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}

			if ((enc_prikey == null) || (enc_prikey.length == 0)) {
				throw new NullPointerException(decryptString(20451, -13709));
			}

			if ((old_password == null) || (old_password.length == 0)) {
				throw new NullPointerException(decryptString(20197, 3585));
			}

			if ((new_password == null) || (new_password.length == 0)) {
				throw new NullPointerException(decryptString(20127, 3829));
			}

			byte[] new_enc_prikey = UST_CERT_ChangePrikeyPassword(handle, enc_prikey, old_password, new_password);

			if ((new_enc_prikey == null) || (new_enc_prikey.length == 0)) {
				throw new ClientException(m_ErrorCode, getLastError());
			}

			return new_enc_prikey;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final long initCertificate(byte[] bytes_cert) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}

			if (bytes_cert == null) {
				throw new NullPointerException(decryptString(20479, 14202));
			}

			long cert_handle;
			synchronized (justoolkit.class) {
				cert_handle = UST_CERT_Init(handle, bytes_cert);
			}

			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}

			return cert_handle;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final boolean verifyCertificate(byte[] bytes_trust_chain) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if (bytes_trust_chain == null) {
			throw new NullPointerException(decryptString(20432, 1694));
		}

		return UST_CERT_VerifyCertificate(handle, 1202, bytes_trust_chain);
	}

	public final boolean addCaCert(byte[] bytes_cert) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			
			if (bytes_cert == null) {
				throw new NullPointerException(decryptString(20176, -23770));
			}
			
			X509Certificate tmp = parseCertificate(bytes_cert);
			if (!caCerts.contains(tmp)) {
				caCerts.add(parseCertificate(bytes_cert));
				return UST_CERT_SetCACert(handle, bytes_cert);
			} else {
				return true;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	public final boolean addTrustRootCert(byte[] bytes_cert) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			
			if (bytes_cert == null) {
				throw new NullPointerException(decryptString(20151, -31224));
			}
			
			X509Certificate tmp = parseCertificate(bytes_cert);
			if (!trustRootCerts.contains(tmp)) {
				trustRootCerts.add(tmp);
				return UST_CERT_SetTrustRootCACert(handle, bytes_cert);
			} else {
				return true;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final boolean verifyVid(String real_name, byte[] cipher_vid, byte[] prikey_vid_rand) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if ((cipher_vid == null) || (cipher_vid.length == 0)) {
			throw new NullPointerException(decryptString(20373, -24527));
		}

		if ((prikey_vid_rand == null) || (prikey_vid_rand.length == 0)) {
			throw new NullPointerException(decryptString(20138, 7777));
		}

		if ((real_name == null) || (real_name.length() == 0)) {
			throw new NullPointerException(decryptString(19976, -27431));
		}

		return UST_CERT_VerifyVID(handle, cipher_vid, prikey_vid_rand, real_name);
	}

	public final byte[] getVidRandom(byte[] encPrikey, byte[] password) throws ClientException, ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if ((encPrikey == null) || (encPrikey.length == 0)) {
			throw new NullPointerException(decryptString(20054, -2073));
		}

		if ((password == null) || (password.length == 0)) {
			throw new NullPointerException(decryptString(20110, 3253));
		}

		byte[] out_prikey_vid_rand = UST_CERT_GetVIDRandomWithPrikey(handle, encPrikey, password);

		if ((out_prikey_vid_rand == null) || (out_prikey_vid_rand.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}

		return out_prikey_vid_rand;
	}

	public final byte[] decryptPrikey(byte[] enc_prikey, byte[] password) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}

			if ((enc_prikey == null) || (enc_prikey.length == 0)) {
				throw new NullPointerException(decryptString(20205, -25035));
			}

			if ((password == null) || (password.length == 0)) {
				throw new NullPointerException(decryptString(20090, 29441));
			}

			byte[] prikey = UST_CERT_DecryptPrikey(handle, enc_prikey, password);

			if ((prikey == null) || (prikey.length == 0)) {
				throw new ClientException(m_ErrorCode, getLastError());
			}

			return prikey;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final String getSubjectDn(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return new String(UST_CERT_GetSubjectDN(handle, cert_handle), decryptString(20037, -5900));
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getIssuerDn(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}

		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}

		return new String(UST_CERT_GetIssuerDN(handle, cert_handle), decryptString(20037, -5900));
	}

	public final String getSerial(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetSerial(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getPublicKeyAlgorithm(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetPublicKeyAlgorithm(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final int getPublicKeyAlgorithmType(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetPublicKeyAlgorithmType(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final byte[] getPublicKey(long cert_handle) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		return UST_CERT_GetPublicKey(handle, cert_handle);
	}


	public final String getPublicKeyInfo(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetPublicKeyInfo(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getSignatureAlgorithm(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetSignatureAlgorithm(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final int getSignatureAlgorithmType(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20033, -14824));
			}
			return UST_CERT_GetSignatureAlgorithmType(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getCertPolicy(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if (UST_CERT_GetCertPolicy(handle, cert_handle) == null) {
			return "";
		}
		return new String(UST_CERT_GetCertPolicy(handle, cert_handle), decryptString(20037, -5900));
	}


	public final String getCertCps(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		byte[] tmp = UST_CERT_GetCertCPS(handle, cert_handle);
		return tmp == null ? "" : new String(tmp, decryptString(20037, -5900));
	}

	public final String getCertUserNotice(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if (UST_CERT_GetCertUserNotice(handle, cert_handle) == null) {
			return "";
		}
		return new String(UST_CERT_GetCertUserNotice(handle, cert_handle), decryptString(20037, -5900));
	}


	public final String getVersion(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetVersion(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getValidityNotBefore(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetCertValidityNotBefore(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getValidityNotAfter(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetCertValidityNotAfter(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final String getCrlDp(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			String tmp = UST_CERT_GetCRLDP(handle, cert_handle);
			return tmp == null ? "" : tmp;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final String getOcspAddr(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetOCSPAddr(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final String getAuthorityKeyId(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}

			return UST_CERT_GetAuthorityKeyIdentifier(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final String getAuthorityKeyIdInfo(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		return new String(UST_CERT_GetAuthorityKeyIdentifierInfo(handle, cert_handle), decryptString(20037, -5900));
	}



	public final String getAuthorityInfoAccess(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		byte[] tmp = UST_CERT_GetAuthorityInformationAccess(handle, cert_handle);
		return tmp == null ? "" : new String(tmp, decryptString(20037, -5900));
	}



	public final String getSubjectAltName(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		byte[] tmp = UST_CERT_GetSubjectAltName(handle, cert_handle);
		return tmp == null ? "" : new String(tmp, decryptString(20037, -5900));
	}


	public final String getSubjectKeyIdentifier(long cert_handle) throws CryptoException, UnsupportedEncodingException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}

		byte[] tmp = UST_CERT_GetSubjectKeyIdentifier(handle, cert_handle);
		return tmp == null ? "" : new String(tmp, decryptString(20037, -5900));
	}


	public final String getKeyUsage(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_GetKeyUsage(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}



	public final boolean destroyKey(long key_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (key_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CRYPT_DestroyKey(handle, key_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final boolean releaseCert(long cert_handle) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert_handle == 0) {
				throw new CryptoException(decryptString(20374, -23187));
			}
			return UST_CERT_Finalize(handle, cert_handle);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final byte[] signData(byte[] enc_prikey, byte[] cert, byte[] plain_data, byte[] password) throws ServiceException, ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (enc_prikey == null) {
			throw new NullPointerException(decryptString(20155, -8838));
		}
		if (cert == null) {
			throw new NullPointerException(decryptString(20162, -18107));
		}
		if (plain_data == null) {
			throw new NullPointerException(decryptString(20046, 14227));
		}
		if (password == null) {
			throw new NullPointerException(decryptString(20474, -17873));
		}
		byte[] signed_data = UST_CMS_SignedData2(handle, 1100, 70, 0, enc_prikey, cert, plain_data, password);
		if ((signed_data == null) || (signed_data.length == 0)) {
			throw new ServiceException(m_ErrorCode, getLastError());
		}
		return signed_data;
	}


	public final byte[] signedDataWithSign(byte[] cert, byte[] plain_data, byte[] signed_data) throws ServiceException, ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cert == null) {
			throw new NullPointerException(decryptString(20162, -18107));
		}
		if (signed_data == null) {
			throw new NullPointerException(decryptString(20474, -17873));
		}
		byte[] tmp = UST_CMS_SignedDataWithSign(handle, 1100, 71, cert, plain_data, signed_data);
		if ((tmp == null) || (tmp.length == 0)) {
			throw new ServiceException(m_ErrorCode, getLastError());
		}
		return tmp;
	}

	public final byte[] verifySignedData(byte[] signed_data) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (signed_data == null) {
				throw new NullPointerException(decryptString(20414, 2375));
			}
			byte[] verify_data;
			synchronized (justoolkit.class) {
				verify_data = UST_CMS_VerifySignedData(handle, signed_data);
			}
			if ((verify_data == null) || (verify_data.length == 0)) {
				throw new ServiceException(m_ErrorCode, UST_API_GetLastDebugError(handle) == null ? this.m_ErrorMsg == null ? "" : this.m_ErrorMsg : new String(UST_API_GetLastDebugError(handle), decryptString(20037, -5900)));
			}
			return verify_data;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final boolean verifySignedDataWithContent(byte[] cert, byte[] signed_data) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (cert == null) {
				throw new NullPointerException(decryptString(20478, -15248));
			}
			return UST_CMS_VerifySignedDataWithContent(handle, cert, signed_data);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final byte[] sign(long key_handle, int sign_algorithm, byte[] data) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (key_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if ((sign_algorithm != 1111) && (sign_algorithm != 1112) && (sign_algorithm != 1113) && (sign_algorithm != 1114) &&
				(sign_algorithm != 1115) && (sign_algorithm != 1121) && (sign_algorithm != 1122) && (sign_algorithm != 1123) &&
				(sign_algorithm != 1124) && (sign_algorithm != 1125) && (sign_algorithm != 707) && (sign_algorithm != 702) &&
				(sign_algorithm != 704) && (sign_algorithm != 732) && (sign_algorithm != 734)) {
			throw new AuthException(String.valueOf(sign_algorithm));
		}
		if (data == null) {
			throw new NullPointerException(decryptString(20456, 6756));
		}


		byte[] signature = UST_CRYPT_Sign(handle, key_handle, sign_algorithm, data);

		if ((signature == null) || (signature.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}

		return signature;
	}


	public final boolean verifySign(long key_handle, int sign_algorithm, byte[] data, byte[] signature) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (key_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		return UST_CRYPT_VerifySign(handle, key_handle, sign_algorithm, data, signature);
	}


	public final byte[] encrypt(long key_handle, byte[] plain_data) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (key_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if (plain_data == null) {
			throw new NullPointerException(decryptString(20412, 22301));
		}
		byte[] out_data = UST_CRYPT_Encrypt(handle, key_handle, plain_data);
		if ((out_data == null) || (out_data.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}
		return out_data;
	}


	public final byte[] decrypt(long key_handle, byte[] enc_data) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (key_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if (enc_data == null) {
			throw new NullPointerException(decryptString(20193, 5896));
		}
		byte[] out_data = UST_CRYPT_Decrypt(handle, key_handle, enc_data);
		if ((out_data == null) || (out_data.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}
		return out_data;
	}


	public final byte[] getKey(long key_handle, int ust_key_info_type) throws CryptoException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (key_handle == 0) {
			throw new CryptoException(decryptString(20374, -23187));
		}
		if ((ust_key_info_type != 81) && (ust_key_info_type != 82) && (ust_key_info_type != 83) && (ust_key_info_type != 84)) {
			throw new ParseException(decryptString(20105, -2788));
		}
		return UST_CRYPT_GetKey(handle, key_handle, ust_key_info_type);
	}


	public final byte[] generateHash(byte[] plain_data, int hash_algorithm) throws ClientException, ValidationException, AuthException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if ((hash_algorithm != 220) && (hash_algorithm != 221) && (hash_algorithm != 222) && (hash_algorithm != 223) &&
				(hash_algorithm != 210) && (hash_algorithm != 230)) {
			throw new AuthException(String.valueOf(hash_algorithm));
		}
		if (plain_data == null) {
			throw new NullPointerException(decryptString(20122, -10404));
		}
		byte[] hash = UST_CRYPT_GenerateHASH(handle, hash_algorithm, plain_data);

		if ((hash == null) || (hash.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}

		return hash;
	}


	public final byte[] genSignatureValueWithDigest(byte[] prikey, byte[] cert, byte[] hash_value, int hash_algorithm, byte[] password) throws ClientException, ValidationException, AuthException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if ((hash_algorithm != 220) && (hash_algorithm != 221) && (hash_algorithm != 222) && (hash_algorithm != 223) &&
				(hash_algorithm != 210) && (hash_algorithm != 230)) {
			throw new AuthException(String.valueOf(hash_algorithm));
		}
		if (prikey == null) {
			throw new NullPointerException(decryptString(20402, -2283));
		}
		if (cert == null) {
			throw new NullPointerException(decryptString(20356, -20803));
		}
		if (hash_value == null) {
			throw new NullPointerException(decryptString(20027, -2976));
		}
		if (password == null) {
			throw new NullPointerException(decryptString(20362, -8972));
		}
		byte[] signature = UST_CRYPT_GenSignatureValueWithDigest(handle, prikey, cert, hash_value, hash_algorithm, password);

		if ((signature == null) || (signature.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}

		return signature;
	}


	public final byte[] generateRandom() throws ClientException, ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}

		byte[] data = UST_CRYPT_GenerateRandom(handle, 20);

		if ((data == null) || (data.length == 0)) {
			throw new ClientException(m_ErrorCode, getLastError());
		}

		return data;
	}


	public final byte[] makePfxEncPkcs8(byte[] prikey, byte[] password, byte[] password_salt, byte[] oid, byte[] iv) {
		try {
			if (handle == 0) {
				throw new ValidationException();
			}
			if (prikey == null) {
				throw new NullPointerException(decryptString(19989, 9808));
			}
			if (password == null) {
				throw new NullPointerException(decryptString(20369, -14764));
			}
			if (password_salt == null) {
				throw new NullPointerException(decryptString(20461, 29933));
			}
			byte[] data = UST_PKCS12_MakePFX_ENCPKCS8(handle, 440, prikey, password, password_salt, oid, iv);

			if ((data == null) || (data.length == 0)) {
				throw new QuotaException(m_ErrorCode, getLastError());
			}

			return data;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final long issueCertificateNoConf(String uid, String reference_number, String authentication_code, byte[] cert_req) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (uid == null) {
			throw new NullPointerException(decryptString(20366, -8785));
		}
		if (cert_req == null) {
			throw new NullPointerException(decryptString(20010, 31006));
		}
		return UST_CMP_IssueCertificate_NoConf(handle, uid, 4502, reference_number, authentication_code, 0, 440, cert_req);
	}

	public final boolean issueCertificateSendConf(long cmp_handle) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cmp_handle == 0) {
			throw new NullPointerException(decryptString(19997, -18544));
		}
		return UST_CMP_IssueCertificate_SendConf(handle, cmp_handle);
	}

	public final boolean revokeCertificate(String certSerial, int revokeReason, byte[] caCert, byte[] issuanceCert, byte[] prikey, byte[] passwd) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (certSerial == null) {
			throw new NullPointerException(decryptString(20366, -8785));
		}
		if (revokeReason == 0) {
			throw new NullPointerException(decryptString(20146, -2972));
		}
		if (caCert == null) {
			throw new NullPointerException(decryptString(20010, 31006));
		}
		if (issuanceCert == null) {
			throw new NullPointerException(decryptString(20369, -14764));
		}
		if (prikey == null) {
			throw new NullPointerException(decryptString(20022, -28407));
		}
		return UST_CMP_RevokeCertificate(handle, certSerial, revokeReason, caCert, issuanceCert, prikey, passwd, 1302);
	}
	
	public final long updateCertificateNoConf(String certSerial, int revokeReason, byte[] caCert, byte[] cert, byte[] certReq) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (certSerial == null) {
			throw new NullPointerException(decryptString(20366, -8785));
		}
		if (revokeReason == 0) {
			throw new NullPointerException(decryptString(20146, -2972));
		}
		if (caCert == null) {
			throw new NullPointerException(decryptString(20010, 31006));
		}
		if (cert == null) {
			throw new NullPointerException(decryptString(20099, -31361));
		}
		if (certReq == null) {
			throw new NullPointerException(decryptString(20130, -31331));
		}
		return UST_CMP_UpdateCertificate_NoConf(handle, certSerial, revokeReason, 0, caCert, cert, certReq);
	}
	
	public final boolean updateCertificateSendConf(long cmp_handle) throws ValidationException {
		if (handle == 0) {
			throw new ValidationException();
		}
		if (cmp_handle == 0) {
			throw new NullPointerException(decryptString(20026, -28099));
		}
		return UST_CMP_UpdateCertificate_SendConf(handle, cmp_handle);
	}


	public final byte[] getSignCert() {
		try {
			System.out.println(decryptString(20102, 14254) + m_RetCertFlag);
			if ((m_RetCertFlag & 0x1) != 1) {
				throw new CryptoException(decryptString(20390, 22269));
			}
			
			return m_byteSignCert;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final byte[] getSignEncPrikey() {
		try {
			if ((m_RetCertFlag & 0x2) != 2) {
				throw new CryptoException(decryptString(20030, 16809));
			}
			
			return m_byteSignEncPrikey;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final byte[] getKmCert() {
		if ((m_RetCertFlag & 0x4) == 4) {
			return m_byteKMCert;
		}
		
		return null;
	}


	public final byte[] getKmEncPrikey() {
		if ((m_RetCertFlag & 0x8) == 8) {
			return m_byteKMEncPrikey;
		}
	
		return null;
	}

	public final String base64Encode(byte[] data) {
		if (data == null) {
			throw new NullPointerException(decryptString(20168, 27434));
		}
		return UST_UTIL_Base64Encode(data);
	}

	public final byte[] base64Decode(String data) {
		if (data == null) {
			throw new NullPointerException(decryptString(19992, -25337));
		}
		return UST_UTIL_Base64Decode(data);
	}

	public final String binToHexString(byte[] data) {
		if (data == null) {
			throw new NullPointerException(decryptString(20119, -7040));
		}
		return UST_UTIL_BinToHexString(data);
	}

	public final byte[] hexStringToBin(String data) {
		if (data == null) {
			throw new NullPointerException(decryptString(19970, -24811));
		}
		return UST_UTIL_HexStringToBin(data);
	}


	public final byte[] getDataFromLdap(int hPort, String ldapAddr, String certSerial) {
		try {
			if (ldapAddr == null) {
				throw new NullPointerException(decryptString(20381, 24655));
			}
			if (hPort == 0) {
				throw new TimeoutException(decryptString(20049, -28143));
			}
			if (certSerial == null) {
				throw new NullPointerException(decryptString(20045, -900));
			}
			return UST_UTIL_GetDataFromLDAP(ldapAddr, hPort, 93, certSerial);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}


	public final void reset() {
		if (handle != 0) {
			UST_API_FinishAPI(handle);
			handle = 0;
		}
		handle = 0;
		m_ErrorCode = 0;
		m_ErrorMsg = "";
		m_RetCertFlag = 0;
		m_byteSignCert = null;
		m_byteSignEncPrikey = null;
		m_byteKMCert = null;
		m_byteKMEncPrikey = null;
		m_RetCmpFlag = 0;
	}


	private native long UST_API_InitAPI(String configPath);


	public native boolean UST_API_FinishAPI(long apiHandle);


	private native byte[] UST_API_GetLastError(long apiHandle);


	private native byte[] UST_API_GetLastDebugError(long apiHandle);


	private native byte[] UST_CERT_DecryptPrikey(long apiHandle, byte[] encPrikey, byte[] password);

	private native byte[] UST_CERT_GetVIDRandomWithPrikey(long apiHandle, byte[] encPrikey, byte[] password);

	private native boolean UST_CERT_VerifyVID(long apiHandle, byte[] cipherVid, byte[] prikeyVidRand, String realName);

	private native boolean UST_CERT_VerifyCertificate(long apiHandle, int verifyType, byte[] trustChain);


	private native long UST_CERT_Init(long apiHandle, byte[] cert);


	private native boolean UST_CERT_Finalize(long apiHandle, long certHandle);


	private native byte[] UST_CERT_ChangePrikeyPassword(long apiHandle, byte[] encPrikey, byte[] oldPassword, byte[] newPassword);


	private native String UST_CERT_GetSerial(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetSubjectDN(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetIssuerDN(long apiHandle, long certHandle);


	private native String UST_CERT_GetPublicKeyAlgorithm(long apiHandle, long certHandle);


	private native int UST_CERT_GetPublicKeyAlgorithmType(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetPublicKey(long apiHandle, long certHandle);


	private native String UST_CERT_GetPublicKeyInfo(long apiHandle, long certHandle);


	private native String UST_CERT_GetSignatureAlgorithm(long apiHandle, long certHandle);


	private native int UST_CERT_GetSignatureAlgorithmType(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetCertPolicy(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetCertCPS(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetCertUserNotice(long apiHandle, long certHandle);


	private native String UST_CERT_GetVersion(long apiHandle, long certHandle);


	private native String UST_CERT_GetCertValidityNotBefore(long apiHandle, long certHandle);


	private native String UST_CERT_GetCertValidityNotAfter(long apiHandle, long certHandle);


	private native String UST_CERT_GetCRLDP(long apiHandle, long certHandle);


	private native String UST_CERT_GetOCSPAddr(long apiHandle, long certHandle);


	private native String UST_CERT_GetAuthorityKeyIdentifier(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetAuthorityKeyIdentifierInfo(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetAuthorityInformationAccess(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetSubjectAltName(long apiHandle, long certHandle);


	private native byte[] UST_CERT_GetSubjectKeyIdentifier(long apiHandle, long certHandle);


	private native String UST_CERT_GetKeyUsage(long apiHandle, long certHandle);


	private native boolean UST_CERT_SetCACert(long apiHandle, byte[] cert);


	private native boolean UST_CERT_SetTrustRootCACert(long apiHandle, byte[] cert);


	private native boolean UST_CRYPT_DestroyKey(long apiHandle, long keyHandle);


	private native byte[] UST_CMS_SignedData2(long apiHandle, int option, int algorithm, int flags, byte[] encPrikey, byte[] cert, byte[] plainData, byte[] password);


	private native byte[] UST_CMS_SignedDataWithSign(long apiHandle, int option, int algorithm, byte[] cert, byte[] plainData, byte[] signedData);


	private native byte[] UST_CMS_VerifySignedData(long apiHandle, byte[] signedData);


	private native boolean UST_CMS_VerifySignedDataWithContent(long apiHandle, byte[] cert, byte[] signedData);


	private native byte[] UST_CRYPT_Sign(long apiHandle, long keyHandle, int signAlgorithm, byte[] data);


	private native boolean UST_CRYPT_VerifySign(long apiHandle, long keyHandle, int signAlgorithm, byte[] data, byte[] signature);


	private native byte[] UST_CRYPT_Encrypt(long apiHandle, long keyHandle, byte[] data);


	private native byte[] UST_CRYPT_Decrypt(long apiHandle, long keyHandle, byte[] data);


	private native byte[] UST_CRYPT_GetKey(long apiHandle, long keyHandle, int keyInfoType);


	private native byte[] UST_CRYPT_GenerateHASH(long apiHandle, int hashAlgorithm, byte[] data);


	private native byte[] UST_CRYPT_GenSignatureValueWithDigest(long apiHandle, byte[] prikey, byte[] cert, byte[] hashValue, int hashAlgorithm, byte[] password);


	private native byte[] UST_CRYPT_GenerateRandom(long apiHandle, int length);


	private native long UST_CRYPT_GenerateKeyPair(long apiHandle, int keyType);


	private native long UST_CRYPT_SetAsymmetricKey(long apiHandle, int keyType, byte[] prikey, byte[] password);


	private native long UST_CRYPT_SetSymmetricKey(long apiHandle, int keyType, int keyLength, byte[] key, byte[] iv);


	private native byte[] UST_PKCS12_MakePFX_ENCPKCS8(long apiHandle, int algorithm, byte[] prikey, byte[] password, byte[] passwordSalt, byte[] oid, byte[] iv);


	private native long UST_CMP_IssueCertificate_NoConf(long apiHandle, String uid, int requestType, String referenceNumber, String authenticationCode, int flags, int algorithm, byte[] certReq);


	private native boolean UST_CMP_IssueCertificate_SendConf(long apiHandle, long cmpHandle);


	private native boolean UST_CMP_RevokeCertificate(long apiHandle, String certSerial, int revokeReason, byte[] caCert, byte[] issuanceCert, byte[] prikey, byte[] password, int requestType);

	private native long UST_CMP_UpdateCertificate_NoConf(long apiHandle, String certSerial, int reason, int flags, byte[] caCert, byte[] cert, byte[] certReq);


	private native boolean UST_CMP_UpdateCertificate_SendConf(long apiHandle, long cmpHandle);


	private native String UST_UTIL_Base64Encode(byte[] data);


	private native byte[] UST_UTIL_Base64Decode(String data);


	private native String UST_UTIL_BinToHexString(byte[] data);


	private native byte[] UST_UTIL_HexStringToBin(String data);


	private native byte[] UST_UTIL_GetDataFromLDAP(String ldapAddr, int port, int scope, String certSerial);

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
