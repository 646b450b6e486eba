/*
 * Static helpers for a certificate screen: they turn policy OIDs and error codes into Korean
 * display text, classify a certificate's validity window, cut fields out of DN strings, read and
 * write whole files, and check a new password. Both lookup maps are filled once in the static
 * initializer and are only read afterwards. Date work goes through one shared SimpleDateFormat and
 * three shared Calendar objects, which compareWithCurrent and getExpiredType overwrite on every
 * call, so the calendars carry no meaning from one call to the next. verifyPass runs the private
 * password checks in a fixed order and returns the first failure message, or null when all of them
 * pass.
 */
package com.fendetra.android.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * <b>CertUtil.java</b>
 * <pre>
 * 기타 필요한 유틸리티성 메소드제공
 * </pre>
 */
public class CertUtil {

    /**
     * Parses and formats every date string in this class; getExpiredType expects its inputs in
     * exactly this pattern, and formatting uses the device's default time zone.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
    /**
     * Scratch calendars shared by compareWithCurrent and getExpiredType; each call resets the ones
     * it uses before reading them, so no value survives between calls.
     */
    private final static Calendar startCalendar = Calendar.getInstance();
    private final static Calendar endCalendar = Calendar.getInstance();
    private final static Calendar nowCalendar = Calendar.getInstance();

    /*
     * 인증서 만료 상태 코드
     */
    public static final int EXPIRED_NOT     = 1;
    public static final int EXPIRED_NEARLY  = 2;
    public static final int EXPIRED_ALREADY = 3;

    /**
     * Order matters: hasNoSequentialChars treats four characters at consecutive positions in this
     * string as a run, so "!@#$" is rejected like "1234". The string also contains a space, so a
     * space counts as a special character.
     */
    public static final String SPECIAL_CHARS = "!@#$%^&*()`~ []{}/?<>-_=+,.:;";
    /**
     * Maps a policy OID to its display name; lookups need the exact dotted string, so an OID that
     * is longer or shorter than a key gets the default name from getCertPolicyString.
     */
    private static HashMap<String,String> policyNames = new HashMap<String,String>();
    /**
     * Maps an error code to its message; each stored message already ends with its code, and
     * getErrorMsg builds the text for unlisted codes on the fly.
     */
    private static HashMap<Integer,String> errorMessages = new HashMap<Integer,String>();
    
