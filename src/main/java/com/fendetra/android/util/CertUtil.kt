package com.fendetra.android.util

import android.annotation.SuppressLint
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 이 클래스는 인증서 관련 유틸리티 메소드들을 작성한 클래스 입니다.
 *
 */
object CertUtil {


    /**
     * 인증서의 만료 유형을 나타내는 상수 값 입니다.
     */
    /*
	 * 현재 적용 중인 인증서의 사용 날짜가 유효한 인증서입니다.
	 */
    const val EXPIRED_NOT = 1
    /*
	 * 현재 적용 중인 인증서의 유효기간이 30일 이내인 인증서입니다.
	 */
    const val EXPIRED_NEARLY = 2
    /*
	 * 현재 적용 중인 인증서의 사용 날짜가 유효하지 않은 인증서입니다.
	 */
    const val EXPIRED_ALREADY = 3
    const val SPECIAL_CHARS = "!@#\$%^&*()`~ []{}/?<>-_=+,.:;"

    /**
     * 인증서별 정책에 따라 정책명을 반환합니다.
     *
     * @param certPolicy 정책명
     * @return String 한글 정책명
     */
    fun getCertPolicyString(certPolicy: String): String {
        // An unknown OID or an empty mapping falls back to the generic "특수목적용" label, so the
        // result is never null.
        var ret: String? = policyNames[certPolicy]
        if (ret == null || "" == ret) {
            ret = "특수목적용"
        }
        return ret
    }

    /**
     * 날짜/시간 문자열에서 앞 10자리(날짜 부분)만 추출하여 반환합니다.
     *
     * @param dateTime 날짜 문자열
     * @return String 날짜 문자열
     */
    fun getDate(dateTime: String): String {
        // Throws StringIndexOutOfBoundsException when dateTime is shorter than 10 characters. For
        // the "yyyy-MM-dd HH:mm:ss" layout, the first 10 characters are the "yyyy-MM-dd" part.
        return dateTime.substring(0, 10)
    }

    /**
     * Milliseconds 값으로 날짜 문자열을 반환합니다.
     *
     * @param date millisecond 값
     * @return String date 문자열
     */
    fun getDateString(date: Long): String {
        val d = Date(date)
        return dateFormat.format(d)
    }

    /**
     * 에러코드에 해당하는 에러메세지를 반환합니다.
     *
     * @param errorCode 에러 코드
     * @return 에러코드에 해당하는 에러메세지
     */
    fun getErrorMsg(errorCode: Int): String {
        // Codes not in errorMessages still produce a message that ends with the code in
        // parentheses.
        var ret: String? = errorMessages[errorCode]
        if (ret == null || "" == ret) {
            ret = "인증서 검증에 실패하였습니다.  (" + errorCode + ")"
        }
        return ret
    }

    /**
     * 인증서 유효기간을 검증하여 정상인증서, 30일 이내 만료인증서, 기간만료인증서 중 하나를 반환합니다.
     *
     * @param strBefore 유효기간 시작일
     * @param strAfter 유효기간 만료일
     * @return int 인증서 만료 유형
     */
    fun getExpiredType(strBefore: String, strAfter: String): Int {
        // These three Calendar instances are shared with compareWithCurrent and overwritten on
        // every call, so calls to the two methods must not overlap.
        val before = calendarBefore
        val after = calendarAfter
        val current = calendarCurrent
        var ret = EXPIRED_NOT
        try {
            before.timeInMillis = dateFormat.parse(strBefore).time
            after.timeInMillis = dateFormat.parse(strAfter).time
            current.timeInMillis = System.currentTimeMillis()

            // Both bounds are exclusive. A current time exactly equal to the start or the expiry
            // still counts as within the period.
            if (current.before(before) || current.after(after)) { // 기간만료
                ret = EXPIRED_ALREADY
            } else {
                // before is reused here as "expiry minus 30 days", so the start date is no longer
                // needed past this point. Example: with an expiry 40 days from now, now is not
                // after expiry-30, so the result stays EXPIRED_NOT. With an expiry 10 days from
                // now, the result becomes EXPIRED_NEARLY.
                before.timeInMillis = dateFormat.parse(strAfter).time
                before.add(Calendar.DAY_OF_MONTH, -30)
                if (current.after(before) && current.before(after)) {
                    // 30일 이내 만료인증서
                    ret = EXPIRED_NEARLY
                }
            }
        } catch (e: ParseException) {
            // A date string that does not match "yyyy-MM-dd HH:mm:ss" is reported as a valid
            // certificate, not as an error.
            ret = EXPIRED_NOT
        }

        return ret
    }

