/*
 * Hosts the cloud web portal in a WebView and answers its JavaScript bridge (WebInterface, exposed
 * to the page as "CloudInterface"). Written from its callers: CloudIntroActivity and
 * PDFShareActivity start it (single top) with the extras "InitPage" (the page to open, the portal
 * root when absent), "requestCode" (101 member registration, 103 a shared PDF with "FileName",
 * "FileType" and EXTRA_STREAM), and "WebviewMode"; CloudWebViewClient calls changeTabImg as pages
 * finish; WebInterface calls the rest. Every answer goes back to the page through
 * WebInterface.javascriptCallback, under these function names:
 *   getMemberInfoCallback(userName, password, userEmail, id)
 *   getTokenInfoCallback(tokenState, accessToken, refreshToken)  (CloudConstants token states 0-3)
 *   fidoRequestCallback(request)      the FIDO request message that the page posts to the FIDO server
 *   fidoResponseCallback(response)    the FIDO response message after the user's local verification
 *   fidoResultCallback(fidoResult)    a FidoResult (JSON) ending a FIDO step
 *   deleteUserCallback(code), nonMemberFidoAuthCallback(code)  ("0" success, "1" failure)
 *   selectPdfCallback(base64, fileName), externalPdfCallback(base64, fileName)
 *   getUUIDCallback(uuid), biometricCheckCallback(code), downloadFileCallback(path)
 * Member info and tokens are kept in the SecaasInfo preferences (private to the app).
 */
package com.fendetra.android.cloud.view

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Base64

import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.core.content.FileProvider
import com.fendetra.android.R
import com.fendetra.android.cloud.common.CloudConstants
import com.fendetra.android.cloud.connection.CloudWebChromeClient
import com.fendetra.android.cloud.connection.CloudWebViewClient
import com.fendetra.android.cloud.connection.WebInterface
import com.fendetra.android.cloud.view.model.TokenPayload
import com.fendetra.android.cloud.view.model.UserInfo
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.util.Util
import com.fendetra.fidota.Fido
import com.fendetra.fidota.auth.FidoUtil
import com.fendetra.fidota.common.CCFido
import com.fendetra.fidota.common.Constants
import com.fendetra.fidota.common.Constants.OperationType
import com.fendetra.fidota.error.FidoErrorDefine.ErrorCode
import com.fendetra.fidota.error.FidoResult
import com.fendetra.fidota.model.FidoProtocol
import com.google.gson.Gson
import java.io.File

class CloudMainActivity : CloudBasisActivity() {

