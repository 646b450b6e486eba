/*
 * Serves as the Android application class: on startup it creates the Firebase Analytics instance,
 * and its companion object holds app-wide keys, numeric codes and shared mutable state. onCreate
 * stores the analytics instance in mAnalytics, and sendEventFirebaseAnalytics later reads it, so
 * events sent before onCreate runs are dropped without error. The shared-preference helpers reopen
 * the named preference file on every call and read or write a single string value. Ad data reaches
 * the companion through the setters, and every caller in the process sees the same lists and
 * counters.
 */
package com.fendetra.android.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.fendetra.android.model.BannerAD
import com.fendetra.android.model.PopupADMeta
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * 필요한 콤포넌트, 상수를 선언한 부분.
 */
class FendetraSign : MultiDexApplication() {

    /**
     * Everything here is static-like and process-wide, so the const keys are fixed at compile
     * time, while the var fields are shared mutable state that every screen reads and writes
     * directly.
     */
    companion object {
        /**
         * Stays null until onCreate assigns it; every use goes through a safe call, so a null
         * value turns analytics logging into a no-op instead of a crash.
         */
        var mAnalytics: FirebaseAnalytics? = null

        /*
         * Camel Case
         */
        const val CAMEL_RESULT_STATE = "resultState"
        const val REQUEST_CODE = "requestCode"
        /**
         * Bundle and map keys are case-sensitive, so this key and CAMEL_RESULT_STATE
         * ("resultState") name two different entries; a value stored under one is not found under
         * the other.
         */
        const val RESULT_STATE = "resultstate"
        const val RESULT = "result"
        const val DATA = "data"
        const val MESSAGE = "Message"
        const val STATUS = "Status"
        const val TRANSACTION_ID = "transactionId"
        const val VERSION = "Version"
        const val MAJOR = "Major"
        const val BODY = "body"
        const val HEADER = "Header"
        const val MINOR = "Minor"
        /**
         * Operation codes run from 200 to 203 but are not declared in value order: DELETE is 202
         * and VERIFY is 203, so code that compares these values must use the constants rather than
         * their position in the list.
         */
        const val REGISTE = 200
        const val MODIFY = 201
        const val VERIFY = 203
        const val DELETE = 202
        const val PASSWORD = "password"
        const val TOKEN_INFO = "TokenInfo"
        const val ACCESS_TOKEN = "accessToken"
        const val REFRESH_TOKEN = "refreshToken"
        const val TOKEN = "Token"
        const val AGENT_SAMSUNG = "samsung"
        const val AGENT_CHROME = "chrome"
        const val AGENT_NATE = "nate"
        const val AGENT_NAVER = "naver"
        const val AGENT_DAUM = "daum"
        const val AGENT_FIREFOX = "firefox"
        const val USER_AGENT = "userAgent"
        const val TID = "tid"
        const val RTN_PARAM = "rtnParam"
        const val CERT_PASSWORD = "certPassword"
        const val BIO_TYPE = "bioType"
        const val CERT_OIDS = "certOIDs"
        const val PUBLIC_KEY = "PublicKey"
        const val R = "R1"
        const val R2 = "R2"
        const val HASH = "Hash"
        const val CMD = "CMD"
        const val OPERATION = "op"
        const val FILE_DATA = "FileData"
        const val FILE_NAME = "FileName"
        const val FILE_TYPE = "FileType"
        const val RET_URL = "retURL"
        const val CALLER_URL_SCHEME = "caller_url_scheme"
        const val EMAIL = "email"
        const val BI_SIGN_CERT = "bSignCert"
        const val BI_SIGN_PRIKEY = "bSignPriKey"
        const val BI_KM_CERT = "bKMCert"
        const val BI_KM_PRIKEY = "bKMPriKey"
        const val CERT_LIST = "certList"
        const val SIGN_CERT = "signCert"
        const val SIGN_PRIKEY = "signPri"
        const val KM_CERT = "kmCert"
        const val KM_PRIKEY = "kmPri"
        /**
         * Numeric SID options from 1 to 6 are also declared out of order, because SID_ID_CHECK is
         * 2 and SID_VID_R is 1; SID_OPTION, SID_CHECK, SID_RESULT and SID_VALUE below are the
         * string keys they travel under.
         */
        const val SID_ID_CHECK = 2
        const val SID_VID_R = 1
        const val SID_NO_PLAINTEXT = 3
        const val SID_P7_AND_UUID = 4
        const val SID_P7_AND_CERT_DN = 5
        const val SID_P7_AND_CERT_DN_AND_R = 6
        const val SID_OPTION = "sidOption"
        const val SID_CHECK = "sidCheck"
        const val SID_RESULT = "sidResult"
        const val SID_VALUE = "sidValue"
        const val CERT_DN = "certdn"
        /**
         * Integer and string result codes pair up, so CODE_SUCCESS 0 matches STRING_SUCCESS "0"
         * and CODE_FAIL 1 matches STRING_FAIL "1"; use the form that the receiving side compares
         * against.
         */
        const val CODE_SUCCESS = 0
        const val CODE_FAIL = 1
        const val STRING_SUCCESS = "0"
        const val STRING_FAIL = "1"
        const val MSG_SUCCESS = "success"
        const val MSG_FAIL = "fail"
        const val PRODUCT_TYPE = "product_type"
        /**
         * As a const, this flag is inlined at compile time, so changing it requires a rebuild of
         * every module that reads it.
         */
        const val IS_REAL_MODE = true
        const val AUTH_TOKEN = "authToken"
        const val VALUE_KEY = "value"
        const val SERVER_URL = "serverUrl"
        const val URL = "url"
        const val PRIVATE_POLICY_URL = "https://www.certvendor.example/glca/01_5_05.jsp"
        const val REAL_MAIN_AD_URL = "https://www.signapp.example/ADBanner/json/mainAdData.json"
        const val REAL_BANNER_AD_URL = "https://www.signapp.example/ADBanner/json/bannerAdData.json"
        const val REAL_POPUP_AD_URL = "https://www.signapp.example/ADBanner/json/popAdNewData.json"
        const val TEST_MAIN_AD_URL = "https://marketing.certvendor.example/ADBanner/json/mainAdData.json"
        const val TEST_BANNER_AD_URL = "https://marketing.certvendor.example/ADBanner/json/bannerAdData.json"
        const val TEST_POPUP_AD_URL = "https://marketing.certvendor.example/ADBanner/json/popAdNewData.json"
        const val CONTENT = "content"
        const val TITLE = "title"
        const val FIREBASE_ID = "fendetra"
        const val FIREBASE_URL = "http://fcm.googleapis.com/fcm/register"
        const val UUID = "uuid"
        const val TO = "to"
        const val PUSH_PROTOCOL = "pushProtocol"
        const val JSON_PROTOCOL = "json_protocol"
        const val TYPE = "type"
        const val USER_VERIFICATION = "userVerification"
        const val MRS_URL = "mrsUrl"
        const val ALIAS = "FENDETRA"
        const val SERVICE_TYPE = "serviceType"
        const val SERVICE_NAME = "serviceName"
        const val POSITION = "position"
        const val APPROVAL_CODE = "appvNum"
        const val SIGN_DATA = "signData"
        const val folderName = "fendetra"
        const val ERROR = "error"
        const val VERSION_CHECK_URL = "https://www.signapp.example/crs/Android_Version.cnf"
        const val INIT_PAGE = "InitPage"
        const val FIDO_SERVER_URL = "fidoServerUrl"
        const val FIDO_LICENSE = "license"
        const val FIDO_APP_KEY = "FjwmADucTpH8DYr1CMK3GxRliWFr+fWsgHjQlUA3CaFDCmkqDT9aXVC2rIK3jGulmJB/kkOcwXoitPslHEwaLBP1v3wsBDSgS1LLLzCZBz61BDFWFOqUILLgYxE2YbmtMeLlmg=="
        const val APP_KEY = "appkey"
        const val RELAY_SERVER_URL = "relayServerUrl"
        const val USER_NAME = "userName"
        const val USER_EMAIL = "userEmail"
        const val USER_ID = "userId"
        const val CIPHER_TEXT = "CipherText"
        /**
         * A mutable global with no initial value; readers must handle null until some caller
         * assigns it.
         */
        var USER_TRANSACTION_ID: String? = null
        var userName: String? = null
        const val RSA_ALGORITHM = "RSA/ECB/PKCS1Padding"
        const val AES_ALGORITHM = "AES/CBC/PKCS5Padding"
        const val SHA_256 = "SHA-256"
        /**
         * Declared as var, so setUniSignKey can replace this value at runtime, and every later
         * read in the process sees the new value.
         */
        var uniSignKey = "KJwZQ2Sgi0y8olA/LwcFYw=="
        const val MAX_AUTH_COUNT = "MaxAuthCount"
        const val BUNDLE_URL = "bundleUrl"
        const val BUNDLE_TID = "bundleTid"
        /**
         * KFIDO 파라미터
         */
        const val IS_K_FIDO = "isKFIDO"
        /**
         * Upper-case keys kept apart from the lower-case TID ("tid") and RESPONSE ("response")
         * keys, because the keys are case-sensitive and "TID" and "tid" do not match.
         */
        const val UPPER_FIDO = "FIDO"
        const val UPPER_FIDO_PINPAD = "FIDO_PINPAD"
        const val UPPER_TID = "TID"
        const val UPPER_REQUEST = "REQUEST"
        const val UPPER_RESPONSE = "RESPONSE"
        const val DIVISION = "division"
        const val CONTENT_TYPE = "content_type"
        /**
         * Dialog Message Types
         */
        /**
         * Common
         */
        const val DLG_LOAD_FAIL = 100
        const val DLG_LOAD_CHK = 101
        /**
         * 도메인 체크(인증서에서 다룸)
         */
        const val DLG_CHECK_ROOT_FAIL = 102
        /**
         * App Version Checking
         */
        const val DLG_APPVNUM = 103
        /**
         * App Version Fail
         */
        const val DLG_APPVNUM_FAIL = 104
        /**
         * HTTPS connect success.
         */
        const val DLG_CONNECTED = 105
        /**
         * Import
         */
        const val DLG_IMPORT_FAIL = 106
        /**
         * Certificate Import
         */
        const val DLG_IMPORT_CERT_TIME_OUT = 107
        /**
         * Export
         */
        const val DLG_EXPORT_FAIL = 108
        /**
         * Certificate Export
         */
        const val DLG_EXPORT_CERT_TIME_OUT = 109
        /**
         * DLG_PROCESSING : 로딩 Dialog
         */
        const val DLG_PROCESSING = 110
        /**
         * DLG_PROCESSING_RESULT : 로딩 결과창을 띄우기 위한 Dialog Message Types
         */
        const val DLG_PROCESSING_RESULT = 111
        /**
         * DLG_SUCCESS : 성공 메시지 띄우기 위한 Dialog Message Types
         */
        const val DLG_SUCCESS = 112
        /**
         * Dialog type codes form a run with no gaps from 100 (DLG_LOAD_FAIL) to 124
         * (DLG_EXISTENCE), so each value is unique among the dialog codes; a new dialog type
         * should take 125 to keep them distinct.
         */
        const val DLG_FAIL = 113
        const val DLG_RECHECK_PASSWORD = 114
        /**
         * DLG_VERIFY_PROCESSING : 검증중.. Dialog Message Types
         */
        const val DLG_VERIFY_PROCESSING = 115
        /**
         * DLG_VERIFY_SUCCESS : 검증성공 Dialog Message Types
         */
        const val DLG_VERIFY_SUCCESS = 116
        /**
         * DLG_VERIFY_FAIL : 검증실패 Dialog Message Types
         */
        const val DLG_VERIFY_FAIL = 117
        /**
         * DLG_DELETE : 삭제
         */
        const val DLG_DELETE = 118
        /**
         * DLG_DELETE_PROCESSING : 삭제중.. Dialog Message Types
         */
        const val DLG_DELETE_PROCESSING = 119
        /**
         * DLG_DELETE_SUCCESS : 삭제성공 Dialog Message Types
         */
        const val DLG_DELETE_SUCCESS = 120
        /**
         * DLG_DELETE_FAIL : 삭제실패 Dialog Message Types
         */
        const val DLG_DELETE_FAIL = 121
        /**
         * These last three dialog codes, 122 to 124, continue the run after DLG_DELETE_FAIL at
         * 121.
         */
        const val DLG_DISISSUE = 122
        const val DLG_ESIGN_CERT = 123
        const val DLG_EXISTENCE = 124

        const val BANNER_AD_INFO = "adInfo"
        const val POPUP_AD_INFO = "popupAdInfo"
        /**
         * Ad counters and indexes start at 0 and persist only in memory for the life of the
         * process, so they reset whenever the app process restarts.
         */
        var curIndex : Int = 0
        var mainADVersion : Int = 0
        var mainADRunTime : Int = 0
        var bannerADRunTime : Int = 0
        var bannerADList = ArrayList<BannerAD>()
        /**
         * Kept private so that writes go through setMainADList; getMainBannerList hands out the
         * same list instance, so changes made by a caller change the stored list too.
         */
        private var mainBannerList = ArrayList<BannerAD>()
        var popupADMeta: PopupADMeta? = null
        const val PASSCODE_MODE = "passcodeMode"
        const val WEBVIEW_MODE = "WebviewMode"

        /** - External PDF App / Authentication */
        const val EXTERNAL_PDF = "externalPdf"
        const val RESPONSE = "response"

        const val WEBVIEW_TAB = "webviewTab"

        /**
         * Overwritten on every helper call with the file named by the latest fieldName, so its
         * value after a call says nothing about which file an earlier caller used.
         */
        private var sharedPreferences: SharedPreferences? = null

        /**
         * Returns null when context is null, or when the file has no entry for key, because null
         * is the default passed to getString.
         */
        fun getSharedPreferenceData(context: Context?, fieldName: String, key: String): String? {
            sharedPreferences = context?.getSharedPreferences(fieldName, MODE_PRIVATE)
            return sharedPreferences?.getString(key, null)
        }

        /**
         * With a null context nothing is written and no error is raised; apply() queues the write
         * asynchronously, so a read right after this call in the same process still sees the new
         * value through the in-memory preferences object.
         */
        fun setSharedPreferenceData(context: Context?, fieldName: String, key: String, value: String) {
            var editor: SharedPreferences.Editor? = null
            sharedPreferences = context?.getSharedPreferences(fieldName, MODE_PRIVATE)
            if (sharedPreferences != null) editor = sharedPreferences?.edit()
            if (editor != null) editor.putString(key, value)
            editor?.apply()
        }

        /**
         * Stores the caller's list by reference rather than copying it, so later changes the
         * caller makes to that list are visible here.
         */
        private fun storeMainBannerList(list: ArrayList<BannerAD>) {
            mainBannerList = list
        }

        /**
         * Returns the live stored list, which is empty until setMainADList is first called.
         */
        fun getMainBannerList(): ArrayList<BannerAD> {
            return mainBannerList
        }

        /**
         * Logs a standard SELECT_CONTENT event, with id as the item ID and contentType under the
         * custom "content_type" key; it does nothing if onCreate has not yet set mAnalytics.
         */
        fun sendEventFirebaseAnalytics(id: String, contentType: String) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            bundle.putString(CONTENT_TYPE, contentType)
            mAnalytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }

