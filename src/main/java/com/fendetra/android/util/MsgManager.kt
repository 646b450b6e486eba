/*
 * Keeps the request and result state of one certificate operation in a single shared instance, so
 * that different screens read the same values. Callers fill fields such as the SID option, the
 * return parameters and the output bytes while processing. They then read mSidResultParam and
 * returnParam to build the query string sent back. initValue restores the request defaults, and
 * CertToolkitMgr performs the Base64 conversion of input and output data.
 */
package com.fendetra.android.util

import com.fendetra.android.core.CertToolkitMgr
import java.net.URLEncoder

class MsgManager private constructor() {

    companion object {
        private var sInstance: MsgManager? = null

        // 싱글턴
        fun getInstance(): MsgManager {
            // The instance is created on the first call and returned on every call after that.
            if (sInstance == null) {
                sInstance = MsgManager()
            }
            return sInstance as MsgManager
        }

        // The same instance, for the callers that read it as a property.
        @get:JvmName("instanceProp")
        val instance: MsgManager
            get() = getInstance()
    }

    var mResultSidValue: String? = null
    var mSidResult: Boolean = false
    private var mProcessSuccess: Boolean = false
    var mIsNextCallingActivity: Boolean = false
    var mInputDataByte: ByteArray? = null
        private set
    var mOutputDataByte: ByteArray? = null
    var mProxyURL: String? = null
    /**
     * Starts at -1. initValue sets it to 0 and setDebugLevel stores the parsed number, and only
     * this class can write it.
     */
    var mDebugLevel : Int = -1
        private set
    var mRequestCode: Int = -1
    var mReturnURL: String? = null
    var mEtaxOption: Int = 0
    var mRequestSidOption: Int = -1
    var mEtaxData: String? = null
    var mBrowserTab: String? = null
    var mEtaxResult: String? = null
    var mUserAgent : String? = null
    var mRequestSidValue: String? = null
    var mAdClicked = false

    // Passing Parameter: for subjectDN check
    var mSubjectDn: String? = null

    var mReturnParams: Array<String>? = null
        private set

    /**
     * The bytes are encoded again on every read, so the result follows later changes to
     * mOutputDataByte. The result is null when there are no output bytes.
     */
    val mOutputBase64Data: String?
        get() {
            if (mOutputDataByte != null) {
                val utilMgr = CertToolkitMgr.getInstance()
                return utilMgr.utilBase64Encode(mOutputDataByte)
            }
            return null
        }

    fun getOutputDataByte(): ByteArray? {
        return mOutputDataByte
    }

    val mSidResultParam: String?
        get() {
            var param: String? = null

            // With option 1, success returns the SID value itself, so "abc" gives
            // "sidCheck=0&sidResult=abc". Option 2 reports only "success". Both options report
            // failure as sidCheck=1, and any other option, including the reset value -1, yields
            // null.
            when (mRequestSidOption) {
                1 -> param = if (mSidResult) {
                    "sidCheck=0&sidResult=" + mResultSidValue
                } else {
                    "sidCheck=1&sidResult=fail"
                }
                2 -> param = if (mSidResult) {
                    "sidCheck=0&sidResult=success"
                } else {
                    "sidCheck=1&sidResult=fail"
                }
            }

            return param
        }

    val returnParam: String
        get() {
            var rParams = ""
            if (mReturnParams != null) {
                val rParamSb = StringBuffer()
                var i = 0
                val n = mReturnParams!!.size
                // Each entry adds its own leading "&rtnParam=" pair, so ["a","b"] gives
                // "&rtnParam=a&rtnParam=b", which can be appended to an existing query. Values are
                // URL-encoded, and no parameters gives an empty string.
                while (i < n) {
                    rParamSb.append("&").append("rtnParam").append("=").append(URLEncoder.encode(mReturnParams!![i], "UTF-8"))
                    ++i
                }
                rParams = rParamSb.toString()
            }
            return rParams
        }

    fun hasBrowserTab(): Boolean {
        return if (mBrowserTab != null && mBrowserTab!!.isNotEmpty()) true else false
    }

    fun hasProxyURL(): Boolean {
        return if (mProxyURL != null && mProxyURL!!.isNotEmpty()) true else false
    }

    /**
     * This sets mDebugLevel to 0 rather than its starting value of -1. It leaves mProcessSuccess,
     * mEtaxData, mUserAgent, mSubjectDn and mAdClicked as they were.
     */
    fun initValue() {
        mRequestCode = -1
        mReturnURL = null
        mIsNextCallingActivity = false
        mEtaxOption = 0
        mEtaxResult = null
        mRequestSidOption = -1
        mRequestSidValue = null
        mSidResult = false
        mResultSidValue = null
        mBrowserTab = null
        mProxyURL = null
        mReturnParams = null
        mInputDataByte = null
        mOutputDataByte = null
        mDebugLevel = 0
    }

    fun isProcessSuccess(): Boolean {
        return mProcessSuccess
    }

    fun messageCheck(originMessage: String?): String {
        var message = originMessage

        // Codes are matched as substrings in this order, so a message containing both 3101 and
        // 3061 gets the 3101 text. Any other non-null message is returned unchanged, and only null
        // gets the generic failure text.
        if (originMessage != null && originMessage.contains("3101")) message = "인증서 비밀번호가 일치하지 않습니다.[3101]"
        else if (originMessage != null && originMessage.contains("3061")) message = "인증서 사용자 정보가 일치하지 않습니다.[3061]"
        else if (originMessage != null && originMessage.contains("3107")) message = "검증에 실패하였습니다.[3107]"
        else if (originMessage == null) message = "요청하신 작업에 실패하였습니다."

        return message
    }

    fun setDebugLevel(value: String?) {
        if (value == null) return

        // A non-numeric value such as "abc" sets the level to 0, while a null value keeps the
        // current level.
        try {
            mDebugLevel = Integer.parseInt(value)
        }
        catch (e: Exception) {
            mDebugLevel = 0
        }
    }

    fun setInputDataBase64(inputData: String?) {
        val utilMgr = CertToolkitMgr.getInstance()
        mInputDataByte = utilMgr.utilBase64Decode(inputData)
    }

    fun setMOutputBase64Data(value: String?) {
    }

    fun setOutputDataByte(data: ByteArray?) {
        this.mOutputDataByte = data
        if (data != null) CertToolkitMgr.getInstance().utilBase64Encode(data)
    }

    fun setProcessSuccess(processSuccess: Boolean) {
        mProcessSuccess = processSuccess
    }

    fun setResult(inputData: ByteArray) {
        mInputDataByte = inputData
    }

    fun setReturnParam(params: Array<String>?) {
        mReturnParams = params
    }

    /**
     * An empty list keeps the previous mReturnParams. The array overload, by contrast, always
     * replaces the field, even with null.
     */
    fun setReturnParam(param: List<String>) {
        if (param.isNotEmpty()) {
            mReturnParams = param.toTypedArray()
        }
    }
}
