/*
 * Helpers for certificate display and storage: they map policy OIDs, error codes and keyUsage
 * names to Korean labels, pick values out of DN strings, grade a validity period as valid, near
 * expiry or expired, check a password's length and move bytes between files and arrays. The lookup
 * tables are static maps filled once in the static block. getExpiredType reuses the static date
 * format and the three static calendars on every call instead of creating new ones. Each method
 * stands alone, so no call order is needed.
 */
package com.ixnelia.android.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * 인증서 유틸
 *
 */
public class CertUtilV {

	/**
	 * Results of getExpiredType; EXPIRED_NOT is also what it returns when either date fails to
	 * parse.
	 */
	public static final int EXPIRED_NOT = 1;
	public static final int EXPIRED_NEARLY = 2;
	public static final int EXPIRED_ALREADY = 3;

	/**
	 * Validity strings passed to getExpiredType must match this pattern, whose first 10 characters
	 * are the yyyy-MM-dd part that getDate cuts out.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
	private final static Calendar notBeforeCalendar = Calendar.getInstance();
	private final static Calendar notAfterCalendar = Calendar.getInstance();
	private final static Calendar nowCalendar = Calendar.getInstance();

	/**
	 * The static block replaces both maps with new instances before filling them, so the maps
	 * created on these lines are discarded.
	 */
	private static HashMap<String, String> policyNames = new HashMap<String, String>();
	private static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

	static {
		//인증서 정책의 OID명과 OID변환
		policyNames = new HashMap<String, String>();
		policyNames.put("1.2.410.200004.2.1", "공인");
		policyNames.put("1.2.410.200004.5.4.1.1", "범용(개인)");
		policyNames.put("1.2.410.200004.5.4.1.2", "범용(법인)");
		policyNames.put("1.2.410.200004.5.4.1.3", "범용(서버)");
		policyNames.put("1.2.410.200004.5.4.1.4", "특수목적용(개인)");
		policyNames.put("1.2.410.200004.5.4.1.5", "특수목적용(법인)");
		policyNames.put("1.2.410.200004.5.4.1.101", "은행개인");
		policyNames.put("1.2.410.200004.5.4.1.102", "증권거래용");
		policyNames.put("1.2.410.200004.5.4.1.103", "신용카드용");
		policyNames.put("1.2.410.200004.5.4.1.104", "전자민원용");
		policyNames.put("1.2.410.200004.5.4.1.74", "국세청용(개인)");
		policyNames.put("1.2.410.200004.5.4.2.52", "국세청용");
		
		//error 메시지
		errorMessages = new HashMap<Integer, String>();
		errorMessages.put(Integer.valueOf(3601), "CA 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3601)");
		errorMessages.put(Integer.valueOf(3603), "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3603)");
		errorMessages.put(Integer.valueOf(3602), "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3602)");

		errorMessages.put(Integer.valueOf(3005), "인증서가 만료 되었습니다(3005)");
		
		errorMessages.put(Integer.valueOf(3900), "인증서가 폐지되었습니다.(3900, unspecified)");
		errorMessages.put(Integer.valueOf(3901), "인증서가 폐지되었습니다.(3901, keyCompromise)");
		errorMessages.put(Integer.valueOf(3902), "인증서가 폐지되었습니다.(3902, cACompromise)");
		errorMessages.put(Integer.valueOf(3903), "인증서가 폐지되었습니다.(3903, affiliationChanged)");
		errorMessages.put(Integer.valueOf(3904), "인증서가 폐지되었습니다.(3904, superseded)");
		errorMessages.put(Integer.valueOf(3905), "인증서가 폐지되었습니다.(3905, cessationOfOperation)");
		errorMessages.put(Integer.valueOf(3906), "인증서가 폐지되었습니다.(3906, cetificateHold)");
		errorMessages.put(Integer.valueOf(3907), "인증서가 폐지되었습니다.(3907, removeFromCRL)");
		errorMessages.put(Integer.valueOf(3908), "인증서가 폐지되었습니다.(3908, privilegeWithdrawn)");
		errorMessages.put(Integer.valueOf(3909), "인증서가 폐지되었습니다.(3909, aACompromise)");

		errorMessages.put(Integer.valueOf(3702), "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3702)");
		errorMessages.put(Integer.valueOf(3704), "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3704)");
		errorMessages.put(Integer.valueOf(3705), "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3705)");
		errorMessages.put(Integer.valueOf(3707), "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3707)");
		errorMessages.put(Integer.valueOf(3708), "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3708)");
		
		errorMessages.put(Integer.valueOf(3714), "웹서버 접속에 실패했습니다. (3714)");

		errorMessages.put(Integer.valueOf(3101), "인증서 개인키의 비밀번호가 다릅니다. (3101)");
		errorMessages.put(Integer.valueOf(3062), "CA 인증서 획득에 실패하였습니다. (3062)");
		errorMessages.put(Integer.valueOf(3063), "신뢰된 ROOT CA 인증서 검증에 실패하였습니다. (3063)");
		
	}
	
