/*
 * Checks password strings against composition rules and reports the outcome as a bitmask of met
 * rules, a ResultCode or a policy Boolean. Private checks for length, character classes, repeated
 * characters, ascending sequences and allowed characters each return a ResultCode. checkRule and
 * isValidPassword run those checks in a fixed order and interpret their codes. Results are usually
 * tested with ResultCode.OK.compare on the numeric code, so any code equal to 0 counts as success.
 * CharType supplies the character sets and the bit flags that choose them, and RULE supplies the
 * bits that checkRule sets.
 */
package com.fendetra.android.util

object CheckPassword {
    /**
     * Each rule except None owns one bit, starting at 1 shl 1 = 2, so value 1 belongs to no rule
     * and a mask can hold several rules at once.
     */
    enum class RULE(var code: Int) {
        LengthMin8(1 shl 1),
        LengthMin10(1 shl 2),
        Combination2Types(1 shl 3),
        Combination3Types(1 shl 4),
        NotAllowedCharacters(1 shl 5),
        NotAllowed3Repeats(1 shl 6),
        NotAllowed3Sequence(1 shl 7),

        None(0);

        /**
         * This is exact equality, so only a single-rule code matches; a mask with several bits set
         * matches no rule.
         */
        fun compare(where: Int): Boolean {
            return where == code
        }

        // True when any bit of this rule is missing from comb
        fun isComb(comb: Int): Boolean {
            // For example LengthMin10 (4) against mask 116 gives 4 and 116 = 4, so the result is
            // false. None has code 0, so it is always false.
            return code != (code and comb)
        }

        companion object {
            /**
             * Returns the first rule whose code equals the argument; masks, unknown values and 0
             * all give None.
             */
            fun find(code: Int): RULE {
                for (rule in RULE.values()) {
                    if (rule.compare(code)) { return rule }
                }
                return None
            }
        }
    }

    /**
     * UNKNOWN takes the defaults, code 0 and a null message, so it shares code 0 with OK.
     * OK.compare(UNKNOWN.code) is therefore true, and find(0) returns OK, the earlier entry. All
     * failures carry the same message text, so they are told apart by code.
     */
    enum class ResultCode(val code: Int = 0, private val message: String? = null) {
        OK(0, "okay"),

        RESULT(1, "error"),

        INPUT_IS_NULL(2, "error"),
        INPUT_IS_ZERO(3, "error"),
        INPUT_IS_TOO_SHORT(4, "error"),
        INPUT_IS_INVALID(5, "error"),

        NOT_SAME(6, "error"),
        NOT_FOUND(7, "error"),

        NOT_ALLOWED_CHAR(8, "error"),
        NEED_MORE_TYPES(9, "error"),

        PREDICTABLE_SEQUENCE(10, "error"),
        PREDICTABLE_SAME_PATTERN(11, "error"),
        PREDICTABLE_SAME_CHAR(12, "error"),
        TOO_SHORT(13, "error"),

        UNKNOWN;

        fun compare(where: Int): Boolean {
            return where == code
        }

        fun errorMessage(): String? {
            return message
        }

        companion object {
            fun find(code: Int): ResultCode {
                for (type in ResultCode.values()) {
                    if (type.compare(code)) { return type }
                }
                return UNKNOWN
            }
        }
    }

    /**
     * Codes are single bits for combination and isCombination, and ALPHABET's set is the union of
     * the lower and upper sets. UNKNOWN, like NONE, has code 0 and no set, so find(0) returns
     * NONE.
     */
    enum class CharType(private val code: Int = 0, private val chars: String? = null) {
        NONE(0x0),

