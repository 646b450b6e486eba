package com.fendetra.android.fido

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Base64
import android.view.View
import android.view.Window
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.connection.HttpConnection
import com.fendetra.android.connection.HttpResult
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.IntentHelper.CallerType
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.CertListFragment
import com.fendetra.fidota.Fido
import com.fendetra.fidota.auth.FidoUtil
import com.fendetra.fidota.common.CCFido
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.common.Constants.OperationType
import com.fendetra.fidota.common.Constants.ResponseStatusCode
import com.fendetra.fidota.error.FidoErrorDefine.ErrorCode
import com.fendetra.fidota.error.FidoResult
import com.fendetra.fidota.model.FidoProtocol
import com.fendetra.fidota.model.PushProtocol
import com.fendetra.fidota.model.uafrequest.RequestResultMsg
import com.google.gson.Gson

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.HashMap

/**
 * Fido 메인 비지니스 로직 Activity
 */
class FidoActivity : BasisActivity() {

    /**
     * Set in onCreate from the launching intent. parseIntent changes APPLICATION to HYBRID when a
     * json_protocol query parameter exists, and initialize sets LIBRARY when the intent has no
     * data and is not PUSH. sendResult and responseResultParsingHandler use it to decide how the
     * result leaves the activity.
     */
    private var callerType: CallerType? = null
    /**
     * Library singleton assigned in initialize; the handlers use fido?., so a call made before
     * initialize does nothing rather than failing.
     */
    private var fido: Fido? = null
    /**
     * Assigned to this in initialize. The start methods dereference it with !!, so they depend on
     * initialize having run first.
     */
    private var context: Context? = null
    /**
     * Resolved in startFidoFlow, then overwritten by processRegistrationResponse,
     * processAuthenticationResponse, tcContentHandler and the dereg chain. Every handler and
     * onActivityResult branches on its current value.
     */
    private var operationType: OperationType? = null

    /**
     * Decoded from json_protocol for HYBRID and WEB callers, or copied from the push payload. When
     * it is null, the request builders fall back to userName, and requestHandler routes a
     * registration answer to processAuthenticationResponse instead of processRegistrationResponse.
     */
    private var fidoProtocol: FidoProtocol? = null
    private var pushProtocol: PushProtocol? = null
    /**
     * Raw URL-safe Base64 text of the json_protocol query parameter; startFidoFlow decodes it to
     * JSON and then to a FidoProtocol.
     */
    private var jsonProtocol: String? = null
    /**
     * Holds the composite name built by buildUserName or buildUserNameWithService, for example
     * "u1_*svc" or "u1_*svc_*KF". The same text is stored in Constants, which is where the
     * verification lookups read it.
     */
    private var userName: String? = null
    private var serviceName: String? = null
    /**
     * Target of every sendConnection call in this class and dereferenced with !!, so it must be
     * set before any request. resolveOperationType also treats a null value, with no product type,
     * as the passcode route.
     */
    private var fidoServerUrl: String? = null
    /**
     * For WEB callers this is the scheme used to return the result; for WEB and PUSH it also
     * yields the source id passed to initFidoApp through Util.getAppID.
     */
    private var callerUrlScheme: String? = null
    private var productType: String? = null
    /**
     * Result of the last library initialization. Its toString() is what sendResult returns when
     * initialization fails.
     */
    private var fidoResult: FidoResult? = null
    /**
     * Set only by the "InitReg" op; fidoOperation then deletes the stored registration user name
     * before starting registration.
     */
    private var isInitReg: Boolean = false
    /**
     * Set by the "Dereg" op, which first runs an authentication. After that authentication
     * succeeds, responseResultParsingHandler switches to REQ_DEREGISTRATION. While it is set, the
     * child activities also receive NOT_MAX_AUTH_COUNT.
     */
    private var isDereg: Boolean = false
    /**
     * Mirrors whether updateProgressDialog last opened or closed the dialog, because type 110
     * toggles based on this flag rather than on the dialog's own state.
     */
    private var isProgressShowing: Boolean = false
    /**
     * Created in initialize and recreated in processRegistrationResponse. It stores the chosen
     * verification value per user name, which requestResultParsingHandler reads back.
     */
    private var fidoUtil: FidoUtil? = null
    /**
     * The "content" extra from an APPLICATION caller. When it is non-empty, "Auth" becomes a
     * transaction confirmation and this text is sent as the content in startAuthentication.
     */
    private var tcMessage: String? = null
    /**
     * APPLICATION extra; the value 1 sets Constants fido type 1, and any other value sets 0.
     */
    private var serviceType = 0
    private var operation: String? = null
    /**
     * Starts as the intent extra (default 0) and is compared against the license and device lists
     * in processAuthenticationResponse. requestResultParsingHandler later overwrites it with the
     * value stored in fidoUtil.
     */
    private var userVerification = 0
    /**
     * Only filled for PUSH callers. It is echoed as the "transactionId" extra in every result
     * intent, and is null for the other caller types.
     */
    private var transactionId: String? = null
    /**
     * Used only when operationType resolves to null. checkPasscodeRequest launches
     * PasscodeActivity for 200, 202 or 205 and shows an error for any other value, including the
     * default 0.
     */
    private var passcodeRequestCode = 0
    private var gson = Gson()

    /**
     * onRequestPermissionsResult ignores any callback whose request code differs from this one.
     */
    private val permissionRequestCode = 1
    /**
     * Passed to initFidoApp for APPLICATION and HYBRID callers; WEB and PUSH callers pass
     * webInitCode instead.
     */
    private val appInitCode = 200
    private val webInitCode = 300
    /**
     * Action code handed to doIntent when a WEB caller's result is sent back through its URL
     * scheme.
     */
    private val webActionCode = 1

    /**
     * Built in onCreate. updateProgressDialog replaces it with a new instance for fido type 1
     * registration, authentication and confirmation, and reuses it in all other cases.
     */
    private var progressDialog: DialogProgressView? = null
    /**
     * Captured from the library's parse of the server request. It is forwarded to FingerActivity
     * and included in the registered and unregistered user results.
     */
    private var authToken: String? = null

    /**
     * Receives the HttpResult of the first server round trip. A connection error or an empty body
     * shows an alert, and a non-COMPLETE status ends the activity with that status. Otherwise the
     * response is dispatched by the operation type recorded in the HttpResult.
     */
    @SuppressLint("HandlerLeak")
    private val requestHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A null obj leaves both messages null, so it falls into the empty-body alert branch
            // below.
            val responseData = msg.obj as HttpResult?
            var responseMessage: String?
            var errorMessage: String?

