package com.seltavel.cloud.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * Global Utility class
 */

public class Util {	
	public static final SecureRandom random = new SecureRandom();
	
	/**
	 * 파일 내용 읽는 함수 <br>
	 * 
	 * @param path 파일경로
	 * @return 내용
	 * @throws IOException
	 */
	public static byte[] readFile(String path) throws IOException {
		if (path == null || path.length() == 0) {
			throw new IOException("invalid path");
		}
		File f = new File(path);
		if (!f.exists()) {
			throw new IOException("no exist keyfile");
		}
		int len = (int)f.length();
		if (len == 0) { // size가 0인 경우
			return null;
		}
		byte[] buffer = new byte[len];
		FileInputStream fis = new FileInputStream(path);
		fis.read(buffer);
		fis.close();
		return buffer;
	}
	
	/**
	 * 파일 내용 저장 함수 <br>
	 * 
	 * @param path 파일경로
	 * @param toSave 내용
	 * @param offset 시작 위치
	 * @param len 길이
	 * @throws IOException
	 */
	public static void saveFile(String path, byte[] toSave, int offset, int len) throws IOException {
		FileOutputStream fos = new FileOutputStream(path, true); // append mode
		fos.write(toSave, offset, len);
		fos.close();
	}
	
	/**
	 * 파일 내용 저장 함수 <br>
	 * 
	 * @param path 파일경로
	 * @param toSave 내용
	 * @throws IOException
	 */
	public static void saveFile(String path, byte[] toSave) throws IOException {
		FileOutputStream fos = new FileOutputStream(path, true); // append mode
		fos.write(toSave);
		fos.close();
	}
	
	/**
	 * 파일 내용 저장 함수 <br>
	 * 
	 * @param path 파일경로
	 * @param toSave 내용
	 * @param appendmode 이어쓰기 여부
	 * @throws IOException
	 */
	public static void saveFileAppend(String path, byte[] toSave, boolean appendmode) throws IOException {
		FileOutputStream fos = new FileOutputStream(path, appendmode);
		fos.write(toSave);
		fos.close();
	}
	
	/**
	 * digit 을 radix 진법의 문자로 변환해주는 함수
	 * @param digit
	 * @param radix
	 * @return character
	 */
	public static char forDigit(int digit, int radix) {
		if ((digit >= radix) || (digit < 0)) {
			return '\0';
		}
		if ((radix < 2) || (radix > 36)) {
			return '\0';
		}
		if (digit < 10) {
			return (char)('0' + digit);
		}
		return (char)('a' - 10 + digit);
	}
	