	/**
	 * 비밀번호 최소 길이(4자리) 검사
	 */
	private static boolean hasMinimumLength(String input) 
	{
		// Counts chars, not bytes; a null input throws NullPointerException.
		if(input.length() < 4) return false;
		return true;
	}

	/**
	 * 인증서 정책의 OID명과 OID변환
	 */
	public static String getCertPolicyString(String src) {
		String ret = policyNames.get(src);
		// Unmapped OIDs fall back to a generic special-purpose label, so the result is never null.
		if (ret == null || "".equals(ret))
			ret = "특수목적용";
		return ret;
	}

	/**
	 * 날짜
	 */
	public static String getDate(String src) {
		// Throws StringIndexOutOfBoundsException for strings shorter than 10 characters.
		return src.substring(0, 10);// yyyy-MM-dd
	}

	/**
	 * error msg 변환
	 */
	public static String getErrorMsg(int errorCode) {
		String ret = errorMessages.get(Integer.valueOf(errorCode));
		// Unknown codes get a generic verification-failed message with the code appended, so the
		// result is never null.
		if (ret == null || "".equals(ret))
			ret = "인증서 검증에 실패하였습니다.  (" + errorCode + ")";
		return ret;
	}

	/**
	 * 만료정보 
	 */
	public static int getExpiredType(String certValidityNotBefore, String certValidityNotAfter) {

		int type = EXPIRED_NOT;

		// A ParseException on either date skips every check below and leaves the result
		// EXPIRED_NOT.
		try {
			notBeforeCalendar.setTimeInMillis(dateFormat.parse(certValidityNotBefore).getTime());
			notAfterCalendar.setTimeInMillis(dateFormat.parse(certValidityNotAfter).getTime());
			nowCalendar.setTimeInMillis(System.currentTimeMillis());

			// Being outside the period on either side, including before it starts, counts as
			// EXPIRED_ALREADY.
			if (nowCalendar.before(notBeforeCalendar) || nowCalendar.after(notAfterCalendar)) {
				type = EXPIRED_ALREADY;
			} else {
				// notBeforeCalendar is reused as the start of a 30-day warning window ending at
				// notAfter; for example, with notAfter 10 days away the window began 20 days ago,
				// so now falls inside it and the result is EXPIRED_NEARLY.
				notBeforeCalendar.setTimeInMillis(dateFormat.parse(certValidityNotAfter).getTime());
				notBeforeCalendar.add(Calendar.DAY_OF_MONTH, -30);

				if (nowCalendar.after(notBeforeCalendar) && nowCalendar.before(notAfterCalendar)) {
					type = EXPIRED_NEARLY;
				}
			}

		} catch (ParseException e) {

		}

		return type;
	}

	/**
	 * 인증서 keyUsage 표시명 설정 
	 */
	public static String getKeyUsageString(String src) {
		// Other usage names pass through unchanged, and each replace changes every occurrence.
		return src.replace("digitalSignature", "전자서명").replace("nonRepudiation", "부인봉쇄")
				.replace("keyEncipherment", "키암호화");

	}

	/**
	 * DN에서 key에 해당하는 값 반환 (없으면 "")
	 */
	public static String parseDN(String dn, String key) {
		// Appending '=' keeps the match to a key followed by its value; the first comma-separated
		// part that contains it anywhere wins, and nothing is trimmed, so for "cn=a, ou=b" and key
		// "ou" the result is "b".
		key = key + "=";
		for (String str : dn.split(",")) {
			if (str == null || "".equals(str))
				continue;
			int index = str.indexOf(key);
			if (index >= 0)
				return str.substring(index + key.length());// key 이후 값 반환
		}
		return "";
	}

	/**
	 * File to byte[]
	 */
	public static byte[] readFileToByteArray(File file) throws IOException {
		// The buffer size is the file length cast to int, and reads repeat until it is full or the file ends.
		byte[] buffer = new byte[(int) file.length()];
		FileInputStream inputStream = new FileInputStream(file);
		try {
			int off = 0;
			while (off < buffer.length) {
				int n = inputStream.read(buffer, off, buffer.length - off);
				// If the file ends before the buffer fills, the remaining bytes stay zero.
				if (n < 0) break;
				off += n;
			}
		} finally {
			// Closed in finally, so the stream is released even when a read throws.
			inputStream.close();
		}
		return buffer;
	}
	
	/**
	 * 사용할 수 없는 비밀번호 여부 검사
	 */
	public static String verifyPass(String pass) 
	{
		// Returns the message to show, or null when the password is accepted.
		if (!hasMinimumLength(pass))  return "비밀번호는 최소 4자리 이상 입력하십시오";
		return null;
	}

	/**
	 *  byte[] to File 
	 */
	public static void writeFile(File file, byte[] bytes) throws IOException {
		// Creates or truncates the file, and closes the stream even when the write fails.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
			out.flush();
		} finally {
			out.close();
		}
	}
}
