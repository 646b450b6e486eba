/*
 * Verifies CMS signed data sent by another app through intent extras or by a link through a URI
 * query, and sends the result back to the caller. onCreate calls checkPermissions. If phone-state
 * and external-storage permission are both held it calls initialize at once; otherwise it requests
 * them, and onRequestPermissionsResult calls initialize once all are granted. initialize stores
 * the request code, return URL, return parameters and base64 input in the shared MsgManager
 * singleton, rejects a missing, 8-character or unlicensed key, and then verifies. Each result or
 * error is delivered by starting its intent when a return URL is stored, or through setResult
 * otherwise. onRestart and onStop use a request code of -1 in MsgManager to close the screen.
 */
package com.fendetra.android.esign

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.exception.InitializeException
import com.fendetra.exception.USToolkitException

/**
 * Activity to control Signature verification.
 */
class VerifyESignActivity : BasisActivity() {
    /**
     * Base64 sign data read from the extras or the query, with spaces turned back into '+'. A
     * non-empty value is what makes initialize run verification.
     */
    private var signData: String? = null
    /**
     * Shared by every requestPermissions call here and matched in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1
    /**
     * initialize is not called here directly, because it needs the permissions: checkPermissions
     * calls it now or from the grant callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 권한을 확인한다.
        checkPermissions()
    }

    override fun initialize() {
        // Initial app info setting for the cert toolkit.
        // 인증서 툴킷 사용을 위한 초기 셋팅
        try {
            // A failure here is only printed, and the flow goes on to read input and check the
            // license.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.getUniSignKey())
        } catch (e: InitializeException) {
            e.printStackTrace()
        }
        val bundle = intent.extras
        val uri = intent.data
        // Extras are used when the bundle is non-empty and lacks the browser application id key.
        // Otherwise the data URI query is read. If neither applies, nothing is read and the
        // outcome rests on mAppKey's current value.
        if (bundle != null && bundle.size() > 0 && !bundle.containsKey("com.android.browser.application_id")) {
            // Bundle.getInt yields 0 when the key is absent.
            mRequestCode = bundle.getInt("requestCode")
            MsgManager.getInstance().mRequestCode = mRequestCode
            mAppKey = bundle.getString("appkey")
            // callingPackage is null unless the caller used startActivityForResult, so the license
            // check then gets a null app id.
            mAppId = callingPackage
            if (!mAppKey.isNullOrEmpty()) {
                // 인코딩 된 URL 파라미터 중 공백값을 + 로 변경한다.
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            MsgManager.getInstance().setReturnParam(bundle.getStringArray("rtnParam"))
            try {
                signData = intent.getStringExtra("signData")
                if (!signData.isNullOrEmpty()) {
                    // 인코딩 된 URL 파라미터 중 공백값을 + 로 변경한다.
                    signData = signData?.replace(" ", "+")
                    // Verification later reads MsgManager.mInputDataByte, not signData, so this
                    // call must run before it.
                    MsgManager.getInstance().setInputDataBase64(signData)
                }
            } catch (e: USToolkitException) {
                e.printStackTrace()
            }
        } else if (uri?.encodedQuery != null && uri.encodedQuery!!.length > 0) {
            if (!uri.getQueryParameter("requestCode").isNullOrEmpty()) {
                // A non-numeric value such as "abc" leaves mRequestCode unchanged through
                // toIntOrNull.
                mRequestCode = uri.getQueryParameter("requestCode")!!.toIntOrNull() ?: mRequestCode
                MsgManager.getInstance().mRequestCode = mRequestCode
            }
            val returnUrl = uri.getQueryParameter("retURL")
            // A non-null value here makes every later result go through startActivity instead of
            // setResult. On the extras path, mReturnURL keeps whatever MsgManager already held.
            MsgManager.getInstance().mReturnURL = returnUrl
            // Null when retURL is absent.
            mAppId = returnUrl?.let { Util.getAppID(it) }
            mAppKey = uri.getQueryParameter("appkey")
            if (!mAppKey.isNullOrEmpty()) {
                // 인코딩 된 URL 파라미터 중 공백값을 + 로 변경한다.
                mAppKey = mAppKey!!.replace(' ', '+')
            }
            // Collects every repeated value, e.g. ?rtnParam=a&rtnParam=b gives [a, b], or an empty
            // list when absent.
            MsgManager.getInstance().setReturnParam(uri.getQueryParameters("rtnParam"))
            try {
                signData = uri.getQueryParameter("signData")
                if (!signData.isNullOrEmpty()) {
                    // 인코딩 된 URL 파라미터 중 공백값을 + 로 변경한다.
                    signData = signData?.replace(" ", "+")
                    MsgManager.getInstance().setInputDataBase64(signData)
                }
            } catch (e: USToolkitException) {
                e.printStackTrace()
            }
        }
        // A key missing from both sources is reported with a fixed message. MsgManager is not
        // reset on this exit.
        if (mAppKey.isNullOrEmpty()) {
            mErrorMsg = "\ub77c\uc774\uc120\uc2a4 \uccb4\ud06c \uc2e4\ud328(-1059)"
            val messageBundle = MsgManager.getInstance().messageCheck(mErrorMsg)
            val intent = doIntent(1, messageBundle)
            if (MsgManager.getInstance().mReturnURL != null) {
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            } else {
                setResult(Activity.RESULT_OK, intent)
                // Targets an activity started with that request code; finish below then closes
                // this one.
                finishActivity(MsgManager.getInstance().mRequestCode)
            }
            finish()
        } else {
            // An 8-character key such as "ABCD1234" is rejected with err10103 before any license
            // check, while a 9-character key goes on to checkLicense.
            if (mAppKey!!.length == 8) {
                mErrorMsg = resources.getString(R.string.message_unisign_err10103)
                val messageBundle = MsgManager.getInstance().messageCheck(mErrorMsg)
                val intent = doIntent(1, messageBundle)
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, intent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                finish()
                return
            }
            try {
                // If checkLicense throws, mLicenseCheck keeps the value it had before.
                mLicenseCheck = CertToolkitMgr.getInstance().checkLicense(mAppId, mAppKey)
            } catch (e: InitializeException) {
                e.printStackTrace()
            }
            // On a failed license, err10102 is returned, and unlike the two exits above,
            // MsgManager is reset.
            if (!mLicenseCheck) {
                mErrorMsg = resources.getString(R.string.message_unisign_err10102)
                val messageBundle = MsgManager.getInstance().messageCheck(mErrorMsg)
                val intent = doIntent(1, messageBundle)
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(intent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(Activity.RESULT_OK, intent)
                    finishActivity(MsgManager.getInstance().mRequestCode)
                }
                MsgManager.getInstance().initValue()
                finish()
            } else if (!signData.isNullOrEmpty()) {
                try {
                    val mOutputByte =
                        CertToolkitMgr.getInstance().logicVerifyCMSSignedData(
                            MsgManager.getInstance().mInputDataByte
                        )
                    // Null or empty output leaves mOutputDataByte as it was.
                    if (mOutputByte != null && mOutputByte.isNotEmpty()) {
                        MsgManager.getInstance().mOutputDataByte = mOutputByte
                    }
                } catch (e: NullPointerException) {
                    // The raw exception message goes to doIntent here, without messageCheck. None
                    // of these catch branches call finishActivity.
                    val intent = doIntent(1, e.message)
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                    }
                    MsgManager.getInstance().initValue()
                    finish()
                    return
                } catch (e: USToolkitException) {
                    // The toolkit's message is mapped through messageCheck before it is returned.
                    val messageBundle = MsgManager.getInstance().messageCheck(e.message)
                    val intent = doIntent(1, messageBundle)
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                    }
                    MsgManager.getInstance().initValue()
                    finish()
                    return
                } catch (e: Exception) {
                    // This general catch must follow the two specific ones, since catch clauses
                    // are tried in order.
                    val messageBundle = MsgManager.getInstance().messageCheck(e.message)
                    val intent = doIntent(1, messageBundle)
                    if (MsgManager.getInstance().mReturnURL != null) {
                        startActivity(intent)
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    } else {
                        setResult(Activity.RESULT_OK, intent)
                    }
                    MsgManager.getInstance().initValue()
                    finish()
                    return
                }

                /* 전자서명 검증성공,실패 결과 값 */
                val resultIntent = doIntent(0, MsgManager.getInstance().mOutputBase64Data)
                // After a successful call, result type 0 with mOutputBase64Data is delivered by
                // the same two routes as the errors.
                if (MsgManager.getInstance().mReturnURL != null) {
                    startActivity(resultIntent)
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setResult(
                        Activity.RESULT_OK,
                        resultIntent
                    )
                }
                MsgManager.getInstance().initValue()
                finish()
            }
            // Reached both when no sign data was given and after the verify branch, so in the
            // latter case initValue and finish run a second time.
            MsgManager.getInstance().initValue()
            finish()
        }
    }

    /**
     * Let's check the permissions in advance and initialize.
     *
     * 권한에 대해서 사전에 체크하고 초기화 합니다.
     */
    private fun checkPermissions() {
        // 최소 READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE 권한이 있는지 확인한다.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            // With both permissions held, initialize runs synchronously inside onCreate.
            initialize()
        } else {
            // Both branches make the same request, so the rationale check changes only which
            // branch runs, not the outcome.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.READ_PHONE_STATE
                ) &&
                ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // 이전에 권한요청을 거절한 경우(혹은 거부하지 않으나 최초 요청이 아닌 경우)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    permissionRequestCode
                )
            } else {
                // 권한을 요청한다.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    permissionRequestCode
                )
            }
        }
    }

    /**
     * Events that determine whether permission requests are available.
     *
     * 권한요청여부를 결정하는 이벤트
     *
     * @param requestCode  Request code for permission request.
     *
     * @param requestCode  권한요청에 대한 요청 코드
     *
     * @param permissions  Permission name for request.
     *
     * @param permissions  요청 권한 명
     *
     * @param grantResults  Permission to request results.
     *
     * @param grantResults  요청권한 요청 결과
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (requestCode == permissionRequestCode) {
            // With an empty or single-entry result array nothing happens, so initialize is not
            // called and the screen stays open.
            if (grantResults.size > 1) {
                val checkCounter = grantResults.size
                var passCounter = 0
                for (grantResult in grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        passCounter++
                    }
                }
                // All entries must be granted. For example, [GRANTED, DENIED] gives 1 of 2 and
                // shows the dialog.
                if (passCounter == checkCounter) {
                    initialize()
                } else {
                    // 사용자가 권한 획득을 거부한 경우 설명 및 어떤 권한이 필요한 지 설명을 팝업한다.
                    alertDialogShow(
                        this,
                        R.string.request_permission,
                        resources.getString(R.string.message_unisign_agree_to_use_the_permission),
                        View.OnClickListener {
                            // Dismissing and requesting again repeats the cycle until both
                            // permissions are granted.
                            mPopupDlg?.dismiss()
                            ActivityCompat.requestPermissions(
                                this@VerifyESignActivity, arrayOf(
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), permissionRequestCode
                            )
                        }, null
                    )
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key is consumed so no menu opens; other keys go to the base class.
        return if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 메뉴키 처리
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Let's handle the stop, restart, and finish event remembering RequestCode.
     *
     * RequestCode를 기억하고 있으며 stop, restart, finish event를 처리하도록 합니다.
     */
    override fun onRestart() {
        super.onRestart()
        // Setting -1 marks the flow as ended, so returning to this screen closes it instead of
        // running again.
        MsgManager.getInstance().mRequestCode = -1
        finish()
    }

    override fun onStop() {
        super.onStop()
        // Finishes on stop only when the shared code is -1, e.g. after onRestart set it or a
        // caller passed -1. With any other code the activity stays alive when stopped.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }
}