	/**
	 * Byte array 일치 비교
	 * @param first
	 * @param second
	 * @return boolean
	 */
	public static boolean bytesCmp(byte[] first, byte[] second) {
		int len = first.length;
		if (len != second.length)
			return false;
		for (int idx = 0; idx < len; idx++) {
			if (first[idx] == second[idx]);
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Byte array 값을 Xoring 보호 시키는 함수
	 * @param in
	 * @return byte[]
	 */
	public static byte[] codec(byte[] in) {
		// 16 byte XOR key (placeholder)
		final byte[] obf = {
			0x00,0x00,0x00,
			0x00,0x00,0x00,
			0x00,0x00,0x00,
			0x00,0x00,0x00,
			0x00,0x00,0x00,
			0x00};
		byte out[] = new byte[in.length];
		for (int idx = 0, j =0 ; idx < in.length; idx++,j++) {
			if (j >= obf.length) j = 0;
			out[idx] = (byte)(in[idx] ^ obf[j]);
		}
		return out;
	}
	
	/**
	 * Byte array byte 초기화 함수
	 * @param buf
	 */
	public static void removeBytes(byte[] buf) {
		if (buf == null) return;
		
		random.nextBytes(buf);
		
		for (int idx = 0; idx <buf.length; idx++) {
			buf[idx] = 0x00;
		}
	}
	
	/**
	 * Byte array Seed 암호화 함수 <br>
	 * 남는 byte에 byte padding count를 추가 시키는 방식 (항상 1~16 byte padding) <br>
	 * @param dataToEnc
	 * @param seed
	 * @param iv
	 * @return byte[]
	 */
	public static byte[] encryptSeed(byte[] dataToEnc, byte[] seed, byte[] iv) {
		byte[] arrayToEnc = null;
		int padding = 16 - dataToEnc.length % 16; // block size = 16
		byte[] tmpBuffer = new byte[dataToEnc.length + padding];
		System.arraycopy(dataToEnc, 0, tmpBuffer, 0, dataToEnc.length);
		for (int i = 0; i < padding; i++) {
			// 남는 byte까지 모두 채우는 방식
			tmpBuffer[dataToEnc.length + i] = (byte)padding;
		}
		arrayToEnc = tmpBuffer;

		
		byte[] encData = null;

		try {
			encData = new Seed().CBCEncrypt(arrayToEnc, seed, iv);
		} catch (CryptoException e) {
			e.printStackTrace();
		}
		return encData;
	}
	
	/**
	 * Byte array Seed 암호화 함수 (No Padding)
	 * @param dataToEnc
	 * @param seed
	 * @param iv
	 * @return byte[]
	 */
	public static byte[] encryptSeedNoPadding(byte[] dataToEnc, byte[] seed, byte[] iv) {
		byte[] arrayToEnc = null;
		
		byte[] encData = null;
		
		if (dataToEnc.length % 16 == 0) { // block size = 16		
			arrayToEnc = dataToEnc;
		} else {
			System.out.println("invalid block size!!!!");
			return null;
		}	

		try {
			encData = new Seed().CBCEncrypt(arrayToEnc, seed, iv);
		} catch (CryptoException e) {
			e.printStackTrace();
		}

		return encData;
	}	

	/**
	 * Byte array Seed 복호화 함수 <br>
	 * 암호화시 남는 byte에 byte padding count를 추가 시키는 방식 <br>
	 * @param dataToDec
	 * @param seed
	 * @param iv
	 * @return byte[]
	 */
	public static byte[] decryptSeed(byte[] dataToDec, byte[] seed, byte[] iv) {
		byte[] decData = null;

		try {
			byte[] tmpData = new Seed().CBCDecrypt(dataToDec, seed, iv);
			if (!isValidPadding(tmpData)) { // padding error
				System.out.println("invalid padding");
				return null;
			}
			int padding = tmpData[tmpData.length - 1] & 0xFF;

			decData = new byte[tmpData.length - padding];
			System.arraycopy(tmpData, 0, decData, 0, tmpData.length - padding);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decData;
	}
	
	/**
	 * 복호화된 데이터의 padding (1~16 byte, 모두 padding count 값) 검사
	 * @param data
	 * @return boolean
	 */
	private static boolean isValidPadding(byte[] data) {
		if (data == null || data.length == 0 || data.length % 16 != 0) {
			return false;
		}
		int padding = data[data.length - 1] & 0xFF;
		int diff = 0;
		if (padding < 1 || padding > 16) {
			diff = 1;
			padding = 16;
		}
		for (int i = 0; i < padding; i++) {
			diff |= (data[data.length - 1 - i] & 0xFF) ^ (data[data.length - 1] & 0xFF);
		}
		return diff == 0;
	}
	
	/**
	 * Byte array Seed 복호화 함수 (No padding) <br>
	 * @param dataToDec
	 * @param seed
	 * @param iv
	 * @return byte[]
	 */
	public static byte[] decryptSeedNoPadding(byte[] dataToDec, byte[] seed, byte[] iv) {
		byte[] decData = null;

		try {
			decData = new Seed().CBCDecrypt(dataToDec, seed, iv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decData;
	}	
		
	/**
	 * "YYMMDD" 형식의 ASCII buffer를 일 수로 변환
	 * @param buffer
	 * @return
	 */
	public static int getTimeNum(byte[] buffer) {
		int year = 0;
		int md = 0; // month * date
		
		year = (buffer[0] - '0')*10;
		year += buffer[1] - '0';
		int month = (buffer[2] - '0')*10;
		month += buffer[3];
		int date = (buffer[4] - '0')*10;
		date += buffer[5] - '0';
		
		int day = 0;
		
		// 월 시작 전까지의 누적 일 수
		int[] boolArr = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334} ;
		md += boolArr[month - 1 - '0'] + date;
		month = month - '0'; // month에 남아있는 ASCII 값 '0'을 빼서 원래 월로 복구

		day = year * 365 + md;
		day += (month > 2 && year % 4 == 0) ? (year / 4 + 1) : ((year + 3) / 4);
		return day;	
	}
	
	
	/**
	 * buffer time diff return
	 * @param timePrev
	 * @param timeCurr
	 * @return
	 */
	public static int diffTime(byte[] timePrev, byte[] timeCurr) {
		int timePrev_ = getTimeNum(timePrev);
		int timeCurr_ = getTimeNum(timeCurr);
		return timeCurr_ - timePrev_;
	}
	
	public static boolean isISOControl(char c) {
		return (c <= 0x9f && (c >= 0x7f || c <= 0x1f));
	}
	
	/**
	 * 날짜/시간을 "yyyy-MM-dd HH:mm:ss" format으로 변환하는 함수
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param min
	 * @param sec
	 * @return
	 */
	public static String TranslateDate(int year, int month, int date, int hour, int min, int sec) {
		String buf = new String();
		buf += String.format("%04d", year) + "-" + String.format("%02d", month) + "-"
				+ String.format("%02d", date) + " " + String.format("%02d", hour) + ":"
				+ String.format("%02d", min) + ":" + String.format("%02d", sec);
		return buf;
	}
	
	// int to 4 byte -> byte
	public static byte[] intToByte(int len) {
		byte[] retByte = new byte[4];
		retByte[0] = (byte)((len >>> 24) & 0xFF);
		retByte[1] = (byte)((len >>> 16) & 0xFF);
		retByte[2] = (byte)((len >>> 8) & 0xFF);
		retByte[3] = (byte)(len & 0xFF);
		return retByte;
	}
}