    static {
    	// Filled once when the class loads; nothing else in the class writes to either map.
    	policyNames = new HashMap<String,String>();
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
    	policyNames.put("1.2.410.200012.1.1.1", "전자거래서명용(개인)");
    	policyNames.put("1.2.410.200012.1.1.2", "전자거래암호용(개인)");
    	policyNames.put("1.2.410.200012.1.1.3", "전자거래서명용(법인)");
    	policyNames.put("1.2.410.200012.1.1.4", "전자거래암호용(법인)");
    	policyNames.put("1.2.410.200012.1.1.5", "전자거래서명용(서버)");
    	policyNames.put("1.2.410.200012.1.1.6", "전자거래암호용(서버)");
    	policyNames.put("1.2.410.200012.1.1.7", "전자무역서명용(개인)");
    	policyNames.put("1.2.410.200012.1.1.8", "전자무역암호용(개인)");
    	policyNames.put("1.2.410.200012.1.1.9", "전자무역서명용(법인)");
    	policyNames.put("1.2.410.200012.1.1.10", "전자무역암호용(법인)");
    	policyNames.put("1.2.410.200012.1.1.11", "전자무역서명용(서버)");
    	policyNames.put("1.2.410.200012.1.1.12", "전자무역암호용(서버)");
    	policyNames.put("1.2.410.200012.1.1.101", "은행/보험용");
    	policyNames.put("1.2.410.200012.1.1.103", "증권/보험용");
    	policyNames.put("1.2.410.200012.1.1.105", "신용카드용");
    	policyNames.put("1.2.410.200005.1.1.1", "범용(개인)");
    	policyNames.put("1.2.410.200005.1.1.2", "은행/신용카드/보험용(법인/단체)");
    	policyNames.put("1.2.410.200005.1.1.3", "서버용(법인/단체)");
    	policyNames.put("1.2.410.200005.1.1.4", "은행/신용카드/보험용(개인)");
    	policyNames.put("1.2.410.200005.1.1.5", "범용(법인/단체)");
    	policyNames.put("1.2.410.200005.1.1.6", "용도제한용");
    	policyNames.put("1.2.410.200005.1.1.6.1", "기업뱅킹용");
    	policyNames.put("1.2.410.200005.1.1.6.2", "신용카드용");
    	policyNames.put("1.2.410.200005.1.1.6.3", "조달청 원클릭용(법인/단체)");
    	policyNames.put("1.2.410.200005.1.1.6.4", "퇴직연금");
    	policyNames.put("1.2.410.200005.1.1.6.5", "재정경제부 CTR용(법인/단체)");
    	policyNames.put("1.2.410.200004.5.1.1.1", "스페셜개인");
    	policyNames.put("1.2.410.200004.5.1.1.2", "스페셜개인서버");
    	policyNames.put("1.2.410.200004.5.1.1.3", "스페셜법인");
    	policyNames.put("1.2.410.200004.5.1.1.4", "스페셜서버");
    	policyNames.put("1.2.410.200004.5.1.1.5", "범용개인");
    	policyNames.put("1.2.410.200004.5.1.1.6", "범용개인서버");
    	policyNames.put("1.2.410.200004.5.1.1.7", "범용법인");
    	policyNames.put("1.2.410.200004.5.1.1.8", "범용서버");
    	policyNames.put("1.2.410.200004.5.1.1.9", "증권/보험용");
    	policyNames.put("1.2.410.200004.5.1.1.9.2", "신용카드용");
    	policyNames.put("1.2.410.200004.5.1.1.10", "골드개인서버");
    	policyNames.put("1.2.410.200004.5.1.1.11", "국세청용(개인)");
    	policyNames.put("1.2.410.200004.5.1.1.12", "국세청용(법인)");
    	policyNames.put("1.2.410.200004.5.2.1.1", "범용기업");
    	policyNames.put("1.2.410.200004.5.2.1.2", "범용개인");
    	policyNames.put("1.2.410.200004.5.2.1.3", "특별등급(전자입찰)");
    	policyNames.put("1.2.410.200004.5.2.1.4", "1등급인증서(서버)");
    	policyNames.put("1.2.410.200004.5.2.1.5", "특별등급법인");
    	policyNames.put("1.2.410.200004.5.2.1.5.140", "용도제한(NEIS)");
    	policyNames.put("1.2.410.200004.5.2.1.6", "용도제한(법인)");
    	policyNames.put("1.2.410.200004.5.2.1.7.1", "은행개인");
    	policyNames.put("1.2.410.200004.5.2.1.7.2", "증권/보험용");
    	policyNames.put("1.2.410.200004.5.2.1.7.3", "신용카드용");
    	policyNames.put("1.2.410.200004.5.2.1.5001", "국세청용(개인,법인)");

    	errorMessages = new HashMap<Integer,String>();
    	errorMessages.put(3601, "CA 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3601)");
        // 3602 and 3603 share the same text and differ only in the code shown.
        errorMessages.put(3603, "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3603)");
        errorMessages.put(3602, "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3602)");
        errorMessages.put(3005, "인증서가 만료 되었습니다(3005)");
        errorMessages.put(3900, "인증서가 폐지되었습니다.(3900, unspecified)");
        errorMessages.put(3901, "인증서가 폐지되었습니다.(3901, keyCompromise)");
        errorMessages.put(3902, "인증서가 폐지되었습니다.(3902, cACompromise)");
        errorMessages.put(3903, "인증서가 폐지되었습니다.(3903, affiliationChanged)");
        errorMessages.put(3904, "인증서가 폐지되었습니다.(3904, superseded)");
        errorMessages.put(3905, "인증서가 폐지되었습니다.(3905, cessationOfOperation)");
        errorMessages.put(3906, "인증서가 폐지되었습니다.(3906, cetificateHold)");
        errorMessages.put(3907, "인증서가 폐지되었습니다.(3907, removeFromCRL)");
        errorMessages.put(3908, "인증서가 폐지되었습니다.(3908, privilegeWithdrawn)");
        errorMessages.put(3909, "인증서가 폐지되었습니다.(3909, aACompromise)");
    	errorMessages.put(3702, "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3702)");
        errorMessages.put(3704, "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3704)");
        errorMessages.put(3705, "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3705)");
        errorMessages.put(3707, "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3707)");
    	errorMessages.put(3708, "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3708)");
        errorMessages.put(3714, "웹서버 접속에 실패했습니다. (3714)");
        errorMessages.put(3101, "인증서 개인키의 비밀번호가 다릅니다. (3101)");
    	errorMessages.put(3062, "CA 인증서 획득에 실패하였습니다. (3062)");
    	errorMessages.put(3063, "신뢰된 ROOT CA 인증서 검증에 실패하였습니다. (3063)");
    }

