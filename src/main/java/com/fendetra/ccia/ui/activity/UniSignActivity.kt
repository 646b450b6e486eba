/*
 * Runs one certificate operation that another app requests through intent extras, or that a web
 * page requests through a URI, and hands the outcome back to that caller. onCreate inflates the
 * list layout and picks the operation from the CERT_OPERATION extra or from the URI text after
 * "//". It then connects the view model's live data to the list, the progress bar and the result
 * callbacks, and calls runIntegrityChecks. runIntegrityChecks copies the caller's parameters into
 * CertViewModel, may replace the operation, checks the license, and then finishes at once, starts
 * a move or issue screen, or loads the certificate list. finishWithResult returns the outcome,
 * either as a VIEW intent to the return URL or as an activity result.
 */
package com.fendetra.ccia.ui.activity

import app.list.CertificateAdapter
import app.list.CertificateClickListener
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Browser
import android.provider.Settings
import android.util.Base64
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.viewModelScope
import app.callback.PasscodeActivity2
import app.callback.UniSignCallback
import app.callback.UniSignResultHandler
import app.crypto.DataEntry
import app.crypto.FileRegistry
import app.crypto.CertStore
import com.fendetra.androidustk
import model.CertOperation
import app.fido.log.Logger
import app.fido.log.PreferenceStore
import app.ui.binding.ActivityBinding
import androidx.constraintlayout.widget.ConstraintLayout
import toolbar.AppBarBinding
import com.fendetra.ccia.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.fido.util.AppUtils
import app.auth.CertViewModel
import java.net.URLEncoder
import java.util.Locale

/**
 * Overrides runIntegrityChecks from PasscodeActivity2. The override calls super only after the
 * view model's certificate check has passed.
 */
class UniSignActivity : PasscodeActivity2() {

    /**
     * Scoped to this activity, so the observers, the result callbacks and the coroutines launched
     * on its viewModelScope all share this one instance.
     */
    val viewModel: CertViewModel by viewModels()

    lateinit var binding: ActivityBinding
    /**
     * Set in onCreate before runIntegrityChecks, which may replace it with IDENTIFICATION or
     * GET_VIDR. Reading it before onCreate throws.
     */
    lateinit var mOperation: CertOperation
    /**
     * The directory from AppUtils.getDataDir. reloadProvider loads FileRegistry from it, so it
     * must be set before the first reload.
     */
    lateinit var mPath: String
    /**
     * Stays null until showCertificates runs. The certificates observer uses a safe call, so list
     * changes before that are ignored.
     */
    var certAdapter: CertificateAdapter? = null