    /**
     * 영문으로 만들어진 키 사용범용문자열을 한글로 변경합니다.
     *
     * @param keyUsage 영문 키사용범용 문자열
     * @return String 한글 키사용범용 문자열
     */
    fun getKeyUsageString(keyUsage: String): String {
        // The replacements are plain substring swaps. Any other usage names in the string are left
        // in English.
        return keyUsage.replace("digitalSignature", "전자서명")
                .replace("nonRepudiation", "부인봉쇄")
                .replace("keyEncipherment", "키암호화")
    }

    /**
     * 인자로 넘어온 DN 값에서 원하는 문자열을 추출하여 반환한다.
     *  <pre>
     * ex)
     * {@code
     * val dn = "CN=user01(Sample)123,OU=RA,O=ExampleCA,C=KR";
     * CertUtil.parseDN(dn, "CN"); // user01
     * CertUtil.parseDN(dn, "OU"); // RA
     * CertUtil.parseDN(dn, "O"); // ExampleCA
     * CertUtil.parseDN(dn, "test"); // 값이 없기 때문에 ""로 반환
     * }
    </pre> *
     *
     *
     * @param dn 문자열이 파싱될 dn
     * @param targetKey 찾으려는 key 값
     * @return String 해당 키에 포함된 문자열
     */
    fun parseDN(dn: String, targetKey: String): String {
        var key = targetKey
        key += "="
        // The DN is split on every comma, so a value that itself contains a comma is cut at that
        // comma.
        val arrResult = dn.split(",".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()

        var keyLen = key.length
        var result = ""
        run keyFor@ {
            arrResult.forEach { value ->
                if ("" != value) {
                    // indexOf matches targetKey + "=" anywhere in the part, not only at its start.
                    // The first part that contains it wins.
                    val nIndex = value.indexOf(key)
                    if (nIndex >= 0) {
                        // key 가 끝나는 위치 이후의 문자열을 반환
                        result = value.substring(nIndex + keyLen)
                        return@keyFor
                    }
                }
            }
        }

        // Anything from the first "(" or "[" onward is dropped. Example: "CN=user01(Sample)123"
        // gives "user01". If no part matches, "" is returned.
        if (result.contains("(")) {
            result = result.split("(")[0]
        }
        if (result.contains("[")) {
            result = result.split("[")[0]
        }

        return result
    }

    /**
     * 인증서의 패스워드의 유효성을 검사한다.
     *
     * @param pass 검사할 패스워드
     * @return 오류인경우 오류메세지
     */
    fun verifyPass(pass: String): String? {
        var ret: String? = null
        // An empty password returns null, the same as a password that passes. The checks run in
        // this order and only the first failure is reported. A 35-character password therefore
        // gets the length message after the earlier checks pass, and a password over 40
        // characters gets the length message first.
        if (pass.length > 0) {
            if (pass.length > 40) { // 최대 글자수 30자 이하
                ret = "비밀번호는 최대 30자리 이하로 입력해 주세요."
            } else if (!hasNoExcludedChars(pass)) { // 특수문자 ('"￦|)를 제외하고 입력
                ret = "비밀번호는 허용되지 않는\n특수문자 (' \" ￦ |)를 제외하고\n입력해 주세요."
            } else if (!hasMixedCharacterClasses(pass)) { // 3종류 이상 문자 조합
                ret = "비밀번호는 문자, 숫자, 특수문자등 3종류 이상 문자로 10자리 이상 입력해 주세요."
            } else if (!isLengthWithinLimit(pass)) { // 최대 글자수 30자 이하
                ret = "비밀번호는 최대 30자리 이하로 입력해 주세요."
            } else if (!hasVariedCharacters(pass)) { // 동일문자 사용 불가
                ret = "비밀번호는 아래와 같이 동일문자 반복할 수 없습니다.\n제한 예) 11111(x), 11113(o)"
            } else if (!hasNoSequentialChars(pass)) { // 연속한 문자열 사용 불가
                ret = "연속된 문자열(3자 이상)이 사용되었습니다."
            }
        }

        return ret
    }

    /**
     * 인자로 받은 시각에 6개월을 더한 시점이 현재 시각보다 이후인지 여부를 반환합니다.
     *
     * @param date 기준 시각 (millisecond)
     * @return boolean 기준 시각으로부터 6개월이 지나지 않았다면 true, 아니면 false
     */
    fun compareWithCurrent(date: Long): Boolean {
        val before = calendarBefore
        before.timeInMillis = date
        // Calendar.MONTH addition clamps the day to the end of a shorter month, so a 31st moves to
        // the last day of the target month.
        before.add(Calendar.MONTH, 6)

        val current = calendarCurrent
        current.timeInMillis = System.currentTimeMillis()

        // The comparison is strict. At exactly six months, the result is false.
        return current.before(before)
    }

    /**
     * 파일을 바이트 배열로 읽는다.
     *
     * @param f 읽을 파일
     * @return 파일의 byte 배열
     * @throws IOException
     */
    @Throws(IOException::class)
    fun readFileToByteArray(f: File): ByteArray {
        // The buffer size comes from f.length() narrowed to Int, and reads repeat until it is full
        // or the file ends.
        val value = ByteArray(f.length().toInt())

        FileInputStream(f).use { fileIn ->
            var off = 0
            while (off < value.size) {
                val n = fileIn.read(value, off, value.size - off)
                if (n < 0) break
                off += n
            }
        }

        return value
    }

    @Throws(IOException::class)
    fun writeFile(f: File, binary: ByteArray) {
        // FileOutputStream truncates an existing file, so its previous contents are replaced.
        FileOutputStream(f).use { fout ->
            fout.write(binary)
            fout.flush()
        }
    }

    /**
     * The format is shared by getDateString and getExpiredType. It parses and formats in the
     * device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA)

    /*
     * 인증서 정책 OID별 정책명 매핑을 위한 HashMap
     */
    private val policyNames = HashMap<String, String>()
    /**
     * Keys are Int error codes. The lint warning about SparseArray is suppressed so that a plain
     * HashMap can be used.
     */
    @SuppressLint("UseSparseArrays")
    private val errorMessages = HashMap<Int, String>()

    private val calendarBefore = Calendar.getInstance()
    private val calendarAfter = Calendar.getInstance()
    private val calendarCurrent = Calendar.getInstance()

    private fun hasNoExcludedChars(pwd: String): Boolean {
        val len = pwd.length
        if (len > 40) {
            return false
        }

        var ret = false
        val excludedChars = "'\"￦|"
        var exist = false

        for (i in 0 until len) {
            val c = pwd[i]
            if (!exist && excludedChars.indexOf(c.toString()) > -1) {
                exist = true
            }

            ret = !exist
        }

        return ret
    }

    // 세 문자가 1씩 증가하거나 감소하는 연속 문자열이 아니면 true
    private fun isNotConsecutiveRun(a: Int, b: Int, c: Int): Boolean {
        // Example: 'a','b','c' (97,98,99) gives c-a=2 and c-b=1, so it is a run. 'c','b','a'
        // matches the -2/-1 case. Only exact steps of one code unit count, so "aceg" passes.
        return !(c - a == 2 && c - b == 1 || c - a == -2 && c - b == -1)
    }

    private fun hasNoSequentialChars(pwd: String): Boolean {
        // Each step checks the three characters ending at index i. Strings shorter than three
        // characters are never checked and return true.
        for (i in 2 until pwd.length) {
            val prev2 = pwd[i - 2].toInt()
            val prev1 = pwd[i - 1].toInt()
            val current = pwd[i].toInt()

            if (!isNotConsecutiveRun(prev2, prev1, current)) {
                return false
            }
        }
        return true
    }

    private fun isLengthWithinLimit(pwd: String): Boolean {
        return pwd.length <= 30
    }

    private fun hasMixedCharacterClasses(pwd: String): Boolean {
        val pwdlen = pwd.length

        if (pwdlen > 40) {
            return false
        }

        // 특수문자 + 숫자 + 문자 조합 사용
        var isPattern1 = false
        var isPattern2 = false
        var isPattern3 = false
        var hasPattern: Int
        var ret = false
        var c: Char

        for (i in 0 until pwdlen) {
            c = pwd[i]

            // Only ASCII letters count as letters. Hangul and other non-ASCII characters add to no
            // class unless they appear in SPECIAL_CHARS.
            if (!isPattern1 && ('A' <= c && 'Z' >= c
                    || 'a' <= c && 'z' >= c)) {
                isPattern1 = true
            }
            if (!isPattern2 && '0' <= c && '9' >= c) {
                isPattern2 = true
            }
            // SPECIAL_CHARS includes a space, so a space counts toward the special-character
            // class.
            if (!isPattern3 && SPECIAL_CHARS.indexOf(c.toString()) > -1) {
                isPattern3 = true
            }

            hasPattern = 0

            if (isPattern1) {
                hasPattern++
            }
            if (isPattern2) {
                hasPattern++
            }
            if (isPattern3) {
                hasPattern++
            }

            // The length of 10 or more is checked together with the three classes, so a short
            // password with all three classes still fails here.
            if (hasPattern == 3 && pwd.length >= 10) {
                ret = true
                break
            }
        }

        return ret
    }

    private fun hasVariedCharacters(pwd: String): Boolean {
        var ret = false
        // pwd[0] throws on an empty string. verifyPass only calls this after checking that the
        // length is greater than 0.
        val check = pwd[0]

        for (c in pwd.toCharArray()) {
            if (check != c) {
                ret = true
                break
            }
        }

        return ret
    }

    init {
        policyNames["1.2.410.200004.2.1"] = "공인"
        policyNames["1.2.410.200004.5.4.1.1"] = "범용(개인)"
        policyNames["1.2.410.200004.5.4.1.2"] = "범용(법인)"
        policyNames["1.2.410.200004.5.4.1.3"] = "범용(서버)"
        policyNames["1.2.410.200004.5.4.1.4"] = "특수목적용(개인)"
        policyNames["1.2.410.200004.5.4.1.5"] = "특수목적용(법인)"

        policyNames["1.2.410.200004.5.4.1.101"] = "은행개인"
        policyNames["1.2.410.200004.5.4.1.102"] = "증권거래용"
        policyNames["1.2.410.200004.5.4.1.103"] = "신용카드용"
        policyNames["1.2.410.200004.5.4.1.104"] = "전자민원용"

        policyNames["1.2.410.200004.5.4.1.74"] = "국세청용(개인)"
        policyNames["1.2.410.200004.5.4.2.52"] = "국세청용"

        policyNames["1.2.410.200012.1.1.1"] = "전자거래서명용(개인)"
        policyNames["1.2.410.200012.1.1.2"] = "전자거래암호용(개인)"
        policyNames["1.2.410.200012.1.1.3"] = "전자거래서명용(법인)"
        policyNames["1.2.410.200012.1.1.4"] = "전자거래암호용(법인)"
        policyNames["1.2.410.200012.1.1.5"] = "전자거래서명용(서버)"
        policyNames["1.2.410.200012.1.1.6"] = "전자거래암호용(서버)"
        policyNames["1.2.410.200012.1.1.7"] = "전자무역서명용(개인)"
        policyNames["1.2.410.200012.1.1.8"] = "전자무역암호용(개인)"
        policyNames["1.2.410.200012.1.1.9"] = "전자무역서명용(법인)"
        policyNames["1.2.410.200012.1.1.10"] = "전자무역암호용(법인)"
        policyNames["1.2.410.200012.1.1.11"] = "전자무역서명용(서버)"
        policyNames["1.2.410.200012.1.1.12"] = "전자무역암호용(서버)"

        policyNames["1.2.410.200012.1.1.101"] = "은행/보험용"
        policyNames["1.2.410.200012.1.1.103"] = "증권/보험용"
        policyNames["1.2.410.200012.1.1.105"] = "신용카드용"

        policyNames["1.2.410.200005.1.1.1"] = "범용(개인)"

        policyNames["1.2.410.200005.1.1.2"] = "은행/신용카드/보험용(법인/단체)"
        policyNames["1.2.410.200005.1.1.3"] = "서버용(법인/단체)"
        policyNames["1.2.410.200005.1.1.4"] = "은행/신용카드/보험용(개인)"
        policyNames["1.2.410.200005.1.1.5"] = "범용(법인/단체)"
        policyNames["1.2.410.200005.1.1.6"] = "용도제한용"
        // These OIDs are matched as exact strings. A child OID such as "...1.6.1" does not inherit
        // the label of "...1.6".
        policyNames["1.2.410.200005.1.1.6.1"] = "기업뱅킹용"
        policyNames["1.2.410.200005.1.1.6.2"] = "신용카드용"
        policyNames["1.2.410.200005.1.1.6.3"] = "조달청 원클릭용(법인/단체)"
        policyNames["1.2.410.200005.1.1.6.4"] = "퇴직연금"
        policyNames["1.2.410.200005.1.1.6.5"] = "재정경제부 CTR용(법인/단체)"

        // This key was already set above with the same value, so this assignment does not change
        // the map.
        policyNames["1.2.410.200012.1.1.1"] = "전자거래서명용(개인)"

        policyNames["1.2.410.200004.5.1.1.1"] = "스페셜개인"
        policyNames["1.2.410.200004.5.1.1.2"] = "스페셜개인서버"
        policyNames["1.2.410.200004.5.1.1.3"] = "스페셜법인"
        policyNames["1.2.410.200004.5.1.1.4"] = "스페셜서버"
        policyNames["1.2.410.200004.5.1.1.5"] = "범용개인"
        policyNames["1.2.410.200004.5.1.1.6"] = "범용개인서버"
        policyNames["1.2.410.200004.5.1.1.7"] = "범용법인"
        policyNames["1.2.410.200004.5.1.1.8"] = "범용서버"
        policyNames["1.2.410.200004.5.1.1.9"] = "증권/보험용"
        policyNames["1.2.410.200004.5.1.1.9.2"] = "신용카드용"
        policyNames["1.2.410.200004.5.1.1.10"] = "골드개인서버"
        policyNames["1.2.410.200004.5.1.1.11"] = "국세청용(개인)"
        policyNames["1.2.410.200004.5.1.1.12"] = "국세청용(법인)"

        policyNames["1.2.410.200004.5.2.1.1"] = "범용기업"
        policyNames["1.2.410.200004.5.2.1.2"] = "범용개인"
        policyNames["1.2.410.200004.5.2.1.3"] = "특별등급(전자입찰)"
        policyNames["1.2.410.200004.5.2.1.4"] = "1등급인증서(서버)"
        policyNames["1.2.410.200004.5.2.1.5"] = "특별등급법인"
        policyNames["1.2.410.200004.5.2.1.5.140"] = "용도제한(NEIS)"
        policyNames["1.2.410.200004.5.2.1.6"] = "용도제한(법인)"
        policyNames["1.2.410.200004.5.2.1.7.1"] = "은행개인"
        policyNames["1.2.410.200004.5.2.1.7.2"] = "증권/보험용"
        policyNames["1.2.410.200004.5.2.1.7.3"] = "신용카드용"
        policyNames["1.2.410.200004.5.2.1.5001"] = "국세청용(개인,법인)"

        errorMessages[3601] = "CA 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3601)"
        errorMessages[3603] = "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3603)"
        errorMessages[3602] = "CA 서버와의 통신이 실패하였습니다. 네트워크 접속이 원활한지 확인하시기 바랍니다. (3602)"

        errorMessages[3005] = "인증서가 만료 되었습니다(3005)"
        errorMessages[3900] = "인증서가 폐지되었습니다.(3900, unspecified)"
        errorMessages[3901] = "인증서가 폐지되었습니다.(3901, keyCompromise)"
        errorMessages[3902] = "인증서가 폐지되었습니다.(3902, cACompromise)"
        errorMessages[3903] = "인증서가 폐지되었습니다.(3903, affiliationChanged)"
        errorMessages[3904] = "인증서가 폐지되었습니다.(3904, superseded)"
        errorMessages[3905] = "인증서가 폐지되었습니다.(3905, cessationOfOperation)"
        errorMessages[3906] = "인증서가 폐지되었습니다.(3906, cetificateHold)"
        errorMessages[3907] = "인증서가 폐지되었습니다.(3907, removeFromCRL)"
        errorMessages[3908] = "인증서가 폐지되었습니다.(3908, privilegeWithdrawn)"
        errorMessages[3909] = "인증서가 폐지되었습니다.(3909, aACompromise)"

        errorMessages[3702] = "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3702)"
        errorMessages[3704] = "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3704)"
        errorMessages[3705] = "디렉토리 서버 접속에 실패하였습니다. 네트워크 설정을 확인하시기 바랍니다. (3705)"
        errorMessages[3707] = "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3707)"
        errorMessages[3708] = "디렉토리 서버 접속에서 데이터 획득에 실패하였습니다. (3708)"

        errorMessages[3714] = "웹서버 접속에 실패했습니다. (3714)"

        errorMessages[3101] = "인증서 비밀번호가 다릅니다. (3101)"
        errorMessages[3062] = "CA 인증서 획득에 실패하였습니다. (3062)"
        errorMessages[3063] = "신뢰된 ROOT CA 인증서 검증에 실패하였습니다. (3063)"
    }
}
