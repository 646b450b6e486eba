/*
 * Holds shared constants, among them FuncType, which gives each function type a numeric code for
 * lookup and a bit flag for combining several types into one Int mask.
 */
package com.fendetra.android.util

//싱글톤 처리 - 기능구분 공통
object CommonConstants{
    const val passwordValidityDuration = 180; // 180일 비밀번호 재설정

    /**
     * Flags are single bits that do not follow code: IDENTIFY_VIDR, code 18, has 0x800, and 0x400
     * belongs to no entry. UNKNOWN takes the defaults 0 and 0, matching NONE, so find(0) returns
     * NONE.
     */
    enum class FuncType(private val code: Int = 0, private val flag: Int = 0)  {
        NONE(0, 0x00),

        MANAGE_CERT(1, 0x01),
        LICENSE_INFO(2, 0x02),
        IMPORT_CERT(3, 0x04),
        EXPORT_CERT(4, 0x08),
        ISSUE_CERT(5, 0x10),
        RENEW_CERT(6, 0x20),
        DISUSE_CERT(7, 0x40),
        SIGN_PKCS7(8, 0x80),
        VERIFY_PKCS7(9, 0x100),

        OPERATE_ETAX(16, 0x200),
        IDENTIFY_VIDR(18, 0x800),
        BACKUP_STORE(19, 0x1000),
        BACKUP_LOAD(20, 0x2000),

        UNKNOWN,
        ;

        fun code(): Int {
            return code
        }

        companion object {
            // ORs together the flags of the given types
            fun combination(vararg args: FuncType): Int {
                var code: Int = NONE.flag
                // combination(MANAGE_CERT, SIGN_PKCS7) gives 0x01 or 0x80 = 0x81.
                for (type in args) { code = code or type.flag }
                return code
            }

            fun isCombination(combination: Int, type: FuncType): Boolean {
                // NONE's flag is 0, so it is never reported as present, and UNKNOWN is excluded
                // explicitly.
                return UNKNOWN != type && (combination and type.flag) != NONE.flag
            }

            fun find(code: Int): FuncType {
                for (type in values()) { if (code == type.code) { return type } }
                return UNKNOWN
            }
        }
    }
}