        NUMBER(0x01, "0123456789"),
        ALPHABET(0x02, "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
        ALPHABET_LOWER(0x04, "abcdefghijklmnopqrstuvwxyz"),
        ALPHABET_UPPER(0x08, "ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
        SPECIAL(0x10, " !#\$%&()@`*+,-./:;<=>?[]^_{}~"),
        BAN_SPECIAL(0x20, "'\"￦|"),

        UNKNOWN;

        fun chars(): String? {
            return chars
        }

        companion object {
            fun find(code: Int): CharType {
                for (type in CharType.values()) {
                    if (code == type.code) { return type }
                }
                return UNKNOWN
            }

            /**
             * ORs the codes: combination(NUMBER, ALPHABET, SPECIAL) = 0x01 or 0x02 or 0x10 = 0x13.
             * Repeated or NONE arguments leave the value unchanged.
             */
            fun combination(vararg args: CharType): Int {
                var code: Int = 0
                for (type in args) {
                    code = code or type.code
                }
                return code
            }

            fun isCombination(combination: Int, type: CharType): Boolean {
                // The infix and binds tighter than !=, so this tests (combination and code) != 0.
                // It is always false for NONE and UNKNOWN, whose code is 0.
                return combination and type.code != 0
            }
        }
    }

    // 패스워드는 영문대소문자, 숫자 조합하여 설정
    // 3개 조합시 최소 10자리(2개 조합시 최소 통상 8자리 요구)
    // 동일문자를 3회 반복하거나 연속하는 3개의 문자(숫자)로 구성하는 것은 금지

    private fun checkCharTypes(input: String?, type: Int, size: Int): ResultCode {
        // Rejects with NOT_ALLOWED_CHAR any character outside the classes enabled in type, then
        // returns NEED_MORE_TYPES when fewer than size of those classes occur. With type 0x13 and
        // size 3, Abcd1234 counts 2 classes and fails, while Abcd123! counts 3 and returns OK. An
        // empty input passes the allowed step but counts 0.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (size <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        var resultCode = ResultCode.UNKNOWN

        // 허용 문자 필터
        resultCode = checkAllowedChars(input, type)
        // Every non-OK code from checkAllowedChars, including INPUT_IS_NULL for a NUL character,
        // is reported here as NOT_ALLOWED_CHAR.
        if (!ResultCode.OK.compare(resultCode.code)) {
            return ResultCode.NOT_ALLOWED_CHAR
        }

        var count = 0
        val NUMBER = CharType.NUMBER
        if (CharType.isCombination(type, NUMBER) && ResultCode.OK.compare(containsAnyChar(input, NUMBER.chars()).code)) {
            ++count
        }
        val ALPHABET = CharType.ALPHABET
        // With ALPHABET enabled, lower and upper case count together as one class. Only without it
        // are they counted apart, so Ab yields 1 or 2 depending on the flags.
        if (CharType.isCombination(type, ALPHABET)) {
            if (ResultCode.OK.compare(containsAnyChar(input, ALPHABET.chars()).code)) {
                ++count
            }
        } else {
            val ALPHABET_LOWER = CharType.ALPHABET_LOWER
            if (CharType.isCombination(type, ALPHABET_LOWER) && ResultCode.OK.compare(containsAnyChar(input, ALPHABET_LOWER.chars()).code)) {
                ++count
            }
            val ALPHABET_UPPER = CharType.ALPHABET_UPPER
            if (CharType.isCombination(type, ALPHABET_UPPER) && ResultCode.OK.compare(containsAnyChar(input, ALPHABET_UPPER.chars()).code)) {
                ++count
            }
        }
        val SPECIAL = CharType.SPECIAL
        if (CharType.isCombination(type, SPECIAL) && ResultCode.OK.compare(containsAnyChar(input, SPECIAL.chars()).code)) {
            ++count
        }
        // resultCode can only be OK here, because the earlier return handles every other value.
        return if (size > count) {
            ResultCode.NEED_MORE_TYPES
        } else resultCode
    }

    // 동일문자를 3회 반복하여, 3개의 연속된 문자(숫자)로 구성하여는 안된다.
    private fun checkRepeatedChars(input: String?, maxRepeats: Int): ResultCode {
        // Finds the longest run of one character repeated back to back and returns
        // PREDICTABLE_SAME_CHAR when that run reaches maxRepeats. Inputs of 0 or 1 characters give
        // INPUT_IS_TOO_SHORT, and a maxRepeats above the length gives INPUT_IS_INVALID.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (maxRepeats <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        val length = input.length
        if (1 >= length) {
            return ResultCode.INPUT_IS_TOO_SHORT
        }

        if (maxRepeats > length) {
            return ResultCode.INPUT_IS_INVALID
        }

        // Stays 0 when no two neighbours match, because a run is only recorded once it reaches 2.
        // For aab1 the maximum is 2, so maxRepeats 2 fails and 3 passes.
        var maxRepeatedChar = 0
        var counts = 1
        for (i in 1 until length) {
            if (input[i - 1] == input[i]) {
                counts++
                if (maxRepeatedChar <= counts) { maxRepeatedChar = counts }
            } else { counts = 1 }
        }

        return if (maxRepeats <= maxRepeatedChar) {
            ResultCode.PREDICTABLE_SAME_CHAR
        } else ResultCode.OK
    }

    private fun checkLength(input: String?, length: Int): ResultCode {
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (length <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        // A 9-character input against length 10 gives TOO_SHORT; exactly 10 passes.
        return if (length > input.length) {
            ResultCode.TOO_SHORT
        } else ResultCode.OK
    }

    // 동일문자를 3회 반복하여, 3개의 연속된 문자(숫자)로 구성하여는 안된다.
    private fun checkSequence(input: String?, maxRepeats: Int): ResultCode {
        // Looks for runs where each character's code is exactly one above the previous one, such
        // as 123 or abc, and returns PREDICTABLE_SEQUENCE when a run reaches maxRepeats
        // characters. Descending runs such as 321 do not count, and inputs of 2 or fewer
        // characters give INPUT_IS_TOO_SHORT.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (maxRepeats <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        val length = input.length
        if (2 >= length) {
            return ResultCode.INPUT_IS_TOO_SHORT
        }

        if (maxRepeats > length) {
            return ResultCode.INPUT_IS_INVALID
        }

        var maxRepeatedChar = 0
        // Starts at 2 because each step judges the pair before i together with the character at i,
        // so the first match makes a run of 3.
        var counts = 2
        for (i in 2 until length) {
            // s holds only the two characters before i, and input[i] is not type-checked. 89:
            // therefore counts as ascending, since ':' follows '9'.
            val s = input.substring(i - 2, i)
            // Pairs that are not letters/digits leave the run count as it is
            if (ResultCode.OK.compare(checkAllowedChars(s, CharType.combination(CharType.ALPHABET, CharType.NUMBER)).code)) {
                // Both differences must be -1. For x1234 with maxRepeats 4, steps i = 3 and i = 4
                // extend the run to 4, giving PREDICTABLE_SEQUENCE; any other step resets it to 2.
                if (input[i - 2] - input[i - 1] == input[i - 1] - input[i] &&
                    input[i - 2] - input[i - 1] == -1) {
                    counts++
                    if (maxRepeatedChar <= counts) { maxRepeatedChar = counts }
                } else {
                    counts = 2
                }
            }
        }

        return if (maxRepeats <= maxRepeatedChar) {
            ResultCode.PREDICTABLE_SEQUENCE
        } else ResultCode.OK
    }

    private fun containsChar(input: String?, aChar: Char): ResultCode {
        // Scans input for aChar and returns RESULT, not NOT_FOUND, when it is absent; a NUL aChar
        // gives INPUT_IS_NULL. checkCharAllowed passes a character-set string as input and the
        // tested character as aChar.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (aChar.toInt() == 0) {
            return ResultCode.INPUT_IS_NULL
        }

        val length = input.length
        for (i in 0 until length) {
            if (aChar == input[i]) {
                return ResultCode.OK
            }
        }

        return ResultCode.RESULT
    }

    private fun containsAnyChar(input: String?, someChars: String?): ResultCode {
        // Tests each character of someChars with containsChar and returns OK at the first one
        // found in input. An empty someChars gives NOT_FOUND.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (someChars == null) {
            return ResultCode.INPUT_IS_NULL
        }

        val length = someChars.length
        for (i in 0 until length) {
            if (ResultCode.OK.compare(containsChar(input, someChars[i]).code)) {
                return ResultCode.OK
            }
        }

        return ResultCode.NOT_FOUND
    }

