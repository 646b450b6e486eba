/*
 * Maps numeric result and error codes to Android string resource IDs, so a caller holding a code
 * can show its message. Each enum entry pairs a numeric code with an R.string ID, which init
 * stores once. Lookups scan values() in declaration order and return the string ID of the first
 * entry whose code matches. When nothing matches, they fall back to a default string. HTTP and
 * BACKUP share the ErrorCode interface, while RESULT's lookup is an instance method and must be
 * called on an entry.
 */
package com.fendetra.android.util

import com.fendetra.android.R

class Error {

    /**
     * Lets code treat HTTP and BACKUP entries alike by reading the numeric code and its message
     * string ID.
     */
    interface ErrorCode {
        val errorCode: Int
        val resultCode: Int
    }

    /**
     * Each entry pairs a numeric result code with the string resource for its message.
     */
    enum class RESULT constructor(code: Int, rCode: Int) {

        SUCCESS(0, R.string.USValue_SuccessConst),
        FAIL(1, R.string.USValue_FailConst);

        private var code: Int = 0
        private var resultCode: Int = 0

        init {
            this.code = code
            this.resultCode = rCode
        }

        /**
         * For example, SUCCESS.find(1) returns FAIL's string ID. An unlisted code such as 7
         * returns the receiver's own resultCode, so FAIL.find(7) gives the FAIL string.
         */
        fun find(code: Int): Int {
            val max = values().size
            for (i in 0 until max) {
                if (code == values()[i].code) {
                    return values()[i].resultCode
                }
            }
            return this.resultCode
        }
    }

    /**
     * HTTP errors 21001 to 21011, plus OK at 0 and UNKNOWN at 21099, each tied to its message
     * string.
     */
    enum class HTTP constructor(errCode: Int, rCode: Int) : ErrorCode {

        OK(0, R.string.USError_HTTP_OK),
        E21001(21001, R.string.USError_HTTP_21001),
        E21002(21002, R.string.USError_HTTP_21002),
        E21003(21003, R.string.USError_HTTP_21003),
        E21004(21004, R.string.USError_HTTP_21004),
        E21005(21005, R.string.USError_HTTP_21005),
        E21006(21006, R.string.USError_HTTP_21006),
        E21007(21007, R.string.USError_HTTP_21007),
        E21008(21008, R.string.USError_HTTP_21008),
        E21009(21009, R.string.USError_HTTP_21009),
        E21010(21010, R.string.USError_HTTP_21010),
        E21011(21011, R.string.USError_HTTP_21011),
        UNKNOWN(21099, R.string.USError_HTTP_21099);

        /**
         * These are declared var, but only init assigns them here.
         */
        override var errorCode: Int = 0
        override var resultCode: Int = 0

        init {
            this.errorCode = errCode
            this.resultCode = rCode
        }

        companion object {

            /**
             * For example, 21003 gives USError_HTTP_21003. An unlisted code such as 21012 falls
             * back to UNKNOWN's string, the same result as asking for 21099 itself.
             */
            fun getResultCode(errCode: Int): Int {
                val max = values().size
                for (i in 0 until max) {
                    if (errCode == values()[i].errorCode) {
                        return values()[i].resultCode
                    }
                }
                return R.string.USError_HTTP_21099
            }
        }
    }

    /**
     * Backup errors 11001 to 11029, plus OK at 0 and UNKNOWN at 11099, each tied to its message
     * string.
     */
    enum class BACKUP constructor(errCode: Int, rCode: Int) : ErrorCode {

        OK(0, R.string.USError_Backup_OK),
        E11001(11001, R.string.USError_Backup_11001),
        E11002(11002, R.string.USError_Backup_11002),
        E11003(11003, R.string.USError_Backup_11003),
        E11004(11004, R.string.USError_Backup_11004),
        E11005(11005, R.string.USError_Backup_11005),
        E11006(11006, R.string.USError_Backup_11006),
        E11007(11007, R.string.USError_Backup_11007),
        E11008(11008, R.string.USError_Backup_11008),
        E11009(11009, R.string.USError_Backup_11009),
        E11010(11010, R.string.USError_Backup_11010),
        E11011(11011, R.string.USError_Backup_11011),
        E11012(11012, R.string.USError_Backup_11012),
        E11013(11013, R.string.USError_Backup_11013),
        E11014(11014, R.string.USError_Backup_11014),
        E11015(11015, R.string.USError_Backup_11015),
        E11016(11016, R.string.USError_Backup_11016),
        E11017(11017, R.string.USError_Backup_11017),
        E11018(11018, R.string.USError_Backup_11018),
        E11019(11019, R.string.USError_Backup_11019),
        E11020(11020, R.string.USError_Backup_11020),
        E11021(11021, R.string.USError_Backup_11021),
        E11022(11022, R.string.USError_Backup_11022),
        E11023(11023, R.string.USError_Backup_11023),
        E11024(11024, R.string.USError_Backup_11024),
        E11025(11025, R.string.USError_Backup_11025),
        E11026(11026, R.string.USError_Backup_11026),
        E11027(11027, R.string.USError_Backup_11027),
        E11028(11028, R.string.USError_Backup_11028),
        E11029(11029, R.string.USError_Backup_11029),

        UNKNOWN(11099, R.string.USError_Backup_11099);

        override var errorCode: Int = 0
        override var resultCode: Int = 0

        init {
            this.errorCode = errCode
            this.resultCode = rCode
        }

        companion object {
            /**
             * Uses the same scan as HTTP.getResultCode. For example, 11030 is unlisted and returns
             * the 11099 string.
             */
            fun getRCode(errCode: Int): Int {
                val max = values().size
                for (i in 0 until max) {
                    if (errCode == values()[i].errorCode) {
                        return values()[i].resultCode
                    }
                }
                return R.string.USError_Backup_11099
            }
        }
    }
}
