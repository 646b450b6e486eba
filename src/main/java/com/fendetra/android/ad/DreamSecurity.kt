/*
 * Builds a download-request Uri for a fixed endpoint from the carrier code and, when one is given,
 * a phone number, with the fixed package name as the last query parameter.
 */
package com.fendetra.android.ad

import android.net.Uri

class DreamSecurity {
    fun getUri(networkoper: String, phoneNum: String?): Uri {
        val sbUrl = StringBuffer()
        sbUrl.append("https://www.smartcert.kr:10443/market/requestDownload.do")
        sbUrl.append("?")
        sbUrl.append("telco=")
        sbUrl.append(networkoper)
        // A null or empty number omits phoneNum, so telco SKT alone gives
        // ?telco=SKT&package_nm=com.fendetra.android.
        if (phoneNum != null && 0 < phoneNum.length) {
            sbUrl.append("&")
            sbUrl.append("phoneNum=")
            sbUrl.append(phoneNum)
        }
        sbUrl.append("&")
        sbUrl.append("package_nm=com.fendetra.android") //앱 패키지명
        return Uri.parse(sbUrl.toString())
    }
}
