/*
 * Runs once from onCreate: it fetches component license info from CertToolkitMgr for the caller,
 * sends it back, and then closes itself. An APPLICATION caller supplies its parameters through
 * intent extras and is licensed by callingPackage. A WEB caller supplies them as query parameters
 * of the intent data URI and is licensed by an app id taken from retURL. Request parameters are
 * shared through the MsgManager singleton, and onRestart and onStop use mRequestCode = -1 as the
 * signal to close.
 */
package com.fendetra.android.license

import android.os.Bundle
import android.util.Xml
import android.view.KeyEvent

import com.fendetra.android.common.FendetraSign
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity

import java.net.URLEncoder

class LicenseInfo : BasisActivity() {
    override fun initialize() {
        // 0 when the license info was obtained, 1 on failure
        var resultCode = 1
        var result: String = ""

        try {
            // SetAppInfo runs before any GetLicenseInfo call in either branch.
            CertToolkitMgr.SetAppInfo(this, FendetraSign.uniSignKey)

            val helper = IntentHelper(intent)
            // If the caller type is neither APPLICATION nor WEB, no license is fetched, yet result
            // stays empty and resultCode still becomes 0.
            if (IntentHelper.CallerType.APPLICATION == helper.type()) {
                // 요청코드 파라미터 정보 확보
                MsgManager.getInstance().mRequestCode = intent.extras!!.getInt("requestCode")
                if (null != intent.extras
                    && intent.extras!!.containsKey("com.android.browser.application_id")
                ) {
                    MsgManager.getInstance().mBrowserTab =
                        intent.extras!!.getString("com.android.browser.application_id")
                }
                // 구성요소 라이센스를 확보한다.
                result = CertToolkitMgr.GetLicenseInfo(callingPackage!!)
            }
            if (IntentHelper.CallerType.WEB == helper.type()) {
                // 웹뷰 등으로 부터 호출된 경우

                // 요청코드 파라미터 정보 확보
                val requestCode: String? =
                    intent.getData()!!.getQueryParameter("requestCode")
                // A missing or empty requestCode leaves the previous mRequestCode unchanged, while
                // a non-numeric value throws NumberFormatException and ends with resultCode 1.
                if (requestCode != null && requestCode.isNotEmpty()) {
                    MsgManager.getInstance().mRequestCode = Integer.parseInt(requestCode)
                }
                // retURL
                val retURL = intent.getData()!!.getQueryParameter("retURL")
                MsgManager.getInstance().mReturnURL = retURL
                MsgManager.getInstance().mProxyURL = intent.getData()!!.getQueryParameter(IntentHelper.KEY.ProxyURL.toString())

                // Application ID 확보하여 라이센스 확보를 진행한다
                val app_id: String = Util.getAppID(retURL!!)
                result = CertToolkitMgr.GetLicenseInfo(app_id)
                // Only the WEB result is URL-encoded as UTF-8, and the APPLICATION result is
                // returned unchanged.
                result = URLEncoder.encode(result, Xml.Encoding.UTF_8.name)
            }
            resultCode = 0
        } catch (nullPointer: NullPointerException) {
            // If the exception has no message, toString() gives the text "null" as the result.
            result = nullPointer.message.toString()
            nullPointer.printStackTrace()
        } catch (e: Exception) {
            result = e.message.toString()
            e.printStackTrace()
        } finally {
            // A non-null mReturnURL sends the reply by starting an activity, and otherwise it is
            // returned to the caller through setResult.
            if (null != MsgManager.getInstance().mReturnURL) {
                startActivity(doIntent(resultCode, result))
                overridePendingTransition(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
            } else {
                setResult(RESULT_OK, doIntent(resultCode, result))
                // finishActivity closes any activity this one started with the same request code.
                finishActivity(MsgManager.getInstance().mRequestCode)
            }
            // The singleton is reset only after the reply has been sent, on both routes.
            MsgManager.getInstance().initValue()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed here, so no options menu opens.
            return true;
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onRestart() {
        super.onRestart()
        // If the user comes back to this activity, it marks the request as ended with -1 and
        // closes it.
        MsgManager.getInstance().mRequestCode = -1
        finish()
    }

    override fun onStop() {
        super.onStop()
        // A stop closes the activity only when onRestart has already set the -1 sentinel.
        if (MsgManager.getInstance().mRequestCode == -1) {
            finish()
        }
    }


}