    private fun checkCharAllowed(aChar: Char, type: Int): ResultCode {
        // Accepts aChar when it belongs to any set whose bit is in type, trying the sets in turn.
        // The ALPHABET bit is checked through the lower and upper sets, which together equal
        // ALPHABET's set.
        if (aChar.toInt() == 0) {
            return ResultCode.INPUT_IS_NULL
        }

        if (type <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        if (CharType.isCombination(type, CharType.NUMBER)) {
            if (ResultCode.OK.compare(containsChar(CharType.NUMBER.chars(), aChar).code)) {
                return ResultCode.OK
            }
        }

        if (CharType.isCombination(type, CharType.ALPHABET)) {
            if (ResultCode.OK.compare(containsChar(CharType.ALPHABET_LOWER.chars(), aChar).code)) {
                return ResultCode.OK
            }
            if (ResultCode.OK.compare(containsChar(CharType.ALPHABET_UPPER.chars(), aChar).code)) {
                return ResultCode.OK
            }
        }

        if (CharType.isCombination(type, CharType.ALPHABET_LOWER)) {
            if (ResultCode.OK.compare(containsChar(CharType.ALPHABET_LOWER.chars(), aChar).code)) {
                return ResultCode.OK
            }
        }

        if (CharType.isCombination(type, CharType.ALPHABET_UPPER)) {
            if (ResultCode.OK.compare(containsChar(CharType.ALPHABET_UPPER.chars(), aChar).code)) {
                return ResultCode.OK
            }
        }

        // With the SPECIAL bit set, BAN_SPECIAL characters are accepted as well as SPECIAL ones.
        // checkRule and the MinLength10Types3 policy look for BAN_SPECIAL separately through
        // containsAnyChar.
        if (CharType.isCombination(type, CharType.SPECIAL)) {
            if (ResultCode.OK.compare(containsChar(CharType.SPECIAL.chars(), aChar).code)) {
                return ResultCode.OK
            }
            // 금지 특수문자 : '"￦|
            if (ResultCode.OK.compare(containsChar(CharType.BAN_SPECIAL.chars(), aChar).code)) {
                return ResultCode.OK
            }
        }

        return ResultCode.NOT_ALLOWED_CHAR
    }

    private fun checkAllowedChars(input: String, type: Int): ResultCode {
        // Returns the first failing character's code unchanged; an empty input skips the loop and
        // returns OK.
        var resultCode = ResultCode.UNKNOWN
        for (char in input.toCharArray()) {
            resultCode = checkCharAllowed(char, type)
            if (!ResultCode.OK.compare(resultCode.code)) {
                // 허용되지 않는 문자 발견시
                return resultCode
            }
        }

        // 허용되지 않는 문자 없음
        return ResultCode.OK
    }

    fun checkRule(password: String, rule: RULE): Int {
        // Builds a mask in which each set bit means a rule is met: LengthMin10 (4),
        // Combination3Types (16), NotAllowedCharacters (32), NotAllowed3Repeats (64) and
        // NotAllowed3Sequence (128). LengthMin8 and Combination2Types are never set, and since the
        // mask starts at 0 the else branches clear bits that are already clear. For Abcd1234!x the
        // run bcd clears the sequence bit, giving 4 + 16 + 32 + 64 = 116.
        var rule = 0

        // Min length check
        var resultCode = checkLength(password,10)
        rule = if (ResultCode.OK.compare(resultCode.code)) {
            (rule or RULE.LengthMin10.code)
        } else {
            (rule and RULE.LengthMin10.code.inv())
        }

        // Character type check
        val comb3 = CharType.combination(CharType.NUMBER, CharType.ALPHABET, CharType.SPECIAL)
        resultCode = checkCharTypes(password,comb3,3)
        rule = if (ResultCode.OK.compare(resultCode.code)) {
            (rule or RULE.Combination3Types.code)
        } else {
            (rule and RULE.Combination3Types.code.inv())
        }

        // Repeated char
        resultCode = checkRepeatedChars(password,3)
        // Only PREDICTABLE_SAME_CHAR clears the bit. INPUT_IS_TOO_SHORT for a one-character
        // password or INPUT_IS_INVALID for a two-character one leaves it set.
        rule = if (!ResultCode.PREDICTABLE_SAME_CHAR.compare(resultCode.code)) {
            (rule or RULE.NotAllowed3Repeats.code)
        } else {
            (rule and RULE.NotAllowed3Repeats.code.inv())
        }

        // Sequence
        resultCode = checkSequence(password,3)
        // Likewise, inputs of 2 or fewer characters return INPUT_IS_TOO_SHORT and keep this bit
        // set.
        rule = if (!ResultCode.PREDICTABLE_SEQUENCE.compare(resultCode.code)) {
            (rule or RULE.NotAllowed3Sequence.code)
        } else {
            (rule and RULE.NotAllowed3Sequence.code.inv())
        }

        // Allowed chars
        resultCode = containsAnyChar(password,CharType.BAN_SPECIAL.chars())
        // OK means a banned character was found, so the bit is set only when none occurs, for
        // example on NOT_FOUND.
        rule = if (!ResultCode.OK.compare(resultCode.code)) {
            (rule or RULE.NotAllowedCharacters.code)
        } else {
            (rule and RULE.NotAllowedCharacters.code.inv())
        }

        return rule
    }

    fun checkSamePattern(password: String?, maxRepeats: Int): ResultCode {
        // Returns PREDICTABLE_SAME_PATTERN when some block of maxRepeats characters occurs again
        // later without overlapping itself. For abcXabc with 3, i = 0 compares abc with Xab (h =
        // 0) and then abc (h = 1), which matches. The comparison is exact and case-sensitive.
        if (password == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (maxRepeats <= 0) {
            return ResultCode.INPUT_IS_INVALID
        }

        val length = password.length
        if (1 >= length) {
            return ResultCode.INPUT_IS_TOO_SHORT
        }

        // A repeat needs two disjoint blocks, so lengths below 2 * maxRepeats cannot contain one.
        if (2 * maxRepeats > length) {
            return ResultCode.INPUT_IS_TOO_SHORT
        }

        for (i in 0 until (length - maxRepeats)) {
            // h moves the second block from just after the first toward the end, and the bound
            // keeps i + 2 * maxRepeats + h within the length. For i beyond length - 2 * maxRepeats
            // the range is empty.
            for (h in 0 until (length - 2 * maxRepeats - i + 1)) {
                val s1 = password.substring(i, i + maxRepeats)
                val s2 = password.substring(i + maxRepeats + h, i + maxRepeats + h + maxRepeats)
                if (s1.compareTo(s2) == 0) { return ResultCode.PREDICTABLE_SAME_PATTERN }
            }
        }

        return ResultCode.OK
    }

    fun isOneCharUsing(input: String?): ResultCode {
        // Returns RESULT when every character equals its neighbour, NOT_SAME at the first
        // difference and INPUT_IS_TOO_SHORT for one character. An empty string skips the loop and
        // returns RESULT.
        if (input == null) {
            return ResultCode.INPUT_IS_NULL
        }

        if (1 == input.length) {
            return ResultCode.INPUT_IS_TOO_SHORT
        }

        val length = input.length
        for (i in 1 until length) {
            if (input[i - 1] != input[i]) {
                return ResultCode.NOT_SAME
            }
        }

        return ResultCode.RESULT
    }

    fun isValidPassword(password: String, policy: POLICY): Boolean {
        // Runs the policy's checks in order and returns false at the first that fails; None and
        // UNKNOWN always give false.
        when(policy) {
            POLICY.MinLength8Types2 -> {
                // 8 <= length
                if (!ResultCode.OK.compare(checkLength(password,8).code)) {
                    return false
                }

                // Number, Alphabet Any
                val type = CharType.combination(CharType.NUMBER, CharType.ALPHABET, CharType.SPECIAL)
                if (!ResultCode.OK.compare(checkCharTypes(password,type,2).code)) {
                    return false
                }

                // Repeats < 2
                if (!ResultCode.OK.compare(checkRepeatedChars(password,2).code)) {
                    return false
                }

                // Sequence < 4
                return if (!ResultCode.OK.compare(checkSequence(password,4).code)) {
                    return false
                } else true
            }
            POLICY.MinLength10Types3 -> {
                // 10 <= length
                if (!ResultCode.OK.compare(checkLength(password,10).code)) {
                    return false
                }

                // Number, Alphabet, Special All
                val type = CharType.combination(CharType.NUMBER, CharType.ALPHABET, CharType.SPECIAL)
                if (!ResultCode.OK.compare(checkCharTypes(password,type,3).code)) {
                    return false
                }

                // Repeats < 3
                if (ResultCode.PREDICTABLE_SAME_CHAR == checkRepeatedChars(password,3)) {
                    return false
                }

                // Sequence < 3
                if (ResultCode.PREDICTABLE_SEQUENCE == checkSequence(password,3)) {
                    return false
                }

                // Banned characters
                return if (ResultCode.OK.compare(containsAnyChar(password,CharType.BAN_SPECIAL.chars()).code)) {
                    return false
                } else true
            }
            else -> return false
        }
    }

    /**
     * UNKNOWN defaults to code 0 like None, so find(0) returns None, and find gives UNKNOWN only
     * for codes other than 0, 1 and 2.
     */
    enum class POLICY(private var code: Int = 0) {
        None(0),
        MinLength8Types2(1),
        MinLength10Types3(2),

        UNKNOWN;

        fun compare(where: Int): Boolean {
            return where == code
        }
        companion object {
            fun find(code: Int): POLICY {
                for (type in POLICY.values()) {
                    if (type.compare(code)) { return type }
                }
                return  UNKNOWN
            }
        }
    }
}