    /**
     * 연속된 문자(4자 이상, 오름차순 또는 내림차순)가 사용된 경우 사용 불가
     * 특수문자는 SPECIAL_CHARS 내 순서로도 연속 여부를 판단
     *
     * @param password 비밀번호
     * @return 비밀번호 사용가능 여부
     */
    private static boolean hasNoSequentialChars(String password) {
        boolean isSpecial;
        // Slides a four-character window over the password; passwords shorter than four never
        // enter the loop and pass. Each window is tested twice, once on char codes (catching abcd
        // or 4321) and once on positions in SPECIAL_CHARS (catching !@#$), and failing either test
        // rejects the password.
        for (int i = 3; i < password.length(); i++) {
             isSpecial = (isNotSequenceStep(password.charAt(i - 3), password.charAt(i - 2), password.charAt(i - 1), password.charAt(i))
                          && isNotSequenceStep(SPECIAL_CHARS.indexOf(String.valueOf(password.charAt(i - 3))), SPECIAL_CHARS.indexOf(String.valueOf(password.charAt(i - 2))), SPECIAL_CHARS.indexOf(String.valueOf(password.charAt(i - 1))), SPECIAL_CHARS.indexOf(String.valueOf(password.charAt(i)))));

             if (!isSpecial) {
                 return false;
             }
        }
        return true;
    }

    /**
     * 최대허용길이 체크
     * @param password
     * @return
     */
    private static boolean isValidLength(String password) {
        // Exactly 40 characters is still accepted; a null password throws NullPointerException
        // here, so callers must pass a string.
        if (password.length() > 40) {
            return false;
        }
        return true;
    }

    /**
     * 기준 시각에서 6개월이 지나지 않았는지 현재 시각과 비교
     * @param targetTime
     * @return
     */
    public static boolean compareWithCurrent(long targetTime) {
        // startCalendar becomes targetTime plus six months; adding months clamps the day to the
        // length of the target month, so a 31st can land on the 30th.
        Calendar calendar = CertUtil.startCalendar;
        calendar.setTimeInMillis(targetTime);
        calendar.add(Calendar.MONTH, 6);
        // The local variable now points at nowCalendar, while startCalendar still holds the
        // deadline for the comparison below.
        calendar = CertUtil.nowCalendar;
        calendar.setTimeInMillis(System.currentTimeMillis());
        // before is strict, so this is true only while less than six months have passed and false
        // at exactly the six-month instant.
        return calendar.before(CertUtil.startCalendar);
    }
    
    /**
     * 영문, 숫자, 특수문자 3가지 문자로 10자리 이상 입력 체크
     *
     * @param password
     * @return
     */
    private static boolean hasMixedCharTypes(String password) {
        int engCnt = 0, numCnt = 0, specialCnt = 0;
        char passCh;

        // Passwords over 40 characters also return false here; verifyPass checks the maximum
        // length first, so it gives the length message for them.
        if (password.length() > 40) {
            return false;
        }

        for (int i=0; i<password.length(); i++) {
            passCh = password.charAt(i);
            // The == 0 guards stop each counter at 1, so the sum at the end is the number of kinds
            // present (0 to 3), not a character count.
            if (engCnt == 0) {
                // Only ASCII letters and digits count; a Hangul or other non-ASCII character
                // belongs to none of the three kinds but still adds to the length.
                if ((passCh >= 0x41 && passCh <= 0x5A) ||  // 영문대문자
                    (passCh >= 0x61 && passCh <= 0x7A)) {  // 영문소문자
                    engCnt++;
                }
            }
            if (numCnt == 0) {
                if (passCh >= 0x30 && passCh <= 0x39)      // 숫자문자
                    numCnt++;
            }
            if (specialCnt == 0) {
                if (SPECIAL_CHARS.indexOf(String.valueOf(passCh)) > -1) {
                    specialCnt++;
                }
            }
        }

        // Example: "abcdefgh1!" has a letter, a digit and '!' and a length of 10, so it passes;
        // without the '!' the sum is 2 and it fails.
        if ((engCnt + numCnt + specialCnt) == 3) {
            if (password.length() >= 10)
                return true;
        }
        return false;
    }

    /**
     * 모두 동일 문자일 경우 사용불가
     * 11111(x), 11114(o)
     *
     * @param password
     * @return
     */
    private static boolean hasDistinctChars(String password) {
        boolean hasDistinct = false;
        // charAt(0) throws on an empty string; verifyPass only reaches this method after
        // hasMixedCharTypes has accepted at least ten characters.
        char firstPasswordChar = password.charAt(0);

        for (char passwordChar : password.toCharArray()) {
            if (firstPasswordChar != passwordChar) {
                hasDistinct = true;
                break;
            }
        }
        return hasDistinct;
    }

