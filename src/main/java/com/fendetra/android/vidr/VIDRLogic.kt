/*
 * Performs the identity step for a chosen certificate and password according to the sid option
 * stored in MsgManager. execute calls logicIdentification only when that option is 1 or more, and
 * turns any exception into a false result. logicIdentification writes its outcome to MsgManager's
 * mSidResult and mResultSidValue and returns whether the step succeeded. Option 2 checks the
 * supplied resident or business number through verifyIdentity, while options 1, 3 and 6 produce a
 * VID value through computeVidValue.
 */
package com.fendetra.android.vidr

import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.exception.USToolkitException

/**
 * The password is passed through to the toolkit calls for the certificate given to execute.
 */
class VIDRLogic(private val password: String) {

    fun execute(cert: Cert): Boolean {
        // Stays false when the option is below 1, since no identification runs in that case.
        var result = false

        try {
            if (MsgManager.getInstance().mRequestSidOption >= 1) { // 본인확인 요청
                result = logicIdentification(
                    MsgManager.getInstance().mRequestSidOption,
                    MsgManager.getInstance().mRequestSidValue,
                    cert,
                    password
                )
            }
        } catch (ne: NullPointerException) {
            ne.printStackTrace()
        } catch (use: USToolkitException) {
            use.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /* ***************************************************************************
     * 본인확인 정보를 생성하는 함수
     * 본인확인 요청 구분코드에 따라 VID 생성 또는 본인확인 수행
     * ***************************************************************************/
    @Throws(USToolkitException::class)
    fun logicIdentification(idOption: Int, sidvalue: String?, cert: Cert, password: String): Boolean {
        var result = true
        // Option 0 records that no check was done but still returns true; options 4 and 5 change
        // nothing and also return true.
        when (idOption) {
            0 -> {
                MsgManager.getInstance().mSidResult = false // (필수) 본인확인을 수행하지 않음
                MsgManager.getInstance().mResultSidValue = null
            }

            2 -> if (sidvalue == null) {
                MsgManager.getInstance().mSidResult = false // (필수) 처리 결과 및 오류 메시지 반환
                MsgManager.getInstance()
                    .mResultSidValue = "본인확인을 할 수 있는 주민등록번호/사업자번호가 없습니다."
                result = false
            } else if (sidvalue.isEmpty()) {
                MsgManager.getInstance().mSidResult = false
                MsgManager.getInstance().mResultSidValue = "유효하지 옵션이거나 유효하지 않은 파라미터입니다.\n\n옵션이나 파라미터를 먼저 확인해 주세요."
                result = false
            } else {
                // A null from logicVerifyID means the number matched; any non-null string is kept
                // as the failure message.
                val rsidValue = verifyIdentity(cert, password, sidvalue)
                MsgManager.getInstance().mResultSidValue = rsidValue
                if (rsidValue == null) {
                    MsgManager.getInstance().mSidResult = true // (필수) 본인확인 성공 처리
                } else {
                    MsgManager.getInstance().mSidResult = false // (필수) 처리 결과 및 오류 메시지 반환
                    result = false
                }
            }

            1, 3, 6 -> {
                // A null VID is treated as a failure and stored as the null result value.
                val vidValue = computeVidValue(cert, password)
                MsgManager.getInstance().mResultSidValue = vidValue
                if (vidValue == null) {
                    MsgManager.getInstance().mSidResult = false // (필수) 처리 결과 및 오류 메시지 반환
                    result = false
                } else {
                    MsgManager.getInstance().mSidResult = true // (필수) 본인확인 성공 처리
                }
            }

            4, 5 -> {}
            else -> {
                MsgManager.getInstance().mSidResult = false
                MsgManager.getInstance().mResultSidValue = "유효하지 옵션이거나 유효하지 않은 파라미터입니다.\n\n옵션이나 파라미터를 먼저 확인해 주세요."
                result = false
            }
        }
        return result
    }

    /* ***************************************************************************
     * 본인확인 정보 생성(VID 생성)
     * ***************************************************************************/
    @Throws(USToolkitException::class)
    private fun computeVidValue(cert: Cert, password: String?): String? {
        val random = CertToolkitMgr.getInstance().getVIDRandom(cert, password)
        // The encoding follows the option stored in MsgManager, not the idOption argument. 1 or 6
        // give hex, 3 gives Base64, and any other value returns null.
        when (MsgManager.getInstance().mRequestSidOption) {
            1, 6 -> return CertToolkitMgr.getInstance().utilBinToHexString(random)
            3 -> return CertToolkitMgr.getInstance().utilBase64Encode(random)
        }
        return null
    }

    /* ***************************************************************************
     * 본인확인을 수행하는 함수
     * ***************************************************************************/
    private fun verifyIdentity(cert: Cert, password: String?, userRN: String?): String? {
        // The toolkit returns null on success, and logicIdentification relies on that convention.
        return CertToolkitMgr.getInstance().logicVerifyID(cert, password, userRN)
    }

}
