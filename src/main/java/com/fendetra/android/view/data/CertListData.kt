/*
 * Holds the display fields for one certificate list row. A row is built either from a bare name or
 * from a Cert whose validity dates, policy and subject DN are turned into strings by CertUtil.
 * Fields can be set only in the constructors.
 */
package com.fendetra.android.view.data

import com.fendetra.android.core.Cert
import com.fendetra.android.util.CertUtil

class CertListData {
    var certStatus: Int = 0
        private set
    var certUse: String? = null
        private set  // 인증서 용도 정보
    var certName: String? = null
        private set // 인증서 주체
    var certIssue: String? = null
        private set // 인증서 발급자
    var certDate: String? = null
        private set // 유효기간

    constructor(certName: String?) {
        certName?.let {this.certName = certName}
    }

    constructor(cert: Cert?) {
        // A null cert leaves every text field null and certStatus at 0.
        if(cert == null) return

        val notBefore = cert.certValidityNotBefore
        val notAfter = cert.certValidityNotAfter
        val subjectDN = cert.subjectDN
        // The status is computed from both validity bounds, while the shown date uses only
        // notAfter.
        certStatus = CertUtil.getExpiredType(notBefore, notAfter)
        certUse = CertUtil.getCertPolicyString(cert.certPolicy)
        certName = CertUtil.parseDN(subjectDN, "cn")
        // Both the name and certIssue come from the subject DN: the name from its cn part and
        // certIssue from its o part.
        certIssue = CertUtil.parseDN(subjectDN, "o")
        certDate = CertUtil.getDate(notAfter)
    }
}