    /**
     * 동일문자패턴 반복 제한
     * 123412(x) : 12가 2번 포함
     *
     * @param password
     * @return
     */
    private static boolean hasNoRepeatedPair(String password) {
        String passwordPair;
        int passwordLength = password.length();

        // Each two-character slice starting at i-2 is looked up again, and differing first and
        // last positions mean it occurs at least twice. Overlaps count, so "111" fails because
        // "11" sits at 0 and 1. Strings under three characters skip the loop and pass. The final
        // pair is never used as the key, but any repeat of it has an earlier occurrence that is.
        for (int i = 2; i < passwordLength; i++) {
            passwordPair = password.substring(i - 2, i);
            // Example: "123412" at i=2 takes "12", found at 0 and last at 4, so the password is
            // rejected.
            if (password.indexOf(passwordPair) != password.lastIndexOf(passwordPair)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 인증서 정책명(적용분야명, 용도명) 반환
     * @param oid 정책 OID
     * @return 정책명(적용분야명, 용도명)
     */
    public static String getCertPolicyString(String oid) {
    	// HashMap.get returns null for a null or unknown OID, and that case gets the generic name.
    	String policy = policyNames.get(oid);
        if (policy == null || "".equals(policy)) {
            policy = "특수목적용";
        }
        return policy;
    }

    /**
     * 인증서 유효기간 날짜만 yyyy-mm-dd 로 표시
     * @param expiredDate yyyy-mm-dd hh:mi:ss 포멧의 날짜
     * @return yyyy-mm-dd 만을 가져와 표시
     */
    public static String getDate(String expiredDate) {
        // Takes the first ten characters, the yyyy-MM-dd part of the dateFormat pattern; a string
        // shorter than ten throws StringIndexOutOfBoundsException.
        return expiredDate.substring(0, 10);
    }

    /**
     * milliseconds 를 날짜로
     * @param dateDesc
     * @return
     */
    public static String getDateString(long dateDesc) {
    	Date date = new Date(dateDesc);
        // The output follows the dateFormat pattern, so it can be passed back to getExpiredType or
        // cut down by getDate.
        return dateFormat.format(date);
    }

    /**
     * 코드별 에러메시지 반환
     * @param errorCode
     * @return
     */
    public static String getErrorMsg(int errorCode) {
    	String message = errorMessages.get(errorCode);
    	// Example: code 9999 is not in the map, so the caller gets the generic
    	// verification-failure text ending in (9999).
    	if (message == null || "".equals(message)) {
    		message = "인증서 검증에 실패하였습니다.  (" + errorCode + ")";
    	}
    	return message;
    }

    /**
     * 인증서 만료 구분반환
     * @param notBefore 인증서 시작일
     * @param notAfter 인증서 종료일
     * @return 인증서가 만료된 경우 EXPIRED_ALREADY
     *         30일 이내에 곧 만료되는 경우 EXPIRED_NEARLY
     *         유효한 인증서인 경우 EXPIRED_NOT 반환
     */
    public static int getExpiredType(String notBefore, String notAfter) {
        try {
            // Each line resets one shared calendar: the start of validity, the end of validity and
            // the current time.
            Calendar calendar = CertUtil.startCalendar; calendar.setTimeInMillis(dateFormat.parse(notBefore).getTime());
            Calendar calendar2 = CertUtil.endCalendar; calendar2.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            Calendar calendar3 = CertUtil.nowCalendar; calendar3.setTimeInMillis(System.currentTimeMillis());

            // A certificate that is not yet valid is reported as EXPIRED_ALREADY, the same as one
            // past its end.
            if (calendar3.before(calendar) || calendar3.after(calendar2)) return EXPIRED_ALREADY;

            // startCalendar is reused as the warning threshold, notAfter minus 30 days; notAfter
            // is parsed again so that endCalendar keeps the real end.
            calendar.setTimeInMillis(dateFormat.parse(notAfter).getTime());
            calendar.add(Calendar.DAY_OF_MONTH, -30);

            // Example: with notAfter ten days ahead, now lies after the threshold and before the
            // end, so the result is EXPIRED_NEARLY; with notAfter forty days ahead it falls
            // through to EXPIRED_NOT.
            if (calendar3.after(calendar) && calendar3.before(calendar2)) return EXPIRED_NEARLY;
        }catch(ParseException e) {
        }

        // Also reached when either string fails to parse, because the ParseException is caught and
        // ignored above.
        return EXPIRED_NOT;
    }

    /**
     * 인증서 키용도 반환
     * @param keyUsage
     * @return
     */
    public static String getKeyUsageString(String keyUsage) {
        // Plain text replacement of the three names anywhere in the string; separators and other
        // usage names such as dataEncipherment are left as they are.
        return keyUsage.replace("digitalSignature", "전자서명")
                .replace("nonRepudiation", "부인봉쇄")
                .replace("keyEncipherment", "키암호화");
    }

    /**
     * Splits the DN on every comma and returns whatever follows key= in the first part that
     * contains it, up to that comma, or an empty string if no part does. Matching is by substring,
     * so key N would also match CN=, and the value is not trimmed. Example: "CN=user,OU=RA,C=KR"
     * with key OU gives "RA".
     */
    public static String parseDN(String dn, String key) {
        String target = key + "=";
        String[] arr = dn.split(",");
        String tmp = "";
        for (String str : arr) {
            // Empty parts from doubled commas are skipped.
            if (str == null || "".equals(str)) continue;
            if (str.indexOf(target) >= 0) {
                tmp = str.substring(str.indexOf(target)+target.length());
                break;
            }
        }
        return tmp;
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        // The buffer size is fixed from file.length() before reading; read may return fewer bytes
        // than asked for, so the loop continues until the buffer is full or the stream ends.
        byte[] buf = new byte[(int)file.length()];
        FileInputStream inputStream = new FileInputStream(file);
        try {
            int off = 0;
            while (off < buf.length) {
                int n = inputStream.read(buf, off, buf.length - off);
                // If the file ends early, the rest of the array stays zero and the full-length
                // buffer is still returned.
                if (n < 0) break;
                off += n;
            }
        } finally {
            // Closed in finally so the file is released even when read throws.
            inputStream.close();
        }
        return buf;
    }

    /**
     * 비밀번호 유효성(변경시) 체크
     *
     * @param password 비밀번호
     * @return 에러 메시지
     */
    public static String verifyPass(String password) {
        // The checks run in this order and stop at the first failure; hasDistinctChars depends on
        // hasMixedCharTypes having already rejected empty input. Example: "abcd12345!" passes the
        // length, mix and distinctness checks, then hits the abcd run and gets the sequence
        // message.
        if (!CertUtil.isValidLength(password)) { // 최대길이 체크
            return "비밀번호는 최대 40자리 이하로 입력하십시오";
        } else if (!CertUtil.hasMixedCharTypes(password)) { // 숫자, 문자, 특수문자 혼용여부 체크
            return "비밀번호는 문자, 숫자, 특수문자등 3종류 이상 문자로 10자리 이상 입력하십시오";
        } else if (!CertUtil.hasDistinctChars(password)) { // 모두 동일 문자일 경우 사용불가
            return "동일문자 반복 제한\n예) 11111(x), 11113(o)";
        } else if (!CertUtil.hasNoSequentialChars(password)) { // 연속된 문자열(4자 이상)  사용불가
            return "연속된 문자열(4자 이상)이 사용되었습니다";
        } else if (!CertUtil.hasNoRepeatedPair(password)) { // 동일문자쌍 반복 제한
            return "동일문자패턴 반복 제한\n예) 123412(x) : 12가 2번 포함";
        }
        // null means every check passed, so callers test for null rather than for an empty
        // message.
        return null;
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // Opening the stream creates the file or truncates an existing one, so earlier content is
        // replaced, not appended to.
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            outputStream.write(data);
            outputStream.flush();
        } finally {
            // Closed in finally, so a failed write still releases the file while the IOException
            // still reaches the caller.
            outputStream.close();
        }
    }

    /**
     * Returns false when the four values rise or fall by exactly one at each step. It is called
     * with char codes, which are never negative, and with SPECIAL_CHARS indices, where -1 means
     * the character is not in that string. Example: 'd','c','b','a' are 100, 99, 98, 97, giving
     * differences of -3, -2 and -1, so the result is false.
     */
    private static boolean isNotSequenceStep(int pos1, int pos2, int pos3, int pos4) {
        // A -1 at either end belongs to a character outside SPECIAL_CHARS and never starts a run.
        if (pos1 < 0 || pos4 < 0) return true;
        // 1234 || 4321
        return !((pos4 - pos1) == 3 && (pos4 - pos2) == 2 && (pos4 - pos3) == 1)
                && !((pos4 - pos1) == -3 && (pos4 - pos2) == -2 && (pos4 - pos3) == -1);
    }
}