            responseMessage = responseData?.responseMessage
            errorMessage = responseData?.errorMessage
            // A connection error message takes precedence: any body that arrived alongside it is
            // ignored.
            if (errorMessage != null && errorMessage.isNotEmpty()) {
                //Http 연결 에러
                alertDialogShow(R.string.request_result_result, errorMessage, true)
                return
            }
            else if (responseMessage == null || responseMessage.isEmpty()) {
                //서버로 부터 수신 메세지 없음.
                val noReceivedFidoMessage = resources.getString(R.string.message_fido_not_received_message_from_fido_server)
                alertDialogShow(R.string.request_result_result, noReceivedFidoMessage, true)
                return
            }
            else {
                // When parsing yields null, the status check is skipped and the response still
                // goes to the dispatch below.
                val requestResultMsg = gson.fromJson<RequestResultMsg>(responseMessage, RequestResultMsg::class.java)
                if (requestResultMsg != null) {
                    // Any status other than COMPLETE, such as FAIL or ERROR, is returned to the
                    // caller as FidoResult(statusCode, description), and the activity ends.
                    if (requestResultMsg.statusCode != ResponseStatusCode.COMPLETE.value()) {
                        //FAIL, ERROR 인 경우.
                        val result = FidoResult(requestResultMsg.statusCode, requestResultMsg.description)
                        sendResult(result.toString())
                        return
                    }
                }

                // Dispatches on the operation type recorded in the HttpResult, which each start
                // method fills from operationType when it sends the request.
                responseData?.let {
                    when (it.operationType) {
                        OperationType.REQ_REGISTRATION -> {
                            // Only a requested registration runs this guard: if the library
                            // already holds userInfo, the caller receives
                            // IS_ALREADY_REGISTERED_USER with the current authToken, and no
                            // registration is attempted.
                            if (operationType == OperationType.REQ_REGISTRATION) {
                                if (fido?.userInfo != null) {
                                    val result = FidoResult(ErrorCode.IS_ALREADY_REGISTERED_USER.value(), "ALREADY REGISTERED USER", authToken)
                                    sendResult(result.toString())
                                    return
                                }
                            }

                            // APPLICATION and LIBRARY callers have no fidoProtocol, so their
                            // method is chosen from the userVerification value. Callers with a
                            // protocol match against fidoProtocol.bioType instead.
                            if (fidoProtocol == null) {
                                processAuthenticationResponse(responseMessage)
                            } else {
                                processRegistrationResponse(responseMessage)
                            }
                        }
                        // Authentication and confirmation answers go straight to library parsing;
                        // the outcome arrives on requestResultParsingHandler.
                        OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                            fido?.requestMessageResultParsing(responseMessage, it.operationType, requestResultParsingHandler, null)
                        }
                        OperationType.REQ_DEREGISTRATION -> {
                            // The library carries out deregistration with the server message and
                            // reports the outcome to deRegistrationFinishHandler.
                            fido?.deRegistrationExecute(responseMessage, deRegistrationFinishHandler)
                        }
                        else -> {

                        }
                    }
                }
            }

        }
    }

    /**
     * Receives the server's answer to the second round trip, which is the RESPONSE map posted from
     * onActivityResult. It hands that answer to the library, whose verdict arrives on
     * responseResultParsingHandler.
     */
    @SuppressLint("HandlerLeak")
    private val responseHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val responseData = msg.obj as HttpResult?
            if (responseData?.responseMessage == null) {
                // A missing HttpResult or a null body ends here with an alert; nothing is parsed.
                val noReceivedFidoMessage = resources.getString(R.string.message_fido_not_received_message_from_fido_server)
                alertDialogShow(R.string.request_result_result, noReceivedFidoMessage, true)
                return
            }
            responseData!!.let {
                val responseMessage = it.responseMessage
                if (responseMessage != null) {
                    if (it.operationType != null) {
                        when (it.operationType) {
                            // Passes the operationType field, not the HttpResult's type. The !!
                            // holds because onActivityResult only posts this request for these
                            // three types.
                            OperationType.REQ_REGISTRATION, OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                                fido?.responseMessageResultParsing(responseMessage, operationType!!, responseResultParsingHandler)
                            }
                            else -> {

                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Shows a FidoResult's TC_CONTENT_MSG text in a dialog; a result carrying an error is dropped
     * without any message. Confirming re-reads the stored verification value and asks the library
     * to parse tcMessage. Cancelling only dismisses the dialog.
     */
    @SuppressLint("HandlerLeak")
    private val tcContentHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val tcResult = msg.obj as FidoResult
            if (tcResult.errCode != ErrorCode.NO_ERROR.value()) {
                return
            }
            // The cast requires that entry to be present and to be a String.
            val content = tcResult.resultSparse[FidoResult.FidoResultKey.TC_CONTENT_MSG.value()] as String


            showAlert(content, R.string.confirm,
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.dismiss()
                        if (fidoUtil == null) {
                            fidoUtil = FidoUtil(context)
                        }
                        // This local shadows the field, so the userVerification field keeps its
                        // earlier value here.
                        val userVerification = fidoUtil!!.getUserVerification(Constants.getUserName())
                        // Only the stored value 2 switches the operation to
                        // REQ_TRANSACTION_CONFIRMATION; 0 and any other value keep the current
                        // operationType.
                        if (userVerification != 0) {
                            if (userVerification == 2) {
                                operationType = OperationType.REQ_TRANSACTION_CONFIRMATION
                            }
                        }
                        // tcMessage is the text parsed here, and the result is reported to
                        // requestResultParsingHandler like a normal server request.
                        fido?.requestMessageResultParsing(tcMessage, operationType, requestResultParsingHandler, null)
                    },
                    R.string.cancel,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })

        }
    }

    /**
     * Takes the library's parse of the server's request. An error ends the activity with that
     * error. Otherwise the stored verification value picks the child activity: 2 opens
     * FingerActivity and 4 opens PasscodeActivity. Any other value, or an operation other than
     * registration, authentication or confirmation, leaves the activity waiting with nothing
     * launched.
     */
    @SuppressLint("HandlerLeak")
    private val requestResultParsingHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val requestResult = msg.obj as FidoResult
            // Stored before the error check, so the token is kept even when the parse failed.
            authToken = requestResult.authToken
            if (requestResult.errCode != ErrorCode.NO_ERROR.value()) {
                //수행 결과가 Error
                sendResult(requestResult.toString())
            }
            else {
                // Reads the value that processRegistrationResponse or
                // processAuthenticationResponse stored just before the parse, keyed by the name in
                // Constants. fidoUtil was created in initialize.
                userVerification = fidoUtil!!.getUserVerification(Constants.getUserName())
                // The operation type's value becomes both the TYPE extra and the request code of
                // the child activity. For example, an authentication launches FingerActivity with
                // request code REQ_AUTHENTICATION.value().
                when (userVerification) {
                    2 -> {
                        when (operationType) {
                            OperationType.REQ_REGISTRATION, OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> startFingerprintAuth(operationType!!.value())
                            else -> {

                            }
                        }
                    }
                    4 -> {
                        when (operationType) {
                            OperationType.REQ_REGISTRATION, OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> startPasscodeAuth(operationType!!.value())
                            else -> {

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Final step after the server has checked the signed response. An error shows an alert but
     * does not return, so the result is still delivered below. PUSH callers get a result intent
     * built here; every other caller goes through sendResult. In both paths, a successful
     * authentication with isDereg set continues into deregistration instead of ending.
     */
    @SuppressLint("HandlerLeak")
    private val responseResultParsingHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val requestResult = msg.obj as FidoResult
            // The alert text combines the operation type, the library's message and its error
            // code.
            if (requestResult.errCode != ErrorCode.NO_ERROR.value()) {
                //수행 결과가 Error
                alertDialogShow(R.string.request_result_result, operationType.toString() + " 실패\n" + requestResult.errMessage + "( " + requestResult.errCode + ")", true)
            }

            // Unlike sendResult, this PUSH path does not dismiss mPopupDlg, and it shows a short
            // toast instead of a long one.
            if (callerType == CallerType.PUSH) {
                val intent = Intent()
                var result = requestResult.toString()
                // Wraps the encoded result the same way sendResult does. For example, the text
                // "{}" encodes to "e30", giving {"ErrCode":"e30"}.
                result = "{\"ErrCode\":\"" + encodeBase64(result) + "\"}"
                when (operationType) {
                    OperationType.REQ_REGISTRATION -> {
                        intent.putExtra("response", result)
                        intent.putExtra("transactionId", transactionId)
                        setResult(Activity.RESULT_OK, intent)
                        finish()

                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_SHORT).show()

                    }
                    OperationType.REQ_AUTHENTICATION -> {
                        // operationType must change before startDeregistration, because that value
                        // is sent with the request and then decides requestHandler's dispatch to
                        // deRegistrationExecute.
                        if (isDereg && requestResult.errCode == ErrorCode.NO_ERROR.value()) {
                            operationType = OperationType.REQ_DEREGISTRATION
                            startDeregistration()
                        } else {
                            intent.putExtra("response", result)
                            intent.putExtra("transactionId", transactionId)
                            setResult(Activity.RESULT_OK, intent)
                            finish()

                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_SHORT).show()
                        }
                    }
                    OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                        intent.putExtra("response", result)
                        intent.putExtra("transactionId", transactionId)
                        setResult(Activity.RESULT_OK, intent)
                        finish()

                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_SHORT).show()
                    }
                    OperationType.REQ_DEREGISTRATION -> {
                        intent.putExtra("response", result)
                        intent.putExtra("transactionId", transactionId)
                        setResult(Activity.RESULT_OK, intent)
                        finish()

                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                        Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_SHORT).show()
                    }
                    else -> {

                    }
                }

            } else {
                //기타
                when (operationType) {
                    // Registration, confirmation and deregistration results all end the activity
                    // through sendResult, which also applies the caller-specific return.
                    OperationType.REQ_REGISTRATION -> {
                        sendResult(requestResult.toString())
                    }
                    OperationType.REQ_AUTHENTICATION -> {
                        // Same dereg chaining as the PUSH branch: a failed authentication is
                        // returned as it is, and a successful one starts the deregistration
                        // request.
                        if (isDereg && requestResult.errCode == ErrorCode.NO_ERROR.value()) {
                            operationType = OperationType.REQ_DEREGISTRATION
                            startDeregistration()
                        } else {
                            sendResult(requestResult.toString())
                        }
                    }
                    OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                        sendResult(requestResult.toString())
                    }
                    OperationType.REQ_DEREGISTRATION -> {
                        sendResult(requestResult.toString())
                    }
                    else -> {

                    }
                }
            }


        }
    }

    /**
     * Runs once the library has executed deregistration. It first calls the 110 toggle, which
     * closes the progress dialog when isProgressShowing is true. Both outcomes then return the
     * result through sendResult.
     */
    @SuppressLint("HandlerLeak")
    private val deRegistrationFinishHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            updateProgressDialog(110)
            val responseData = msg.obj as FidoResult
            // The success and failure branches send the same text; success for a PUSH caller adds
            // one more toast.
            if (responseData.errCode != ErrorCode.NO_ERROR.value()) {
                sendResult(responseData.toString())
            } else {
                sendResult(responseData.toString())
                if (callerType == CallerType.PUSH) {
                    Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Builds the registration request from fidoProtocol when it exists, otherwise from userName,
     * and posts the REG_REQUEST_MSG map to the server. The answer is handled by requestHandler.
     */
    private fun startRegistration() {
        var result: FidoResult? = null
        if (fidoProtocol != null) {
            result = fido!!.generateRequestMessageForRegistration(fidoProtocol!!, "", operationType)
        } else {
            result = fido!!.generateRequestMessageForRegistration(userName, "", operationType)
        }
        if (result!!.errCode == ErrorCode.NO_ERROR.value()) {
            // The map is read through an unchecked cast. A missing entry shows an alert and sends
            // nothing.
            val sMap = result.resultSparse.get(FidoResult.FidoResultKey.REG_REQUEST_MSG.value()) as HashMap<String, String>?
            if (sMap != null) {
                // A new HttpConnection is created per request, and it reports back on
                // requestHandler with operationType attached.
                HttpConnection(context!!, requestHandler).sendConnection(fidoServerUrl!!, sMap, operationType!!)
            } else {
                val emptyResult = resources.getString(R.string.message_failed_send_empty_fido_request)
                alertDialogShow(R.string.request_result_result, emptyResult, true)
            }
        } else {

            // A library error is shown to the user with its code and message, and no request is
            // sent.
            alertDialogShow(R.string.request_result_result, "결과코드 :" + result.errCode + "\n결과메시지 :" + result.errMessage, true)
        }
    }

    /**
     * FIDO 결과를 호출 타입에 맞게 호출자에게 전달하고 화면을 종료한다.
     *
     * @param result 수행 결과
     */
    private fun sendResult(result: String) {
        //팝업 다이얼로그가 떠있다면 닫는다
        if (mPopupDlg != null) {
            // Closing the popup and clearing isProgressShowing here keeps the flag consistent
            // before the activity finishes.
            mPopupDlg!!.dismiss()
            mPopupDlg = null
            isProgressShowing = false
        }

        // The result is encoded once and reused by each caller branch; encodeBase64 gives URL-safe
        // text with no padding.
        val resultEndcode = encodeBase64(result)
        // APPLICATION and HYBRID callers receive the same result intent: a JSON "response" with
        // ErrCode set to the encoded result, plus transactionId.
        if (callerType == CallerType.APPLICATION) {
            val intent = Intent()
            intent.putExtra("response", "{\"ErrCode\":\"" + resultEndcode + "\"}")
            intent.putExtra("transactionId", transactionId)

            setResult(Activity.RESULT_OK, intent)
        } else if (callerType == CallerType.HYBRID) {
            val intent = Intent()
            intent.putExtra("response", "{\"ErrCode\":\"" + resultEndcode + "\"}")
            intent.putExtra("transactionId", transactionId)
            setResult(Activity.RESULT_OK, intent)
        } else if (callerType == CallerType.WEB) {
            //Web 브라우저에서 호출된 경우 resultURL 변수에 Encode 된 결과 String 을 전송한다
            if (callerUrlScheme != null) {
                // WEB callers get no setResult. The result is sent by starting an intent on the
                // caller's URL scheme. When callerUrlScheme is null nothing is sent, but the
                // activity still finishes.
                val intent = doIntent(webActionCode, callerUrlScheme!!, resultEndcode)
                // These flags let an existing instance of the target on top of the task be reused
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                //타 브라우저 패키지 지정 부분.
                if (MsgManager.getInstance().mUserAgent != null) {
                    // The tag checked here was set in startFidoFlow from the decoded userAgent
                    // parameter. Each tag pins the intent to one browser package; a null or
                    // unmatched tag leaves the package unset, so the system resolves the scheme.
                    if (MsgManager.getInstance().mUserAgent == "naver") {
                        intent.setPackage("com.nhn.android.search")
                    } else if (MsgManager.getInstance().mUserAgent == "daum") {
                        intent.setPackage("net.daum.android.daum")
                    } else if (MsgManager.getInstance().mUserAgent == "nate") {
                        intent.setPackage("com.nate.android.portalmini")
                    } else if (MsgManager.getInstance().mUserAgent == "samsung") {
                        intent.setPackage("com.sec.android.app.sbrowser")
                    } else if (MsgManager.getInstance().mUserAgent == "firefox") {
                        intent.setPackage("org.mozilla.firefox")
                    } else if (MsgManager.getInstance().mUserAgent == "chrome") {
                        intent.setPackage("com.android.chrome")
                    }
                }

                startActivity(intent)
            }
        } else if (callerType == CallerType.PUSH) {
            // PUSH callers get the same result intent as APPLICATION callers, plus a long toast.
            val intent = Intent()
            intent.putExtra("response", "{\"ErrCode\":\"" + resultEndcode + "\"}")
            intent.putExtra("transactionId", transactionId)
            setResult(Activity.RESULT_OK, intent)
            Toast.makeText(context, resources.getString(R.string.message_fido_sent_to_the_pc), Toast.LENGTH_LONG).show()
        }

        // Runs for every caller type, including LIBRARY, which sets no result, so its caller gets
        // the platform default RESULT_CANCELED.
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Launches FingerActivity with request code fidoType. On API 23 and above it first requires a
     * secure lock screen. If there is none, it shows an alert whose button opens the security
     * settings, and it returns without launching anything.
     */
    private fun startFingerprintAuth(fidoType: Int) {
        val sdk = Build.VERSION.SDK_INT
        var mgr: KeyguardManager? = null
        // getSystemService(Class) exists only from API 23, so older devices keep mgr null and skip
        // the lock-screen check.
        if (sdk >= Build.VERSION_CODES.M) {
            mgr = getSystemService(KeyguardManager::class.java)
        }
        if (mgr != null) {
            if (!mgr.isKeyguardSecure) {
                val unLockNotSecureMessage = resources.getString(R.string.message_fido_secure_environment_with_security_lock)
                alertDialogShow(this@FidoActivity, R.string.request_result_result, unLockNotSecureMessage, View.OnClickListener {
                    mPopupDlg!!.dismiss()

                    val intent = Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS)
                    // The settings screen is opened in a new task, and this activity stays open
                    // behind it.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }, null)
                return
            }
        }

        val intent: Intent
        intent = Intent(context, FingerActivity::class.java)

        // The retry limit comes from the library configuration loaded by getConfInfo in
        // startFidoFlow.
        intent.putExtra("MAX_AUTH_COUNT", CCFido.getInstance().maxAuthErrorCount)
        intent.putExtra("USER_NAME", Constants.getUserName())
        intent.putExtra("TYPE", fidoType)
        intent.putExtra("AUTH_TOKEN", authToken)
        // Dereg flows pass this flag so the child activity can treat the attempt count
        // differently.
        if (isDereg) {
            intent.putExtra("NOT_MAX_AUTH_COUNT", true)
        }
        // From API 28 the prompt texts are also passed; USE_BIOMETRIC is always false here.
        if (sdk >= Build.VERSION_CODES.P) {
            intent.putExtra("USE_BIOMETRIC", false)
            intent.putExtra("TITLE", resources.getString(R.string.fingerprint_auth))
            intent.putExtra("SUB_TITLE", resources.getString(R.string.fingerprint_auth))
            intent.putExtra("DESCRIPTION", "지문 인증을 시작합니다.")
            intent.putExtra("CANCEL_TEXT", resources.getString(R.string.cancel))
        }
        // The request code is the operation value; onActivityResult ignores request codes and
        // relies on the operationType field instead.
        startActivityForResult(intent, fidoType)
    }

    /**
     * Opens PasscodeActivity. Request codes of 100 and above, such as the 200, 202 and 205 set for
     * PINPAD requests, travel as PASSCODE_TYPE; smaller values travel as TYPE. For example, 202
     * gives PASSCODE_TYPE=202 and request code 202.
     */
    private fun startPasscodeAuth(passcodeType: Int) {
        val intent: Intent
        if (passcodeType >= 100) {
            intent = Intent(this, PasscodeActivity::class.java)
            intent.putExtra("PASSCODE_TYPE", passcodeType)
        } else {
            intent = Intent(this, PasscodeActivity::class.java)
            intent.putExtra("TYPE", passcodeType)
        }

        intent.putExtra("MAX_AUTH_COUNT", CCFido.getInstance().maxAuthErrorCount)
        intent.putExtra("USER_NAME", Constants.getUserName())
        // These two mode extras are fixed for every passcode launch from this activity.
        intent.putExtra("PASSCODE_DATA_MODE", 10001)
        intent.putExtra("PASSCODE_INDIRECT_MODE", false)
        if (isDereg) {
            intent.putExtra("NOT_MAX_AUTH_COUNT", true)
        }

        // The result comes back through onActivityResult like a fingerprint result. A "result"
        // string is returned directly, and a RESPONSE map is posted to the server.
        startActivityForResult(intent, passcodeType)
    }

    /**
     * Transaction-confirmation request. The content to confirm is fidoProtocol.content when a
     * protocol exists, otherwise tcMessage. The AUTH_REQUEST_MSG map is posted to the server and
     * handled by requestHandler.
     */
    private fun startAuthentication() {
        var result: FidoResult? = null
        if (fidoProtocol != null) {
            result = fido!!.generateRequestMessageForAuthentication(fidoProtocol!!, "", fidoProtocol!!.content)
        } else {
            result = fido!!.generateRequestMessageForAuthentication(userName, "", tcMessage)
        }
        // A library error is shown in an alert, and nothing is sent.
        if (result!!.errCode == ErrorCode.NO_ERROR.value()) {
            val sMap = result.resultSparse[FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value()] as HashMap<String, String>?
            if (sMap != null) {
                HttpConnection(context!!, requestHandler).sendConnection(fidoServerUrl!!, sMap, operationType!!)
            }
            else {
                val emptyResult = resources.getString(R.string.message_failed_send_empty_fido_request)
                alertDialogShow(R.string.request_result_result, emptyResult, true)
            }
        } else {
            alertDialogShow(R.string.request_result_result, "결과코드 :" + result.errCode + "\n결과메시지 :" + result.errMessage, true)
        }
    }

    /**
     * Chooses the verification method for protocol-based callers. fidoProtocol.bioType is used
     * only when it appears both in the types allowed by the license and server response and in the
     * device's available types. Otherwise the user is asked to continue with passcode, stored as
     * 4. The chosen value is stored per user, and the response is then parsed so
     * requestResultParsingHandler can read it back.
     */
    private fun processRegistrationResponse(responseMessage: String?) {
        // A null list means the server response yielded no types that could be compared with the
        // license, which leads to the alert below.
        val matchTypes = fido?.getListByCompareLicenseWithResponse(responseMessage)
        // The available list is taken from the existing fidoUtil, before the next line replaces it
        // with a fresh instance that stores the choice.
        val availableVerification = fidoUtil!!.availableVerification
        fidoUtil = FidoUtil(context)
        // From here on the flow is a registration, which sets the child activity's TYPE and the
        // branch taken in responseResultParsingHandler.
        operationType = OperationType.REQ_REGISTRATION
        if (matchTypes == null) {
            val message = resources.getString(R.string.message_fido_no_receive_verification)
            alertDialogShow(R.string.request_result_result, message, true)
        } else if (availableVerification == null) {
            val message = resources.getString(R.string.message_unidocsign_not_supported_fido_device)
            alertDialogShow(R.string.request_result_result, message, true)
        } else {
            // Worked cases: with matchTypes [2, 4], available [2] and bioType 2, the result is 2
            // and fingerprint starts. With bioType 4 and available [2], the result stays 0 and the
            // passcode dialog appears.
            var localVerification = 0
            for (i in matchTypes.indices) {
                for (j in availableVerification.indices) {
                    val bioType = fidoProtocol!!.bioType.toInt()
                    if (matchTypes[i] != null && matchTypes[i] == bioType && availableVerification[j].toInt() == bioType) {
                        localVerification = bioType
                    }
                }
            }

            // Nothing proceeds until the user taps the dialog button; that tap stores 4 and
            // continues the parse.
            if (localVerification == 0) {
                val authenticationType = resources.getString(R.string.message_fido_start_authentication_with_passcode)
                alertDialogShow(this@FidoActivity, R.string.request_fido, authenticationType, View.OnClickListener {
                    mPopupDlg?.dismiss()

                    val fidoUtil = fidoUtil!!
                    fidoUtil.setUserVerification(Constants.getUserName(), 4)
                    fido?.requestMessageResultParsing(responseMessage, operationType, requestResultParsingHandler, null)
                }, null)
            } else {
                val fidoUtil = fidoUtil!!
                fidoUtil.setUserVerification(Constants.getUserName(), localVerification)
                fido?.requestMessageResultParsing(responseMessage, operationType, requestResultParsingHandler, null)
            }
        }

    }

    /**
     * Same matching as processRegistrationResponse, but the wanted value is the userVerification
     * field rather than a protocol bioType. If either list is missing, the user's tap on the alert
     * ends the activity with BAD_BIO_TYPE_ERROR or IS_NOT_SUPPORTED_FIDO_DEVICE.
     */
    private fun processAuthenticationResponse(responseMessage: String?) {
        val matchTypes = fido?.getListByCompareLicenseWithResponse(responseMessage)
        val availableVerification = fidoUtil!!.availableVerification
        // Sets operationType to REQ_REGISTRATION, which the child activity's TYPE and the later
        // handlers then follow.
        operationType = OperationType.REQ_REGISTRATION
        if (matchTypes == null) {
            val message = resources.getString(R.string.message_fido_no_receive_verification)
            alertDialogShow(this@FidoActivity, R.string.request_result_result, message, View.OnClickListener {
                mPopupDlg?.dismiss()
                fidoResult = FidoResult(ErrorCode.BAD_BIO_TYPE_ERROR.value(), "UNAVAILABLE BIO TYPE")
                sendResult(fidoResult!!.toString())
            }, null)
            return
        } else if (availableVerification == null) {
            val message = resources.getString(R.string.message_unidocsign_not_supported_fido_device)
            alertDialogShow(this@FidoActivity, R.string.request_result_result, message, View.OnClickListener {
                mPopupDlg?.dismiss()

                fidoResult = FidoResult(ErrorCode.IS_NOT_SUPPORTED_FIDO_DEVICE.value(), "DON'T SUPPORTED DEVICE")
                sendResult(fidoResult!!.toString())
            }, null)
            return
        }

        // Worked cases: userVerification 2 with matchTypes [2] and available [2] gives 2. When the
        // extra was absent, the value is 0, so localVerification stays 0 and the passcode dialog
        // is shown.
        var localVerification = 0
        for (i in matchTypes.indices) {
            for (j in availableVerification.indices) {
                if (matchTypes[i] != null && matchTypes[i] == userVerification) {
                    if (availableVerification[j].toInt() == userVerification) {
                        localVerification = userVerification
                    }
                }
            }
        }

        // A 0 result waits for the user to accept passcode, stored as 4; any match is stored and
        // the parse starts at once.
        if (localVerification == 0) {
            val authenticationType = resources.getString(R.string.message_fido_start_authentication_with_passcode)
            alertDialogShow(this@FidoActivity, R.string.request_fido, authenticationType, View.OnClickListener {
                mPopupDlg?.dismiss()

                fidoUtil?.setUserVerification(Constants.getUserName(), 4)
                fido?.requestMessageResultParsing(responseMessage, operationType, requestResultParsingHandler, null)
            }, null)
        } else {
            fidoUtil?.setUserVerification(Constants.getUserName(), localVerification)
            fido?.requestMessageResultParsing(responseMessage, operationType, requestResultParsingHandler, null)
        }

    }

    /**
     * Plain authentication with empty content, used for REQ_AUTHENTICATION, which includes the
     * first step of a "Dereg" op. The request goes to the server and requestHandler handles the
     * answer.
     */
    private fun startEmptyAuthentication() {
        var result: FidoResult? = null
        if (fidoProtocol != null) {
            result = fido!!.generateRequestMessageForAuthentication(fidoProtocol!!, "", "")
        } else {
            result = fido!!.generateRequestMessageForAuthentication(userName, "", "")
        }
        if (result!!.errCode == ErrorCode.NO_ERROR.value()) {
            val sMap = result.resultSparse[FidoResult.FidoResultKey.AUTH_REQUEST_MSG.value()] as HashMap<String, String>?
            if (sMap != null) {
                HttpConnection(context!!, requestHandler).sendConnection(fidoServerUrl!!, sMap, operationType!!)
            }
            else {
                val emptyResult = resources.getString(R.string.message_failed_send_empty_fido_request)
                alertDialogShow(R.string.request_result_result, emptyResult, true)
            }
        } else {
            alertDialogShow(R.string.request_result_result, "결과코드 :" + result.errCode + "\n결과메시지 :" + result.errMessage, true)
        }
    }

    /**
     * Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must already be granted to go straight to
     * startFidoFlow. Otherwise both are requested together, and onRequestPermissionsResult takes
     * over.
     */
    private fun checkPermissions() {
        val phoneStatePermission = ContextCompat.checkSelfPermission(this@FidoActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this@FidoActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        if (phoneStatePermission) {
            startFidoFlow(callerType)
        } else {
            val phoneState = ActivityCompat.shouldShowRequestPermissionRationale(this@FidoActivity, Manifest.permission.READ_PHONE_STATE) &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this@FidoActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Both branches issue the same request for the two permissions under
            // permissionRequestCode.
            if (phoneState) {
                ActivityCompat.requestPermissions(this@FidoActivity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
            } else {
                ActivityCompat.requestPermissions(this@FidoActivity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
            }
        }
    }

    /**
     * Deregistration request built from fidoProtocol or userName. operationType must be
     * REQ_DEREGISTRATION when this runs, either through "DirectDereg" or through the dereg chain,
     * so that requestHandler sends the answer to deRegistrationExecute.
     */
    private fun startDeregistration() {
        val result: FidoResult? = if (fidoProtocol != null) {
            fido!!.generateRequestMessageForDeRegistration(fidoProtocol!!)
        } else {
            fido!!.generateRequestMessageForDeRegistration(userName)
        }

        // A library error or a missing DEREG_REQUEST_MSG map shows an alert instead of sending.
        if (result!!.errCode == ErrorCode.NO_ERROR.value()) {
            val sMap = result.resultSparse[FidoResult.FidoResultKey.DEREG_REQUEST_MSG.value()] as HashMap<String, String>?
            if (sMap != null) {
                HttpConnection(context!!, requestHandler).sendConnection(fidoServerUrl!!, sMap, operationType!!)
            }
            else {
                val emptyResult = resources.getString(R.string.message_failed_send_empty_fido_request)
                alertDialogShow(R.string.request_result_result, emptyResult, true)
            }
        } else {
            alertDialogShow(R.string.request_result_result, "결과코드 :" + result.errCode + "\n결과메시지 :" + result.errMessage, true)
        }
    }

    /**
     * 문자열을 UTF-8 로 변환한 뒤 URL-safe Base64 (패딩, 줄바꿈 없음)로 인코딩한다.
     *
     * @param message encode할 문자열
     * @return base64 encode 문자열
     */
    private fun encodeBase64(message: String): String {
        // Example: "{}" has the bytes 0x7B 0x7D, which encode to "e30"; standard Base64 would add
        // "=" padding. URL_SAFE also uses '-' and '_' where standard Base64 uses '+' and '/'.
        return Base64.encodeToString(message.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * Maps an APPLICATION caller's op string to an operation type. Null or unknown text returns
     * null, which makes startFidoFlow read PASSCODE_TYPE instead. tcMessage must already be
     * parsed, because it decides between authentication and confirmation.
     */
    private fun parseOperationType(operation: String?): OperationType? {
        if (operation != null) {
            when (operation) {
                "InitReg" -> {
                    isInitReg = true
                    return OperationType.REQ_REGISTRATION
                }
                "Reg" -> return OperationType.REQ_REGISTRATION
                "DirectDereg" -> return OperationType.REQ_DEREGISTRATION
                "Auth" -> {
                    // Elvis binds tighter than '>', so this means (length or 0) > 0. A null or
                    // empty tcMessage gives plain authentication; "abc" gives confirmation.
                    if (tcMessage?.length ?: 0 > 0) {
                        return OperationType.REQ_TRANSACTION_CONFIRMATION
                    } else {
                        return OperationType.REQ_AUTHENTICATION
                    }
                }
                "Dereg" -> {
                    // "Dereg" starts as an authentication; the flag makes
                    // responseResultParsingHandler continue into deregistration after success.
                    isDereg = true
                    return OperationType.REQ_AUTHENTICATION
                }
                "RegStatus" -> return OperationType.REQ_REGISTRATION_STATE
                else -> return null
            }
        }

        // Reached only when operation is null.
        return null
    }

    /**
     * Chooses the operation for protocol-based callers. Product type "FIDO", or no product type
     * with fidoServerUrl set, maps the protocol's op like parseOperationType, using
     * fidoProtocol.content for confirmation. "FIDO_PINPAD", or no product type and no URL, instead
     * sets passcodeRequestCode (Reg 200, Modify 202, Dereg 205) and returns null.
     */
    private fun resolveOperationType(productType: String?, fidoProtocol: FidoProtocol?): OperationType? {
        // HYBRID and WEB callers pass null, so for them the presence of fidoServerUrl picks the
        // route; it must be assigned before this call.
        if (productType != null) {
            when (productType) {
                "FIDO" -> {
                    // Side effects mirror parseOperationType: "InitReg" sets isInitReg and "Dereg"
                    // sets isDereg.
                    when (fidoProtocol?.op) {
                        "InitReg" -> {
                            isInitReg = true
                            return OperationType.REQ_REGISTRATION
                        }
                        "Reg" -> return OperationType.REQ_REGISTRATION
                        "DirectDereg" -> return OperationType.REQ_DEREGISTRATION
                        "Auth" -> {
                            return if (fidoProtocol!!.content?.length ?: 0 > 0) {
                                OperationType.REQ_TRANSACTION_CONFIRMATION
                            } else {
                                OperationType.REQ_AUTHENTICATION
                            }
                        }
                        "Dereg" -> {
                            isDereg = true
                            return OperationType.REQ_AUTHENTICATION
                        }
                        "RegStatus" -> return OperationType.REQ_REGISTRATION_STATE
                        else -> return null
                    }
                }
                "FIDO_PINPAD" -> {
                    // An op outside Reg, Modify and Dereg leaves passcodeRequestCode unchanged, so
                    // checkPasscodeRequest later shows the unknown-request alert.
                    when (fidoProtocol?.op) {
                        "Reg" -> passcodeRequestCode = 200
                        "Modify" -> passcodeRequestCode = 202
                        "Dereg" -> passcodeRequestCode = 205
                    }
                }
            }
        } else {
            // With no product type, a server URL means a server-backed FIDO flow.
            if (fidoServerUrl != null) {
                when (fidoProtocol?.op) {
                    "InitReg" -> {
                        isInitReg = true
                        return OperationType.REQ_REGISTRATION
                    }
                    "Reg" -> return OperationType.REQ_REGISTRATION
                    "DirectDereg" -> return OperationType.REQ_DEREGISTRATION
                    "Auth" -> {
                        return if (fidoProtocol!!.content?.length ?: 0 > 0) {
                            OperationType.REQ_TRANSACTION_CONFIRMATION
                        } else {
                            OperationType.REQ_AUTHENTICATION
                        }
                    }
                    "Dereg" -> {
                        isDereg = true
                        return OperationType.REQ_AUTHENTICATION
                    }
                    "RegStatus" -> return OperationType.REQ_REGISTRATION_STATE
                    else -> return null
                }
            } else {
                // With no product type and no server URL, only a local passcode action can be
                // chosen.
                when (fidoProtocol?.op) {
                    "Reg" -> passcodeRequestCode = 200
                    "Modify" -> passcodeRequestCode = 202
                    "Dereg" -> passcodeRequestCode = 205
                }
            }

        }
        // Every passcode route and any unknown product type ends here with null, so fidoOperation
        // goes to checkPasscodeRequest.
        return null
    }

    /**
     * Example: id "u1" and serviceName "svc" give "u1_*svc", or "u1_*svc_*KF" when serviceType is
     * 1. A null id is appended as the text "null". The name is stored in the field and in
     * Constants, and the verification lookups and child activities read it from Constants.
     */
    private fun buildUserName(fidoProtocol: FidoProtocol): String {
        val userName = StringBuffer()
        userName.append(fidoProtocol.id)
        userName.append("_*")
        userName.append(fidoProtocol.serviceName)
        // The suffix follows the protocol's own serviceType, unlike buildUserNameWithService,
        // which reads the global fido type.
        if (fidoProtocol.serviceType == 1) {
            userName.append("_*KF")
        }
        this.userName = userName.toString()
        Constants.setUserName(this.userName)

        return this.userName!!
    }

    /**
     * Same format as buildUserName for APPLICATION callers. The suffix depends on
     * Constants.getFidoType(), so setFidoType must run first, as it does in startFidoFlow.
     * Example: "u1" and "svc" with fido type 1 give "u1_*svc_*KF".
     */
    private fun buildUserNameWithService(userName: String?, serviceName: String?): String {
        val userId = StringBuffer()
        userId.append(userName)
        userId.append("_*")
        userId.append(serviceName)
        if (Constants.getFidoType() == 1) {
            userId.append("_*KF")
        }
        this.userName = userId.toString()
        Constants.setUserName(this.userName)

        return this.userName!!
    }

    /**
     * 110 요청 시 프로그래스 다이얼로그가 떠있으면 닫고, 아니면 띄운다.
     *
     * @param type 수행 타입
     */
    private fun updateProgressDialog(type: Int) {
        // Only type 110 is handled; any other value does nothing.
        when (type) {
            // Toggle: when isProgressShowing is true, the dialog is closed if it is actually
            // showing; otherwise it is opened.
            110 -> if (isProgressShowing) {
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing) {
                        progressDialog!!.dismiss()
                        isProgressShowing = false
                    }
                }
            } else {
                // Fido type 1 registration, authentication and confirmation get a newly built
                // dialog. All other cases reopen the instance built in onCreate.
                if (Constants.getFidoType() == 1 && (operationType == OperationType.REQ_REGISTRATION || operationType == OperationType.REQ_AUTHENTICATION || operationType == OperationType.REQ_TRANSACTION_CONFIRMATION)) {
                    if (!isFinishing) {
                        progressDialog = DialogProgressView(context!!)
                        progressDialog!!.setTitle(R.string.request_fido)
                        progressDialog!!.setDialogMsg(resources.getString(R.string.processing_request_fido))
                        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        progressDialog!!.setCancelable(false)
                        progressDialog!!.setCanceledOnTouchOutside(true)
                        progressDialog!!.show()
                    }
                } else {
                    // No dialog is shown while the activity is finishing, because its window is
                    // going away.
                    if (!isFinishing && progressDialog != null) {
                        progressDialog!!.show()
                    }
                }

                // The flag becomes true on this branch in every case, so the next 110 call takes
                // the closing branch.
                isProgressShowing = true
            }
        }
    }

    /**
     * Reads the parameters of each caller type. APPLICATION uses extras and the data URI, WEB uses
     * only query parameters, and any other type reads the push extras from the intent argument.
     * Any exception is printed and parsing stops, leaving the remaining fields at their defaults.
     */
    private fun parseIntent(intent: Intent?) {
        try {
            // callerType must already be set (onCreate does this first), because it picks the
            // branch below.
            val currentIntent = getIntent()
            val data = currentIntent.data


            if (callerType == CallerType.APPLICATION) {
                operation = getIntent().getStringExtra("op")
                mAppKey = getIntent().getStringExtra("appkey")
                if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                    // Converts the key from URL-safe to standard Base64 characters; for example,
                    // "ab-_" becomes "ab+/".
                    mAppKey = mAppKey!!.replace("-", "+").replace("_", "/")
                }
                tcMessage = getIntent().getStringExtra("content")

                userVerification = getIntent().getIntExtra("userVerification", 0)
                userName = getIntent().getStringExtra("userName")
                serviceName = getIntent().getStringExtra("serviceName")
                fidoServerUrl = getIntent().getStringExtra("fidoServerUrl")
                serviceType = getIntent().getIntExtra("serviceType", 0)
                getIntent().getIntExtra("bioType", 4)
                // A json_protocol parameter turns an APPLICATION launch into HYBRID, which then
                // decodes that protocol and uses the URL scheme from the same URI.
                this.jsonProtocol = data!!.getQueryParameter("json_protocol")
                if (this.jsonProtocol != null) {
                    callerType = CallerType.HYBRID
                    callerUrlScheme = data.getQueryParameter("caller_url_scheme")
                }
            } else if (callerType == CallerType.WEB) {
                // All WEB values come from the data URI, so a missing URI leaves them null.
                callerUrlScheme = data?.getQueryParameter("caller_url_scheme")
                productType = data?.getQueryParameter("product_type")
                this.jsonProtocol = data?.getQueryParameter("json_protocol")
                mAppKey = data?.getQueryParameter("appkey")
                if (mAppKey == null || mAppKey!!.isEmpty()) {
                } else {
                    // Same URL-safe to standard conversion as for the other caller types; a null
                    // or empty key is left as it is.
                    mAppKey = mAppKey!!.replace("-", "+").replace("_", "/")
                }
                // The return URL and proxy URL are stored in the MsgManager singleton.
                MsgManager.getInstance().mReturnURL = callerUrlScheme
                MsgManager.getInstance().mProxyURL = data?.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())
            } else {
                // PUSH extras must contain transactionId and a pushProtocol JSON. The app key, URL
                // scheme and server URL all come from that payload.
                transactionId = intent!!.extras!!.getString("transactionId")
                pushProtocol = gson.fromJson<PushProtocol>(intent.extras!!.getString("pushProtocol"), PushProtocol::class.java)
                mAppKey = this.pushProtocol!!.appKey
                callerUrlScheme = this.pushProtocol!!.caller_url_scheme
                // The server URL is taken from the nested FIDO protocol inside the push payload.
                fidoServerUrl = this.pushProtocol!!.ccFidoProtocol.fidoServerUrl
                if (mAppKey != null && mAppKey!!.isNotEmpty()) {
                    mAppKey = mAppKey!!.replace("-", "+").replace("_", "/")
                }
            }
        } catch (e: Exception) {
            // The error is only printed; initialize still runs with whatever fields were parsed.
            e.printStackTrace()
        }
    }

    /**
     * Fallback when no operation type could be resolved, such as PINPAD requests or an unknown op.
     */
    private fun checkPasscodeRequest() {
        when (passcodeRequestCode) {
            // These three codes are the only values resolveOperationType assigns. An APPLICATION
            // caller's PASSCODE_TYPE extra must also be one of them to get past the alert.
            200, 202, 205 -> startPasscodeAuth(passcodeRequestCode)
            else -> {
                //지원하지 않는 요청 코드인 경우
                val operationUnknownMessage = resources.getString(R.string.message_fido_request_code_is_not_normal)
                alertDialogShow(R.string.request_result_result, operationUnknownMessage, true)
            }
        }
    }

    /**
     * Initializes the library for the given caller type, reads its configuration and resolves the
     * operation and user name. For fido type 1 registration, authentication or confirmation, it
     * hands control to CertListFragment; otherwise it calls fidoOperation. A failed initialization
     * ends the activity with the library's result.
     */
    private fun startFidoFlow(callerType: CallerType?) {
        val os = Build.VERSION.SDK_INT
        //넘어온 타입이 앱간일 경우
        if (callerType != null && callerType == CallerType.APPLICATION) {
            // getCallingPackage returns null unless the activity was started for a result, and
            // that value is passed as the source.
            val source = getCallingPackage()
            // fido comes from initialize; a non-NO_ERROR result is returned to the caller at once.
            fidoResult = fido?.initFidoApp(this, mAppKey, FendetraSign.getUniSignKey(), source, appInitCode, null)
            if (fidoResult!!.errCode == ErrorCode.NO_ERROR.value()) {
                fido?.getConfInfo()
                // parseOperationType needs tcMessage from parseIntent; it may also set isInitReg
                // or isDereg.
                operationType = parseOperationType(operation)
                // With no recognizable op, the PASSCODE_TYPE extra (default 0) decides the
                // passcode action.
                if (operationType == null) {
                    passcodeRequestCode = getIntent().getIntExtra("PASSCODE_TYPE", 0)
                }

                // The global fido type set here changes the user name suffix and whether the
                // certificate list is shown.
                if (serviceType == 1) {
                    Constants.setFidoType(1)
                }

                else {
                    Constants.setFidoType(0)
                }

                //UserName을 파라미터 userName_서비스명_KF로 변경해준다.
                buildUserNameWithService(userName, serviceName)

                // This path closes the progress dialog through the 110 toggle, because the
                // fragment becomes the visible step. Other operation types, or a null type, fall
                // through to fidoOperation.
                if (Constants.getFidoType() == 1) {
                    val fragmentManager = getSupportFragmentManager()
                    var fragmentTransaction = fragmentManager.beginTransaction()
                    val certListFragment = CertListFragment()

                    updateProgressDialog(110)
                    if (operationType != null) {

                        when (operationType!!) {
                            OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                                certListFragment.setRequestCode(operationType!!.value())

                                // The certificate list is handed over only when it is non-empty;
                                // the fragment is added either way.
                                val certList = fido?.getUserCertificateList(Constants.getUserName())
                                if (certList != null && certList.size > 0) {
                                    certListFragment.setCertList(certList)
                                }
                                fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                // Allows the commit even after state has been saved, so the
                                // fragment is not rejected during a late callback.
                                fragmentTransaction.commitAllowingStateLoss()
                                return
                            }
                            OperationType.REQ_REGISTRATION -> {
                                certListFragment.setRequestCode(operationType!!.value())
                                fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                fragmentTransaction.commitAllowingStateLoss()
                                return
                            }
                            else -> {

                            }
                        }
                    }
                    fidoOperation()

                } else {
                    fidoOperation()
                }
            } else {
                // The library's failure result goes back to the caller, and the activity ends.
                sendResult(fidoResult!!.toString())
                return
            }
        } else if (callerType != null && callerType == CallerType.HYBRID) {
            val source = getCallingPackage()
            fidoResult = fido?.initFidoApp(this, mAppKey, FendetraSign.getUniSignKey(), source, appInitCode, null)
            if (fidoResult!!.errCode == ErrorCode.NO_ERROR.value()) {
                fido?.getConfInfo()
                // The Base64 JSON from the query parameter is decoded with the same URL-safe flags
                // that encodeBase64 uses.
                var fidoUrlDataString: String?
                fidoUrlDataString = if (os >= Build.VERSION_CODES.KITKAT) {
                    String(Base64.decode(jsonProtocol, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), StandardCharsets.UTF_8)
                } else {
                    try {
                        String(Base64.decode(jsonProtocol, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        null
                    }

                }

                // A null or empty decoded text shows an alert and stops the flow without finishing
                // the activity.
                if (!fidoUrlDataString.isNullOrEmpty()) {
                    fidoProtocol = gson.fromJson<FidoProtocol>(fidoUrlDataString, FidoProtocol::class.java)
                    fidoServerUrl = fidoProtocol!!.fidoServerUrl
                    if (fidoProtocol!!.serviceType == 1) {
                        Constants.setFidoType(1)
                    }

                    else {
                        Constants.setFidoType(0)
                    }

                    // No product type is passed, so fidoServerUrl, just taken from the protocol,
                    // decides between the FIDO and passcode routes.
                    operationType = resolveOperationType(null, fidoProtocol)
                    // The user name must be built after setFidoType, so that Constants holds the
                    // name that fidoUtil and the child activities read.
                    buildUserName(fidoProtocol!!) //UserName을 파라미터 userName_서비스명_KF로 변경해준다.

                    // Same certificate-list hand-off as the APPLICATION branch.
                    if (Constants.getFidoType() == 1) {
                        val fragmentManager = getSupportFragmentManager()
                        var fragmentTransaction = fragmentManager.beginTransaction()
                        val certListFragment = CertListFragment()

                        updateProgressDialog(110)
                        if (operationType != null) {

                            when (operationType!!) {
                                OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                                    certListFragment.setRequestCode(operationType!!.value())

                                    val certList = fido?.getUserCertificateList(Constants.getUserName())
                                    if (certList != null && certList.size > 0) {
                                        certListFragment.setCertList(certList)
                                    }
                                    fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                    fragmentTransaction.commitAllowingStateLoss()
                                    return
                                }
                                OperationType.REQ_REGISTRATION -> {
                                    certListFragment.setRequestCode(operationType!!.value())
                                    fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                    fragmentTransaction.commitAllowingStateLoss()
                                    return
                                }
                                else -> {

                                }
                            }
                        }

                        fidoOperation()
                    } else {
                        fidoOperation()
                    }

                } else {
                    // The activity stays open behind this alert; no result is sent from here.
                    alertDialogShow(R.string.request_result_result, "Decoded URL 데이터가 정상적이지 않습니다.", true)
                }
            } else {
                sendResult(fidoResult!!.toString())
                return
            }
        } else if (callerType != null && callerType == CallerType.WEB) {
            // WEB callers are identified by the app id derived from their URL scheme;
            // callerUrlScheme must have come from parseIntent.
            val source = Util.getAppID(callerUrlScheme!!)
            fidoResult = fido?.initFidoApp(this, mAppKey, FendetraSign.getUniSignKey(), source, webInitCode, null)
            if (fidoResult!!.errCode == ErrorCode.NO_ERROR.value()) {
                fido?.getConfInfo()
                val currentIntent = getIntent()
                val data = currentIntent.data
                // The decoded user agent is matched in a fixed order, and the first tag found
                // wins. A user agent containing two tags gets the one checked earlier, and one
                // with none leaves mUserAgent unchanged.
                val userAgentData = data?.getQueryParameter("userAgent")
                if (userAgentData != null) {
                    val ua = String(Base64.decode(userAgentData, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
                    if (ua.contains("naver")) {
                        MsgManager.getInstance().mUserAgent = "naver"
                    } else if (ua.contains("daum")) {
                        MsgManager.getInstance().mUserAgent = "daum"
                    } else if (ua.contains("nate")) {
                        MsgManager.getInstance().mUserAgent = "nate"
                    } else if (ua.contains("samsung")) {
                        MsgManager.getInstance().mUserAgent = "samsung"
                    } else if (ua.contains("firefox")) {
                        MsgManager.getInstance().mUserAgent = "firefox"
                    } else if (ua.contains("chrome")) {
                        MsgManager.getInstance().mUserAgent = "chrome"
                    }
                }

                // Decoding and protocol parsing from here on match the HYBRID branch.
                var fidoUrlDataString: String?
                fidoUrlDataString = if (os >= Build.VERSION_CODES.KITKAT) {
                    String(Base64.decode(jsonProtocol, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), StandardCharsets.UTF_8)
                } else {
                    try {
                        String(Base64.decode(jsonProtocol, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charset.forName("UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                        null
                    }
                }

                // A null or empty decoded protocol shows the same alert as in the HYBRID branch.
                if (!fidoUrlDataString.isNullOrEmpty()) {
                    fidoProtocol = gson.fromJson<FidoProtocol>(fidoUrlDataString, FidoProtocol::class.java)
                    fidoServerUrl = fidoProtocol!!.fidoServerUrl

                    if (fidoProtocol!!.serviceType == 1) {
                        Constants.setFidoType(1)
                    }

                    else {
                        Constants.setFidoType(0)
                    }

                    // Null product type: as for HYBRID, the protocol's server URL picks the route.
                    operationType = resolveOperationType(null, fidoProtocol)
                    buildUserName(fidoProtocol!!) //UserName을 파라미터 userName_서비스명_KF로 변경해준다.

                    if (Constants.getFidoType() == 1) {
                        val fragmentManager = getSupportFragmentManager()
                        var fragmentTransaction = fragmentManager.beginTransaction()
                        val certListFragment = CertListFragment()

                        updateProgressDialog(110)
                        if (operationType != null) {

                            when (operationType!!) {
                                OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                                    certListFragment.setRequestCode(operationType!!.value())

                                    val certList = fido?.getUserCertificateList(Constants.getUserName())
                                    if (certList != null && certList.size > 0) {
                                        certListFragment.setCertList(certList)
                                    }
                                    fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                    fragmentTransaction.commitAllowingStateLoss()
                                    return
                                }
                                OperationType.REQ_REGISTRATION -> {
                                    certListFragment.setRequestCode(operationType!!.value())
                                    fragmentTransaction.add(R.id.fragment_content, certListFragment)
                                    fragmentTransaction.commitAllowingStateLoss()
                                    return
                                }
                                else -> {

                                }
                            }
                        }

                        fidoOperation()
                    } else {
                        fidoOperation()
                    }
                } else {
                    alertDialogShow(R.string.request_result_result, "Decoded URL 데이터가 정상적이지 않습니다.", true)
                }
            } else {
                sendResult(fidoResult!!.toString())
                return
            }

        } else if (callerType != null && callerType == CallerType.PUSH) {

            // PUSH uses the same source derivation and init code as WEB, with the scheme taken
            // from the push payload.
            val source = Util.getAppID(callerUrlScheme!!)
            fidoResult = fido?.initFidoApp(this, mAppKey, FendetraSign.getUniSignKey(), source, webInitCode, null)
            if (fidoResult!!.errCode != ErrorCode.NO_ERROR.value()) {
                sendResult(fidoResult!!.toString())
                return
            }

            fido?.getConfInfo()
            //PushProtocol 안의 FIDO 프로토콜을 Gson으로 변환
            gson.toJson(pushProtocol)
            // The nested protocol is serialized with Gson and read back as a FidoProtocol, so
            // fields are matched by their JSON names.
            val fidoProtocolJson = gson.toJson(pushProtocol?.ccFidoProtocol)
            fidoProtocol = gson.fromJson<FidoProtocol>(fidoProtocolJson, FidoProtocol::class.java)
            // The push payload's product type lets resolveOperationType choose the FIDO or PINPAD
            // route directly.
            productType = pushProtocol!!.product_type

            if (fidoProtocol!!.serviceType == 1) {
                Constants.setFidoType(1)
            }
            else {
                Constants.setFidoType(0)
            }

            // fidoServerUrl came from the payload in parseIntent; it matters only when productType
            // is null.
            operationType = resolveOperationType(productType, fidoProtocol)
            buildUserName(fidoProtocol!!) //UserName을 파라미터 userName_서비스명_KF로 변경해준다.

            if (Constants.getFidoType() == 1) {
                val fragmentManager = getSupportFragmentManager()
                var fragmentTransaction = fragmentManager.beginTransaction()
                val certListFragment = CertListFragment()

                updateProgressDialog(110)
                if (operationType != null) {

                    when (operationType!!) {
                        OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> {
                            certListFragment.setRequestCode(operationType!!.value())

                            val certList = fido?.getUserCertificateList(Constants.getUserName())
                            if (certList != null && certList.size > 0) {
                                certListFragment.setCertList(certList)
                            }
                            fragmentTransaction.add(R.id.fragment_content, certListFragment)
                            fragmentTransaction.commitAllowingStateLoss()
                            return
                        }
                        OperationType.REQ_REGISTRATION -> {
                            certListFragment.setRequestCode(operationType!!.value())
                            fragmentTransaction.add(R.id.fragment_content, certListFragment)
                            fragmentTransaction.commitAllowingStateLoss()
                            return
                        }
                        else -> {

                        }
                    }
                }

                fidoOperation()
            } else {
                fidoOperation()
            }

        } else {
            //LIBRARY 타입 라이브러리 사용시
            fidoResult = fido?.initFidoLib(this, mAppKey, null)
            // LIBRARY callers are initialized from the "license" extra; no operation type is
            // resolved, so fidoOperation goes to checkPasscodeRequest.
            if (fidoResult!!.errCode == ErrorCode.NO_ERROR.value()) {
                fido?.getConfInfo()
                fidoOperation()
            } else {
                sendResult(fidoResult!!.toString())
                return
            }

        }
    }

    /**
     * Answers a "RegStatus" request. The presence of library userInfo is reported as
     * IS_ALREADY_REGISTERED_USER, otherwise IS_NOT_REGISTERED_USER, both with authToken. Either
     * way the activity ends.
     */
    private fun checkRegisteredUser() {
        if (fido?.userInfo != null) {
            val result = FidoResult(ErrorCode.IS_ALREADY_REGISTERED_USER.value(), "ALREADY REGISTERED USER", authToken).toString()
            sendResult(result)
        } else {
            val result = FidoResult(ErrorCode.IS_NOT_REGISTERED_USER.value(), "UNREGISTERED USER", authToken).toString()
            sendResult(result)
        }
    }

    /**
     * Entry point of the operation, also reachable from outside the class. It opens the progress
     * dialog unless one is showing, then starts the request that matches operationType.
     */
    fun fidoOperation() {
        // The check prevents the 110 toggle from closing a dialog that is already showing.
        if (!isProgressShowing) {
            updateProgressDialog(110)
        }
        // A null type means a passcode-only request.
        if (operationType == null) {
            checkPasscodeRequest()
        } else {
            when (operationType) {
                OperationType.REQ_REGISTRATION -> if (isInitReg) {
                    // InitReg clears the stored registration user name first; if that returns
                    // false, the caller gets a registration failure and nothing is sent.
                    if (fido?.deleteRegUserName() ?: throw NullPointerException()) {
                        startRegistration()
                    } else {
                        sendResult(FidoResult(ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION").toString())
                    }
                } else {
                    startRegistration()
                }
                // Plain authentication sends empty content, while confirmation uses
                // startAuthentication with the content.
                OperationType.REQ_AUTHENTICATION -> startEmptyAuthentication()
                OperationType.REQ_TRANSACTION_CONFIRMATION -> startAuthentication()
                OperationType.REQ_DEREGISTRATION -> startDeregistration()
                // A registration-state query needs no server round trip; the answer comes from the
                // library's stored userInfo.
                OperationType.REQ_REGISTRATION_STATE -> checkRegisteredUser()
                else -> {
                    val operationUnknownMessage = resources.getString(R.string.message_fido_request_code_is_not_normal)
                    alertDialogShow(R.string.request_result_result, operationUnknownMessage, true)
                }
            }
        }
    }

    override fun initialize() {
        // Runs from onCreate and again after all permissions are granted. Because the first step
        // is the 110 toggle, a second call closes the dialog opened by the first; fidoOperation
        // later reopens it because isProgressShowing is then false.
        val os = Build.VERSION.SDK_INT
        //프로그래스 준비
        updateProgressDialog(110)
        // A toolkit failure is only printed and does not stop the FIDO flow.
        try {
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //FIDO 사용준비
        fido = Fido.getInstance()
        // Both context and fido must be set before startFidoFlow, because the request builders
        // dereference them.
        context = this
        if (getIntent() != null) {
            // Keeps an existing instance on the second initialize call instead of replacing it.
            if (this.fidoUtil == null) {
                this.fidoUtil = FidoUtil(this)
            }

            val intent = getIntent()
            // Caller types that carry a data URI are APPLICATION, HYBRID and WEB. A PUSH or
            // LIBRARY type together with a data URI starts nothing here.
            if (intent.data != null) {
                if (callerType == CallerType.APPLICATION) {
                    // Runtime permission checks apply from API 23; older devices go straight into
                    // the flow.
                    if (os >= Build.VERSION_CODES.M) {
                        checkPermissions()
                    } else {
                        startFidoFlow(callerType)
                    }
                } else if (callerType == CallerType.HYBRID) {
                    if (os >= Build.VERSION_CODES.M) {
                        checkPermissions()
                    } else {
                        startFidoFlow(callerType)
                    }
                } else if (callerType == CallerType.WEB) {
                    if (os >= Build.VERSION_CODES.M) {
                        checkPermissions()
                    } else {
                        startFidoFlow(callerType)
                    }
                }
            } else {
                // A push launch has no data URI and uses the extras read by parseIntent.
                if (callerType == CallerType.PUSH) {
                    if (os >= Build.VERSION_CODES.M) {
                        checkPermissions()
                    } else {
                        startFidoFlow(callerType)
                    }
                } else {
                    // Anything else is treated as a library call, with its app key taken from the
                    // "license" extra before initialization.
                    callerType = CallerType.LIBRARY
                    mAppKey = getIntent().getStringExtra("license")
                    if (os >= Build.VERSION_CODES.M) {
                        checkPermissions()
                    } else {
                        startFidoFlow(callerType)
                    }
                }
            }
        }
    }

    /**
     * Handles results from FingerActivity and PasscodeActivity; request and result codes are not
     * checked. A RESPONSE map is posted to the server through responseHandler, a "result" string
     * is returned through sendResult, and otherwise the activity just finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // No extras at all, for example when the child closed without setting a result, leads to
        // the failure results below.
        if (data != null && data.extras != null) {
            // RESPONSE holds the signed response message map produced by the child activity.
            val requestMessage = data.extras!!.get("RESPONSE") as HashMap<String, String>?
            if (requestMessage != null) {
                when (operationType) {
                    // Only registration, authentication and confirmation continue to the server;
                    // for other types the map is dropped and the activity stays open.
                    OperationType.REQ_REGISTRATION, OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> HttpConnection(context!!, responseHandler).sendConnection(fidoServerUrl!!, requestMessage, operationType!!)
                    else -> {

                    }
                }
            } else {
                // A "result" string is treated as an already complete FidoResult text and is
                // returned to the caller unchanged.
                val result = data.extras!!.get("result") as String?
                if (result != null) {
                    sendResult(result)
                } else {
                    // With neither a map nor a result, the activity finishes without calling
                    // setResult.
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
        } else {
            // Maps an empty return to a failure that matches the operation. For example, an
            // authentication becomes IS_FAILED_FIDO_AUTHENTICATION_ERROR, and the caller receives
            // it in encoded form through sendResult.
            var fresult: FidoResult? = null
            if (operationType != null) {
                when (operationType) {
                    // Confirmation shares the authentication failure code.
                    OperationType.REQ_AUTHENTICATION, OperationType.REQ_TRANSACTION_CONFIRMATION -> fresult = FidoResult(ErrorCode.IS_FAILED_FIDO_AUTHENTICATION_ERROR.value(), "FAILED TO FIDO AUTHENTICATION")
                    OperationType.REQ_REGISTRATION -> fresult = FidoResult(ErrorCode.IS_FAILED_FIDO_REGISTRATION_ERROR.value(), "FAILED TO FIDO REGISTRATION")
                    else -> {

                    }
                }

                if (fresult != null) {
                    sendResult(fresult!!.toString())
                } else {
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            } else {
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    /**
     * Sets up the window and layout, reads the caller type and intent data, prepares the progress
     * dialog and starts initialize. parseIntent must run after callerType is set, and the dialog
     * must exist before initialize, whose 110 toggle can show this instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The platform requires window features to be requested before any content is added, so
        // this comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fendetra_fido_main)

        // Every later branch in parseIntent, initialize and sendResult depends on this value.
        callerType = IntentHelper(intent).type()
        //호출 타입별 인텐트 데이터 파싱
        parseIntent(intent)
        /****프로그래스 준비 시작**** */
        progressDialog = DialogProgressView(this)
        // The dialog is only configured here; the first 110 toggle in initialize shows it.
        progressDialog!!.setTitle(R.string.request_fido)
        progressDialog!!.setDialogMsg(resources.getString(R.string.processing_request_fido))
        progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog!!.setCancelable(false)
        progressDialog!!.setCanceledOnTouchOutside(true)

        /****프로그래스 준비 끝**** */
        initialize()
    }

    /**
     * Closes any popup or progress dialog so that neither outlives the activity's window.
     */
    override fun onDestroy() {
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
            mPopupDlg = null
        }

        // isProgressShowing is cleared only when the dialog was actually showing.
        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                isProgressShowing = false
            }
        }

        super.onDestroy()
    }

    /**
     * Expects results for both requested permissions. When both are granted, the whole initialize
     * sequence runs again; any denial shows an alert whose button asks for both permissions again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Fewer than two results, such as the empty arrays returned when the request is
        // interrupted, are ignored and the activity stays open.
        if (requestCode == permissionRequestCode && grantResults.size > 1) {
            var granted = 0
            for (i in grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    granted++
                }
            }
            // Example: grantResults [GRANTED, DENIED] counts 1 of 2 and shows the alert; two
            // grants count 2 and call initialize.
            if (granted == grantResults.size) {
                initialize()
            } else {
                // Each denial shows this alert again, so the flow cannot continue until both
                // permissions are granted.
                val message = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                alertDialogShow(this@FidoActivity, R.string.request_permission, message, View.OnClickListener {
                    mPopupDlg?.dismiss()

                    ActivityCompat.requestPermissions(this@FidoActivity, arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionRequestCode)
                }, null)
            }
        }
    }

}