    private var webView: WebView? = null
    private var webInterface: WebInterface? = null
    private var fido: Fido? = null
    private var fidoProtocol: FidoProtocol? = null
    private val gson = Gson()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_main)
        initialize()
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initialize() {
        webView = findViewById(R.id.cloud_webview)
        val view = webView!!
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = CloudWebViewClient(this)
        view.webChromeClient = CloudWebChromeClient()
        webInterface = WebInterface(this)
        webInterface!!.setJavascriptCallback(view)
        view.addJavascriptInterface(webInterface!!, "CloudInterface")
        view.loadUrl(intent.getStringExtra("InitPage") ?: CloudConstants.WEB_PORTAL_URL)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            setIntent(intent)
            webView!!.loadUrl(intent.getStringExtra("InitPage") ?: CloudConstants.WEB_PORTAL_URL)
        }
    }

    override fun onBackPressed() {
        if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /** Marks the tab of the section shown ("encrypt", "decrypt" or "my_info"). */
    fun changeTabImg(tab: String) {
        val tabs = mapOf("encrypt" to R.id.tab_encrypt, "decrypt" to R.id.tab_decrypt, "my_info" to R.id.tab_my_info)
        for ((name, id) in tabs) {
            val tabView = findViewById<TextView>(id)!!
            tabView.isSelected = name == tab
            tabView.alpha = if (name == tab) 1.0f else 0.5f
        }
    }

    fun getMemberInfo() {
        webInterface!!.javascriptCallback("getMemberInfoCallback",
            getSharedPreferenceData("userName") ?: "", getSharedPreferenceData("password") ?: "",
            getSharedPreferenceData("userEmail") ?: "", getSharedPreferenceData("userId") ?: "")
    }

    fun setMemberInfo(userName: String, password: String, userEmail: String, id: String) {
        val userInfo = UserInfo()
        userInfo.userName = userName
        userInfo.password = password
        userInfo.userEmail = userEmail
        userInfo.userId = id
        setSharedPreferenceData("userName", userInfo.userName!!)
        setSharedPreferenceData("password", userInfo.password!!)
        setSharedPreferenceData("userEmail", userInfo.userEmail!!)
        setSharedPreferenceData("userId", userInfo.userId!!)
    }

    fun getTokenInfo() {
        val accessToken = getSharedPreferenceData("accessToken")
        val refreshToken = getSharedPreferenceData("refreshToken")
        val state = if (accessToken.isNullOrEmpty()) {
            CloudConstants.NOT_FOUND_TOKEN
        } else if (!isExpired(accessToken)) {
            CloudConstants.NORMAL_TOKEN
        } else if (!refreshToken.isNullOrEmpty() && !isExpired(refreshToken)) {
            CloudConstants.EXPIRED_TOKEN
        } else {
            CloudConstants.ALL_EXPIRED_TOKEN
        }
        webInterface!!.javascriptCallback("getTokenInfoCallback", state.toString(), accessToken ?: "", refreshToken ?: "")
    }

    /** Division "2" renews the access token alone; the others store both tokens. */
    fun setTokenInfo(accessToken: String, refreshToken: String?, division: String) {
        setSharedPreferenceData("accessToken", accessToken)
        if (refreshToken != null) {
            setSharedPreferenceData("refreshToken", refreshToken)
        }
    }

    /** A JWT is expired when its payload's "exp" (seconds) is past; one that can't be read counts as expired. */
    private fun isExpired(token: String): Boolean {
        return try {
            val payload = String(Base64.decode(token.split(".")[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            val tokenPayload = gson.fromJson(payload, TokenPayload::class.java)
            tokenPayload.expireDate * 1000 <= System.currentTimeMillis()
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Step 1 of a FIDO registration, authentication or deregistration: fidoProtocol is the FidoProtocol JSON
     * (op "Reg", "Auth" or "Dereg", id, serviceName, serviceType, bioType, content, appKey). The FIDO library is
     * started with the protocol's licence key, then the request message goes back to the page.
     */
    fun generateRequestForFido(fidoProtocol: String, productType: String) {
        val protocol = try {
            gson.fromJson(fidoProtocol, FidoProtocol::class.java)
        } catch (e: Exception) {
            null
        }
        if (protocol == null || productType != "FIDO") {
            sendFidoResult(FidoResult(ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value(), "BAD CCFIDO PROTOCOL"))
            return
        }
        this.fidoProtocol = protocol
        fido = Fido.getInstance(this)
        val licence = fido!!.initFidoLib(this, protocol.appKey, null)
        if (licence.errCode != ErrorCode.NO_ERROR.value()) {
            sendFidoResult(licence)
            return
        }
        fido!!.getConfInfo()
        Constants.setFidoType(protocol.serviceType)
        Constants.setUserName(protocol.id + "_*" + protocol.serviceName + if (protocol.serviceType == 1) "_*KF" else "")

        val result: FidoResult
        val key: FidoResult.FidoResultKey
        when (protocol.op) {
            "Reg" -> {
                CloudConstants.mOperationType = OperationType.REQ_REGISTRATION
                result = fido!!.generateRequestMessageForRegistration(protocol, "", OperationType.REQ_REGISTRATION)
                key = FidoResult.FidoResultKey.REG_REQUEST_MSG
            }
            "Auth" -> {
                CloudConstants.mOperationType = if (protocol.content.isNullOrEmpty()) OperationType.REQ_AUTHENTICATION else OperationType.REQ_TRANSACTION_CONFIRMATION
                result = fido!!.generateRequestMessageForAuthentication(protocol, "", protocol.content)
                key = FidoResult.FidoResultKey.AUTH_REQUEST_MSG
            }
            "Dereg" -> {
                CloudConstants.mOperationType = OperationType.REQ_DEREGISTRATION
                result = fido!!.generateRequestMessageForDeRegistration(protocol)
                key = FidoResult.FidoResultKey.DEREG_REQUEST_MSG
            }
            else -> {
                sendFidoResult(FidoResult(ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value(), "BAD CCFIDO PROTOCOL"))
                return
            }
        }
        if (result.errCode != ErrorCode.NO_ERROR.value()) {
            sendFidoResult(result)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val request = (result.resultSparse.get(key.value()) as Map<String, String>?)?.get("REQUEST")
        if (request == null) {
            sendFidoResult(FidoResult(ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value(), "EMPTY FIDO REQUEST"))
            return
        }
        webInterface!!.javascriptCallback("fidoRequestCallback", request)
    }

    /**
     * Step 2 of a registration or authentication: the FIDO server's reply to the request is parsed, then the user
     * verifies locally (fingerprint or PIN, by the user's verification type) and the response message goes back
     * to the page (onActivityResult).
     */
    fun requestMessageParsingForFido(resMessage: String) {
        val operationType = CloudConstants.mOperationType
        if (fido == null || operationType == null) {
            sendFidoResult(FidoResult(ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value(), "NO FIDO REQUEST"))
            return
        }
        if (operationType == OperationType.REQ_REGISTRATION) {
            val bioType = fidoProtocol?.bioType?.toIntOrNull()
            FidoUtil(this).setUserVerification(Constants.getUserName(), if (bioType == 2) 2 else 4)
        }
        fido!!.requestMessageResultParsing(resMessage, operationType, requestResultParsingHandler, null)
    }

    /** Last step: the FIDO server's final reply (or, for deregistration, its deregistration request) is applied. */
    fun responseMessageParsingForFido(fidoResult: String) {
        val operationType = CloudConstants.mOperationType
        if (fido == null || operationType == null) {
            sendFidoResult(FidoResult(ErrorCode.BAD_FIDO_PROTOCOL_ERROR.value(), "NO FIDO REQUEST"))
            return
        }
        if (operationType == OperationType.REQ_DEREGISTRATION) {
            fido!!.deRegistrationExecute(fidoResult, resultHandler)
        } else {
            fido!!.responseMessageResultParsing(fidoResult, operationType, resultHandler)
        }
    }

    private val requestResultParsingHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val result = msg.obj as FidoResult
            if (result.errCode != ErrorCode.NO_ERROR.value()) {
                sendFidoResult(result)
                return
            }
            val verification = FidoUtil(this@CloudMainActivity).getUserVerification(Constants.getUserName())
            val authIntent = Intent()
            // CloudFingerActivity and CloudPasscodeActivity are named, not linked: they are built with the FIDO
            // library's FingerManager and PasscodeManager.
            authIntent.setClassName(this@CloudMainActivity,
                if (verification == 2) "com.fendetra.android.cloud.view.CloudFingerActivity" else "com.fendetra.android.cloud.view.CloudPasscodeActivity")
            authIntent.putExtra("TYPE", CloudConstants.mOperationType!!.value())
            authIntent.putExtra("MAX_AUTH_COUNT", CCFido.getInstance().maxAuthErrorCount)
            authIntent.putExtra("USER_NAME", Constants.getUserName())
            authIntent.putExtra("AUTH_TOKEN", result.authToken)
            startActivityForResult(authIntent, CloudConstants.FIDO_AUTH)
        }
    }

    private val resultHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            sendFidoResult(msg.obj as FidoResult)
        }
    }

    private fun sendFidoResult(result: FidoResult) {
        webInterface!!.javascriptCallback("fidoResultCallback", result.toString())
    }

    /** The app's own certificate screens: its main screen, brought to front (named like the auth screens above). */
    fun goCertCenter() {
        val intent = Intent()
        intent.setClassName(this, "com.fendetra.android.view.MainActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(intent)
        finish()
    }

    /** Drops this device's cloud membership: the stored member info and tokens. */
    fun deleteUser() {
        getSharedPreferences(CloudConstants.SECAAS_DATABASE, 0).edit()
            .remove("userName").remove("password").remove("userEmail").remove("userId")
            .remove("accessToken").remove("refreshToken").apply()
        webInterface!!.javascriptCallback("deleteUserCallback", FendetraSign.STRING_SUCCESS)
    }

    fun nonMemberFidoAuth() {
        startActivityForResult(Intent(this, CloudNonMemberActivity::class.java), CloudConstants.NON_MEMBER_AUTH)
    }

    fun selectPdf() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "application/pdf"
        startActivityForResult(intent, CloudConstants.SELECT_PDF)
    }

    /** Hands the file shared through PDFShareActivity (once) to the page. */
    fun externalPdf() {
        if (getSharedPreferenceData(FendetraSign.EXTERNAL_PDF) != "Y") {
            return
        }
        setSharedPreferenceData(FendetraSign.EXTERNAL_PDF, "N")
        @Suppress("DEPRECATION")
        sendFile("externalPdfCallback", intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM), intent.getStringExtra("FileName"))
    }

    private fun sendFile(callback: String, uri: Uri?, fileName: String?) {
        val data = readTextFromUri(uri)
        if (data == null) {
            alertDialogShow(R.string.request_result_result, resources.getString(R.string.message_unisign_cannot_get_file_normally), false)
            return
        }
        webInterface!!.javascriptCallback(callback, Base64.encodeToString(data, Base64.NO_WRAP), fileName ?: getFileName(uri) ?: "")
    }

    fun getUuid() {
        webInterface!!.javascriptCallback("getUUIDCallback", Util.getDeviceUUID(this))
    }

    fun biometricCheck() {
        @Suppress("DEPRECATION")
        val code = BiometricManager.from(this).canAuthenticate()
        webInterface!!.javascriptCallback("biometricCheckCallback", code.toString())
    }

    /** Saves a Base64 file from the page in the app's download folder, under a name not yet taken. */
    fun downloadFile(fileData: String, fileName: String) {
        val directory = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: filesDir
        directory.mkdirs()
        val file = File(directory, appendSuffixName(directory, fileName, 1)!!)
        file.writeBytes(Base64.decode(fileData, Base64.DEFAULT))
        Toast.makeText(this, file.name, Toast.LENGTH_LONG).show()
        webInterface!!.javascriptCallback("downloadFileCallback", file.absolutePath)
    }

    /** Shares a Base64 file from the page (e.g. a signed PDF) with another app. */
    fun shareFile(signatureFile: String, fileName: String) {
        val directory = File(cacheDir, "share")
        directory.mkdirs()
        val file = File(directory, fileName)
        file.writeBytes(Base64.decode(signatureFile, Base64.DEFAULT))
        val uri = FileProvider.getUriForFile(this, "com.fendetra.android.cloud.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "application/pdf"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, fileName))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CloudConstants.FIDO_AUTH -> {
                @Suppress("UNCHECKED_CAST", "DEPRECATION")
                val response = data?.extras?.get("RESPONSE") as HashMap<String, String>?
                if (response?.get("RESPONSE") != null) {
                    webInterface!!.javascriptCallback("fidoResponseCallback", response["RESPONSE"]!!)
                } else {
                    webInterface!!.javascriptCallback("fidoResultCallback", data?.getStringExtra("result")
                        ?: FidoResult(ErrorCode.CANCELED_TO_AUTHENTICATION_ERROR.value(), "CANCEL_TO_AUTHENTICATION").toString())
                }
            }
            CloudConstants.NON_MEMBER_AUTH -> webInterface!!.javascriptCallback("nonMemberFidoAuthCallback",
                if (resultCode == RESULT_OK) FendetraSign.STRING_SUCCESS else FendetraSign.STRING_FAIL)
            CloudConstants.SELECT_PDF -> if (resultCode == RESULT_OK && data?.data != null) {
                sendFile("selectPdfCallback", data.data, null)
            }
        }
    }
}