    /**
     * On RESULT_OK it repeats the list sequence used at start-up: reload the registry, rebuild the
     * adapter, then request certificates. Any other result code leaves the screen as it is.
     */
    val startActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            reloadProvider()
            showCertificates()
            requestCertificates()
        }
    }

    /**
     * Every result, whatever its code, goes to UniSignResultHandler. The IMPORT_V1 and ISSUE
     * branches launch through this launcher.
     */
    val startMoveActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> UniSignResultHandler(this, 1).onActivityResult(result) }

    /** CloudActionConsumer(15) starts CertMoveActivity (export with the password) through it. */
    @JvmField val moveLauncher = startMoveActivityResult

    /**
     * Only a cancelled result that carries non-empty EXTRA_TEXT ends this activity, with result
     * code 1 and that text. Any other outcome keeps the activity open.
     */
    val startExtraActivityResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_CANCELED) {
            val message = result.data?.getStringExtra(Intent.EXTRA_TEXT)
            if (!message.isNullOrEmpty()) {
                finishWithResult(1, message)
            }
        }
    }

    /**
     * Only UPDATE and REVOKE ask the view model for the update/revoke variant of the list. Every
     * other operation passes false.
     */
    fun requestCertificates() {
        val isUpdateOp =
            (mOperation == CertOperation.UPDATE || mOperation == CertOperation.REVOKE)
        viewModel.loadCertificates(isUpdateOp)
    }

    /**
     * Reloads the FileRegistry singleton from mPath so the list built next reflects the files on
     * disk.
     */
    fun reloadProvider() {
        viewModel
        FileRegistry.getInstance().load(mPath)
    }

    /**
     * Does nothing when ensureStoreAvailable returns false. Otherwise it shows progress and then
     * processes the certificate on the IO dispatcher. The outcome comes back through the isVisible
     * and loadingState observers set up in onCreate.
     */
    fun onCertSelected(certificate: DataEntry) {
        val model = viewModel
        if (model.ensureStoreAvailable()) {
            model.progress.value = View.VISIBLE
            model.viewModelScope.launch(Dispatchers.IO + model.exceptionHandler) {
                model.processCert(certificate)
            }
        }
    }

    fun finishWithResult(resultCode: Int, payload: String?) {
        val device_id = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val model = viewModel
        // A null inputEmpty counts as false. This value drives idCheck and the success/fail choice
        // for sidCheck.
        val res_type = model.inputEmpty.value as Boolean? ?: false
        val res_resultString = model.signData.value as String?
        val res_certdnString = model.trustState.value as String?
        val res_vidrString = model.statusState.value as String?
        val res_info = model.resultInfo.value as String?
        val res_userpin = model.resultState.value as String?

        val resultIntent = Intent()

        // deviceId is set only by the web branch of runIntegrityChecks, where it holds the retURL
        // query parameter.
        if (!model.deviceId.isNullOrEmpty()) {
            // Web caller: the result goes back as query parameters on the return URL
            val androidCallback = StringBuffer()

            // The code adds "?" straight after the stored URL and joins every later parameter with
            // "&".
            androidCallback.append(model.deviceId)
            androidCallback.append("?resultState=$resultCode")
            // URLEncoder applies UTF-8 form encoding, so a space becomes "+" and "&" becomes
            // "%26".
            if (!payload.isNullOrEmpty()) {
                androidCallback.append("&result=".plus(URLEncoder.encode(payload, "UTF-8")))
            }
            if (!res_resultString.isNullOrEmpty()) {
                androidCallback.append("&result=" + URLEncoder.encode(res_resultString, "UTF-8"))
            }
            // Each pending value becomes its own rtnParam entry, in list order. An empty list adds
            // nothing.
            model.pendingCerts?.let { pendingCerts ->
                if (pendingCerts.isNotEmpty()) {
                    val rtnParamString = StringBuffer()
                    for (rtnParam in pendingCerts) {
                        rtnParamString.append("&rtnParam=" + URLEncoder.encode("$rtnParam", "UTF-8"))
                    }
                    androidCallback.append(rtnParamString.toString())
                }
            }

            // certdn is added only when the caller asked for it, and its value goes in without URL
            // encoding.
            if (model.hasEncryption == true) {
                androidCallback.append("&certdn=" + res_certdnString)
            }

            // With idCheck requested, sidCheck is 0 when res_type is true and 1 otherwise.
            // sidResult is statusState when vidr was also requested and statusState is non-empty;
            // otherwise it is success or fail to match. Example: res_type false, vidr requested,
            // statusState "" gives "&sidCheck=1&sidResult=fail".
            if (model.hasSignFlag == true) {
                if (res_type) {
                    androidCallback.append("&sidCheck=0")
                    if (model.hasSignData == true) {
                        if (!res_vidrString.isNullOrEmpty()) androidCallback.append("&sidResult=".plus(res_vidrString))
                        else androidCallback.append("&sidResult=success")
                    } else {
                        androidCallback.append("&sidResult=success")
                    }
                } else {
                    androidCallback.append("&sidCheck=1")
                    if (model.hasSignData == true) {
                        if (!res_vidrString.isNullOrEmpty()) androidCallback.append("&sidResult=".plus(res_vidrString))
                        else androidCallback.append("&sidResult=fail")
                    } else {
                        androidCallback.append("&sidResult=fail")
                    }
                }
            } else if (model.hasSignData == true) {
                if (!res_vidrString.isNullOrEmpty()) {
                    androidCallback.append("&sidCheck=0")
                    androidCallback.append("&sidResult=".plus(res_vidrString))
                } else {
                    androidCallback.append("&sidCheck=1&sidResult=fail")
                }
            }
            // res_type is added as the text "true" or "false", and statusState as is.
            if (model.hasSignFlag == true) androidCallback.append("&idCheck=" + res_type)
            if (model.hasSignData == true) androidCallback.append("&vidr=" + res_vidrString)
            // The ANDROID_ID read at the top of this method becomes the uuid parameter.
            if (model.hasEnvelope == true) androidCallback.append("&uuid=".plus(device_id))

            // accountName comes from Browser.EXTRA_APPLICATION_ID in the launching intent. It pins
            // the reply to a package only when no user-agent keyword was found. Names outside the
            // six listed leave the intent unpinned, so any matching app may open the URL.
            if (model.accountName?.isNotEmpty() == true) {
                resultIntent.putExtra(Browser.EXTRA_APPLICATION_ID, model.accountName)

                if (model.lastCaller.isNullOrEmpty()) {
                    when (model.accountName) {
                        "com.android.chrome" -> resultIntent.setPackage("com.android.chrome")
                        "net.daum.android.daum" -> resultIntent.setPackage("net.daum.android.daum")
                        "com.sec.android.app.sbrowser" -> resultIntent.setPackage("com.sec.android.app.sbrowser")
                        "org.mozilla.firefox" -> resultIntent.setPackage("org.mozilla.firefox")
                        "com.nate.android.portalmini" -> resultIntent.setPackage("com.nate.android.portalmini")
                        "com.nhn.android.search" -> resultIntent.setPackage("com.nhn.android.search")
                    }
                }
            }

            // lastCaller only ever holds one of the six keywords set in runIntegrityChecks, so
            // exactly one branch matches. This pin applies only when the accountName pin was
            // skipped.
            if (model.lastCaller.isNullOrEmpty().not()) {
                when {
                    model.lastCaller?.contains("naver") == true -> resultIntent.setPackage("com.nhn.android.search")
                    model.lastCaller?.contains("daum") == true -> resultIntent.setPackage("net.daum.android.daum")
                    model.lastCaller?.contains("nate") == true -> resultIntent.setPackage("com.nate.android.portalmini")
                    model.lastCaller?.contains("samsung") == true -> resultIntent.setPackage("com.sec.android.app.sbrowser")
                    model.lastCaller?.contains("firefox") == true -> resultIntent.setPackage("org.mozilla.firefox")
                    model.lastCaller?.contains("chrome") == true -> resultIntent.setPackage("com.android.chrome")
                }
            }

            // Only this branch sets ACTION_VIEW, and the check further down relies on that to
            // choose between starting an activity and setting a result.
            resultIntent.action = Intent.ACTION_VIEW
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            resultIntent.data = Uri.parse(androidCallback.toString())
        } else {
            // App caller: the result goes back as extras of the activity result
            resultIntent.putExtra("resultState", resultCode)
            // The result code goes in under both spellings of the key.
            resultIntent.putExtra("resultstate", resultCode)
            // These three puts share the "result" key, so the last non-empty one wins: resultInfo
            // over signData over payload. Example: payload "x" and resultInfo "y" give result "y".
            if (!payload.isNullOrEmpty()) {
                resultIntent.putExtra("result", payload)
            }
            if (!res_resultString.isNullOrEmpty()) {
                resultIntent.putExtra("result", res_resultString)
            }
            if (!res_info.isNullOrEmpty()) {
                resultIntent.putExtra("result", res_info)
            }
            if (!res_userpin.isNullOrEmpty()) {
                resultIntent.putExtra("password", res_userpin)
            }
            if (model.pendingCerts?.isNotEmpty() == true) {
                // toTypedArray turns the list into a String array, so the extra is read back as a
                // string array.
                val arrayExtra = model.pendingCerts?.toTypedArray()
                resultIntent.putExtra("rtnParam", arrayExtra)
            }
            if (model.hasEncryption == true) {
                resultIntent.putExtra("certdn", res_certdnString)
            }

            // When both vidr and idCheck were requested, the idCheck block below runs second. Its
            // sidCheck and sidResult overwrite the values written here.
            if (model.hasSignData == true) {
                if (!res_vidrString.isNullOrEmpty()) {
                    resultIntent.putExtra("sidCheck", "0")
                    resultIntent.putExtra("sidResult", res_vidrString)
                } else {
                    resultIntent.putExtra("sidCheck", "1")
                    resultIntent.putExtra("sidResult", "fail")
                }
                resultIntent.putExtra("vidr", res_vidrString)
            }
            if (model.hasSignFlag == true) {
                if (res_type) {
                    resultIntent.putExtra("sidCheck", "0")
                    if (model.hasSignData == true) {
                        if (!res_vidrString.isNullOrEmpty()) resultIntent.putExtra(
                            "sidResult", res_vidrString
                        ) else resultIntent.putExtra("sidResult", "success")
                    } else {
                        resultIntent.putExtra("sidResult", "success")
                    }
                } else {
                    resultIntent.putExtra("sidCheck", "1")
                    if (model.hasSignData == true) {
                        if (!res_vidrString.isNullOrEmpty()) resultIntent.putExtra(
                            "sidResult", res_vidrString
                        ) else resultIntent.putExtra("sidResult", "fail")
                    } else {
                        resultIntent.putExtra("sidResult", "fail")
                    }
                }
                resultIntent.putExtra("idCheck", res_type)
            }

            if (model.hasEnvelope == true) {
                resultIntent.putExtra("uuid", device_id)
            }
        }

        // A web reply starts the VIEW intent through AppUtils.startActivitySafely. An app reply
        // always uses RESULT_OK, so the caller must read the outcome from the resultState extra.
        if (resultIntent.action == Intent.ACTION_VIEW) {
            AppUtils.startActivitySafely(this, resultIntent)
        } else {
            setResult(RESULT_OK, resultIntent)
        }

        finish()
    }

    /**
     * Needs certificates to hold a non-null list, because the cast fails on null. Each call builds
     * a new adapter whose click listener forwards the chosen entry to onCertSelected.
     */
    fun showCertificates() {
        val list = viewModel.certificates.value as List<DataEntry>
        val adapter = CertificateAdapter(list, CertificateClickListener { _, cert: DataEntry -> onCertSelected(cert) }, 0)
        certAdapter = adapter
        binding.recyclerView.adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is inflated without a parent, and its views are passed to ActivityBinding by
        // id.
        val root = layoutInflater.inflate(R.layout.ccia_activity_cert_list, null, false) as ConstraintLayout
        binding = ActivityBinding(root, AppBarBinding.bind(root.findViewById(R.id.ccia_app_bar)),
            root.findViewById(R.id.ccia_cert_list), root.findViewById(R.id.ccia_cert_progress),
            root.findViewById(R.id.ccia_cert_status))
        setContentView(root)

        mOperation = if (intent.data == null) {
            intent.getSerializableExtra("CERT_OPERATION") as CertOperation
        } else {
            val scheme = intent.data.toString().split("//")[1].split("?")[0]
            when (scheme.lowercase(Locale.ROOT)) {
                "import" -> CertOperation.IMPORT_V1
                "esign" -> CertOperation.SIGN_PKCS7
                "export" -> CertOperation.EXPORT_V1
                "export_pfx" -> CertOperation.EXPORT_PFX
                "mngmt" -> CertOperation.MANAGE
                "vidr" -> CertOperation.GET_VIDR
                "renew" -> CertOperation.UPDATE
                "disuse" -> CertOperation.REVOKE
                "licenseinfo" -> CertOperation.LICENSE_INFO
                "issue" -> CertOperation.ISSUE
                "verifyesign" -> CertOperation.VERIFY_SIGN
                else -> CertOperation.LICENSE_INFO
            }
        }

        // Set before runIntegrityChecks, which can call reloadProvider on the same pass.
        mPath = AppUtils.getDataDir(this)

        setSupportActionBar(binding.contentBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The title is set from the operation picked so far. The replacement in runIntegrityChecks
        // does not update it.
        supportActionBar?.title = mOperation.title
        AppUtils.logScreenView(mOperation.title, logTag)

        // The adapter keeps the list it was built with, so this observer only asks it to redraw.
        viewModel.certificates.observe(this) { certAdapter?.notifyDataSetChanged() }
        viewModel.progress.observe(this) { visibility -> binding.progressBar.visibility = visibility as Int }
        // An operation's outcome (isVisible 0 done, 1 error) returns to the caller or shows its message first.
        val resultCallback = UniSignCallback(this, 2)
        viewModel.isVisible.observe(this) { resultCallback(it) }
        // State 1 finishes with code 1. The message is the string for messageText, or null when
        // messageText is unset. Callers set messageText before loadingState so this reads the new
        // value.
        viewModel.loadingState.observe(this) { state ->
            if (state == 1) {
                finishWithResult(1, (viewModel.messageText.value as Int?)?.let { getString(it) })
            }
        }

        // Runs last, so every observer is in place before any operation posts a value.
        runIntegrityChecks()
    }

    /**
     * The up arrow follows the same path as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    /**
     * When verifyCertificate fails, a dialog whose listener finishes the activity is shown, and
     * neither super nor any caller parsing runs.
     */
    override fun runIntegrityChecks() {
        if (!viewModel.verifyCertificate(this, false)) {
            showResourceDialog(this, 2131951644, 2131952085, { _, _ -> finish() }, null, null, 116)
            return
        }
        super.runIntegrityChecks()

        val model = viewModel
        val extras = intent.extras
        val data = intent.data
        val operation = mOperation
        val callingPackage = callingPackage

        // Intents that carry Browser.EXTRA_APPLICATION_ID skip this branch and are read from their
        // URI below, even when they have other extras.
        if (extras != null && !extras.isEmpty() && !extras.containsKey(Browser.EXTRA_APPLICATION_ID)) {
            AppUtils.logSelectItem("CALLER", "APP", "CALLER")
            model.lastError = callingPackage
            // Spaces are turned back into "+" so Base64-style values keep their plus signs.
            model.appKey = extras.getString("appkey")?.replace(" ", "+")
            model.pendingCerts = extras.getStringArray("rtnParam")?.toList()
            val encodedData = extras.getString("data")
            // data is decoded as URL-safe Base64 and re-encoded with the store's
            // UTIL_Base64Encode. If decoding or encoding throws, the error is logged and
            // pendingText stays null.
            model.pendingText = if (encodedData != null) {
                val normalized = encodedData.replace(" ", "+")
                try {
                    CertStore.getInstance().ustk.UTIL_Base64Encode(Base64.decode(normalized, Base64.URL_SAFE))
                } catch (e: Exception) {
                    Logger.error(model.simpleName, e.toString())
                    e.printStackTrace()
                    null
                }
            } else {
                null
            }
            model.signInput = extras.getString("signData")?.replace(" ", "+")
            // getInt returns 0 for a missing key, so each flag is true only when its extra is
            // exactly 1.
            model.hasSignFlag = extras.getInt("idCheck") == 1
            model.signedFlag = extras.getInt("sign") == 1
            model.isCertRequired = extras.getInt("signNoPlainText") == 1
            model.hasEncryption = extras.getInt("certdn") == 1
            model.hasSignData = extras.getInt("vidr") == 1
            model.hasEnvelope = extras.getInt("uuid") == 1
            model.hashAlg = extras.getString("hashAlg")
            model.requestId = extras.getString("id")
            model.requestType = extras.getInt("sidOption")
            model.currentValue = extras.getString("sidValue")
            // Runs after requestType and currentValue are set, since it follows them for the
            // chosen operation.
            model.applyRequestType(operation)
            val certOids = extras.getString("certOIDs")
            // certOIDs is read first as a comma-separated string, for example "a,b" giving ["a",
            // "b"]. Only when that is missing or empty is it read as a string list extra.
            if (!certOids.isNullOrEmpty()) {
                val list = certOids.split(",")
                model.issuerFilter = ArrayList<String>()
                for (oid in list) {
                    (model.issuerFilter as ArrayList<String>).add(oid)
                }
            } else {
                model.issuerFilter = extras.getStringArrayList("certOIDs")
            }
        } else if (data != null) {
            // A URI with an empty query leaves the view model untouched, and the operation runs
            // with its current values.
            val encodedQuery = data.encodedQuery
            if (!encodedQuery.isNullOrEmpty()) {
                AppUtils.logSelectItem("CALLER", "WEB", "CALLER")
                val retUrl = data.getQueryParameter("retURL")
                // This value is what finishWithResult tests to decide on a web reply.
                model.deviceId = retUrl
                model.lastError = if (retUrl != null) AppUtils.getFirstPathSegmentTag(retUrl) else null
                model.appKey = data.getQueryParameter("appkey")?.replace(" ", "+")
                // getQueryParameters returns every rtnParam value in order, or an empty list when
                // there are none.
                model.pendingCerts = data.getQueryParameters("rtnParam")
                // Unlike the app branch, data here is kept as text and is not run through Base64
                // decoding and re-encoding.
                model.pendingText = data.getQueryParameter("data")?.replace(" ", "+")
                model.signInput = data.getQueryParameter("signData")?.replace(" ", "+")
                model.hasSignFlag = data.getQueryParameter("idCheck") == "1"
                model.signedFlag = data.getQueryParameter("sign") == "1"
                model.isCertRequired = data.getQueryParameter("signNoPlainText") == "1"
                model.hasEncryption = data.getQueryParameter("certdn") == "1"
                model.hasSignData = data.getQueryParameter("vidr") == "1"
                model.hasEnvelope = data.getQueryParameter("uuid") == "1"
                model.hashAlg = data.getQueryParameter("hashAlg")
                model.requestId = data.getQueryParameter("id")
                // A missing sidOption gives 0.
                try {
                    val sidOption = data.getQueryParameter("sidOption")
                    model.requestType = if (sidOption != null) sidOption.toInt() else 0
                } catch (e: NumberFormatException) {
                    // A non-numeric sidOption keeps the current value
                }
                val sidValue = data.getQueryParameter("sidValue")
                model.currentValue = sidValue
                // An empty sidValue is stored as null, the same as a missing one.
                if (sidValue.isNullOrEmpty()) {
                    model.currentValue = null
                }
                model.applyRequestType(operation)
                val certOids = data.getQueryParameter("certOIDs")
                if (!certOids.isNullOrEmpty()) {
                    val list = certOids.split(",")
                    model.issuerFilter = ArrayList<String>()
                    for (oid in list) {
                        (model.issuerFilter as ArrayList<String>).add(oid)
                    }
                }
                if (extras != null && extras.containsKey(Browser.EXTRA_APPLICATION_ID)) {
                    model.accountName = extras.getString(Browser.EXTRA_APPLICATION_ID)
                }
                val userAgent = data.getQueryParameter("userAgent")
                // Checks run in this order and the first keyword found wins. Example: a user agent
                // containing both "samsung" and "chrome" gives "samsung". An agent with none of
                // the keywords gives null.
                model.lastCaller = if (userAgent != null) {
                    val agent = userAgent.lowercase(Locale.ROOT)
                    when {
                        agent.contains("naver") -> "naver"
                        agent.contains("daum") -> "daum"
                        agent.contains("nate") -> "nate"
                        agent.contains("samsung") -> "samsung"
                        agent.contains("firefox") -> "firefox"
                        agent.contains("chrome") -> "chrome"
                        else -> null
                    }
                } else {
                    null
                }
            }
        }

        // lastError holds the app identifier from either branch, and it is passed to the license
        // checks below.
        val appId = model.lastError
        if (appId != null) {
            AppUtils.logSelectItem("APP_ID", appId, "APP_ID")
        }

        // Identification or VIDR requests without signing replace the requested operation
        val current = viewModel
        // Only a request without sign and without signNoPlainText is replaced. Example: idCheck=1
        // gives IDENTIFICATION, while idCheck=0 with vidr=1 gives GET_VIDR. Any other request
        // keeps the current operation.
        val updatedOperation = if (!current.signedFlag && !current.isCertRequired) {
            if (current.hasSignFlag) {
                CertOperation.IDENTIFICATION
            } else if (current.hasSignData) {
                CertOperation.GET_VIDR
            } else {
                null
            }
        } else {
            null
        }
        mOperation = updatedOperation ?: mOperation

        // Import and the two exports are checked with checkMovementLicense, and all other
        // operations with checkLicense.
        val initSecStorage = when (mOperation) {
            CertOperation.IMPORT_V1,
            CertOperation.EXPORT_V1,
            CertOperation.EXPORT_PFX -> true
            else -> false
        }
        // LICENSE_INFO skips the check. A failed check, or one that throws, ends the activity with
        // code 1 before any operation starts.
        if (mOperation != CertOperation.LICENSE_INFO) {
            val store = viewModel
            val success = try {
                if (initSecStorage) {
                    CertStore.getInstance().ustk.checkMovementLicense(store.lastError, store.appKey)
                } else {
                    CertStore.getInstance().ustk.checkLicense(store.lastError, store.appKey)
                }
            } catch (e: Exception) {
                Logger.error(store.simpleName, e.toString())
                e.printStackTrace()
                false
            }
            if (!success) {
                finishWithResult(1, getString(2131952085))
                return
            }
        }

        when (mOperation) {
            CertOperation.LICENSE_INFO -> {
                val store = viewModel
                AppUtils.logSelectItem("FUNCTION", CertOperation.LICENSE_INFO.title, "UNISIGN")
                val licenseInfo = try {
                    // If the call throws, the exception message is returned with result code 0
                    // instead of the license info.
                    androidustk.getLicenseInfo(store.lastError)
                } catch (e: Exception) {
                    Logger.error(store.simpleName, e.toString())
                    e.printStackTrace()
                    e.message
                }
                finishWithResult(0, licenseInfo)
            }
            CertOperation.IMPORT_V1 -> {
                // IS_CALLER marks the move screen as started on behalf of a caller. Its result
                // goes to UniSignResultHandler.
                val importIntent = Intent(this, CertMoveActivity::class.java)
                importIntent.putExtra("CERT_OPERATION", CertOperation.IMPORT_V1)
                importIntent.putExtra("IS_CALLER", true)
                startMoveActivityResult.launch(importIntent)
            }
            CertOperation.EXPORT_V1,
            CertOperation.MANAGE,
            CertOperation.EXPORT_PFX,
            CertOperation.UPDATE,
            CertOperation.REVOKE -> {
                // The registry is reloaded before the adapter is built, and the load is requested
                // last so the observer can refresh the new adapter.
                reloadProvider()
                showCertificates()
                requestCertificates()
            }
            CertOperation.ISSUE -> {
                val issueIntent = Intent(this, CertIssueActivity::class.java)
                issueIntent.putExtra("CERT_OPERATION", CertOperation.ISSUE)
                startMoveActivityResult.launch(issueIntent)
            }
            CertOperation.SIGN_PKCS7,
            CertOperation.GET_VIDR,
            CertOperation.IDENTIFICATION -> {
                // The preference is stored as text. A missing value reads as "false", so the list
                // loads straight away unless it holds "true".
                val isConnected = PreferenceStore.getString("CLOUD_CONNECTED", false.toString()).toBoolean()
                if (isConnected) {
                    // The first listener loads the list, and the last one finishes without a
                    // result.
                    showSimpleDialog(
                        this, mOperation.title,
                        getString(2131952173),
                        { _, _ ->
                            reloadProvider()
                            showCertificates()
                            requestCertificates()
                        },
                        null,
                        { _, _ -> finish() }, 0
                    )
                } else {
                    reloadProvider()
                    showCertificates()
                    requestCertificates()
                }
            }
            CertOperation.VERIFY_SIGN -> {
                val store = viewModel
                // Nothing happens unless the store is available. An empty signInput sets
                // messageText and then loadingState 1, which the onCreate observer turns into
                // finishWithResult(1, ...).
                if (store.ensureStoreAvailable()) {
                    val signInput = store.signInput
                    if (!signInput.isNullOrEmpty()) {
                        store.progress.value = View.VISIBLE
                        AppUtils.logSelectItem("FUNCTION", CertOperation.VERIFY_SIGN.title, "UNISIGN")
                        // Verification runs on the Default dispatcher. Errors go to the view
                        // model's exceptionHandler.
                        store.viewModelScope.launch(Dispatchers.Default + store.exceptionHandler) {
                            store.verifySign()
                        }
                    } else {
                        store.messageText.value = 2131952166
                        store.detailText.value = null
                        store.loadingState.value = 1
                    }
                }
            }
            else -> { }
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
