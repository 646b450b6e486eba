/*
 * Shared constants for the cloud screens: the preference file name, token states 0 to 3, request
 * codes for email, PDF, FIDO and non-member flows, portal URLs, and one process-wide mutable
 * operation type.
 */
package com.fendetra.android.cloud.common

import com.fendetra.fidota.common.Constants

class CloudConstants {
    companion object {
        const val SECAAS_DATABASE = "SecaasInfo"
        const val ALL_EXPIRED_TOKEN = 3
        const val EXPIRED_TOKEN = 2
        const val NORMAL_TOKEN = 1
        const val NOT_FOUND_TOKEN = 0
        const val EMAIL_AUTH     = 101
        const val SELECT_PDF     = 102
        const val EXTERNAL_PDF   = 103
        const val FIDO_AUTH      = 201
        const val NON_MEMBER_AUTH = 211
        const val WEB_PORTAL_URL = "https://portal.example:8443"
        const val WEB_PORTAL_HELP_URL = "https://help.example/%ec%a0%84%ec%9e%90%ec%84%9c%eb%aa%85-%eb%b0%a9%eb%b2%95"
        /**
         * Mutable and shared by every caller in the process; it stays null until some code assigns
         * it.
         */
        var mOperationType: Constants.OperationType? = null
    }
}