        // Getter/setter functions for the callers that use Java accessor syntax on these properties.
        @JvmName("uniSignKeyFn") fun getUniSignKey(): String = uniSignKey
        /**
         * The getter and this setter share one JVM name, which works because their parameter lists
         * differ: getter overloads take no argument and setter overloads take one.
         */
        @JvmName("uniSignKeyFn") fun setUniSignKey(key: String) { uniSignKey = key }
        @JvmName("bannerADListFn") fun getBannerADList(): ArrayList<BannerAD> = bannerADList
        @JvmName("userNameFn") fun getUserName(): String? = userName
        @JvmName("mainADRunTimeFn") fun setMainADRunTime(runTime: Int) { mainADRunTime = runTime }
        @JvmName("bannerADRunTimeFn") fun setBannerADRunTime(runTime: Int) { bannerADRunTime = runTime }
        @JvmName("popupADMetaFn") fun setPopupADMeta(meta: PopupADMeta) { popupADMeta = meta }

        /**
         * The cast requires the argument to actually be an ArrayList at runtime; the list object
         * itself then becomes the stored main banner list.
         */
        fun setMainADList(mainADList: MutableList<BannerAD>) {
            storeMainBannerList(mainADList as ArrayList<BannerAD>)
        }
    }

    /**
     * super.onCreate() must run first so that the application base class can finish setup before
     * the analytics instance is requested.
     */
    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        // Uses the application itself as the context, which lives for the whole process, so the
        // stored instance stays valid for later static calls.
        mAnalytics = FirebaseAnalytics.getInstance(this)
    }

}
