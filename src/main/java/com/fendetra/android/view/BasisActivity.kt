/*
 * Provides a shared base for screens: dialog helpers, a rotating banner with its click handler,
 * and builders of the result Intent returned to the caller. Each dialog helper stores what it
 * shows in mPopupDlg, so closeDialog and onDestroy can dismiss it. The banner cycle starts in
 * onResume, which posts message 0 to mHandlerAd; handleMessage shows one image and re-posts
 * itself, and onPause removes the pending message. FendetraSign.curIndex is shared: handleMessage
 * advances it and the click listener reads it minus one. Subclasses implement initialize, which
 * runs once both permissions of request code 1 are granted.
 */
package com.fendetra.android.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import coil.Coil
import coil.request.ImageRequest

import com.fendetra.android.R
import com.fendetra.android.ad.DataDownloaderTask
import com.fendetra.android.common.FendetraSign
import com.fendetra.android.model.BannerAD
import com.fendetra.android.util.HTTPHelper
import com.fendetra.android.util.IntentHelper
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.PopupDialog
import com.fendetra.android.util.Util

import java.io.File

abstract class BasisActivity : AppCompatActivity(), Handler.Callback {

    protected var mErrorMsg: String? = null
    protected var mAppKey: String? = null
    protected var mAppId: String? = null
    protected var mRequestCode = 0
    protected var mUsingApp = false
    protected var mLicenseCheck = false

    /**
     * Holds the dialog most recently shown by the helpers below; closeDialog dismisses it, and
     * button listeners dismiss it through this field.
     */
    protected var mPopupDlg: DialogInterface? = null
    /**
     * Image view for the banner; handleMessage does nothing and stops rotating while this is null,
     * so subclasses must set it before onResume.
     */
    protected var mAdView: ImageView? = null
    protected var mMainViewPosition = 0
    /**
     * When set, onResume closes its end-side drawer if it is open.
     */
    protected var mDrawerLayout: DrawerLayout? = null
    private var popupDialog: PopupDialog? = null
    /**
     * Created in onCreate with this activity as its callback, so each message it delivers runs
     * handleMessage.
     */
    var mHandlerAd: Handler? = null

    @SuppressLint("InflateParams")
    fun alertDialogShow(titleResId: Int, msg: String, finishFlag: Boolean) {
        val LF = LayoutInflater.from(this)
        val v = LF.inflate(R.layout.dialog_confirm, null)
        val title = v.findViewById<TextView>(R.id.dialog_title)!!
        val contentMsg = v.findViewById<TextView>(R.id.dialog_content_msg)!!
        val okBtn = v.findViewById<Button>(R.id.dialog_commit_btn)!!
        title.setText(titleResId)
        contentMsg.text = msg
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setCancelable(false)
        alertDialog.setView(v)
        alertDialog.create()
        if (!isFinishing) {
            // runOnUiThread runs the block at once when called on the UI thread, so mPopupDlg is
            // set before the next line reads it.
            runOnUiThread { mPopupDlg = alertDialog.show() }
        }
        val dlg = mPopupDlg
        okBtn.setOnClickListener(View.OnClickListener {
            dlg!!.dismiss()
            if (finishFlag) {
                finish()
            }
        })
    }

    /**
     * Each button is added only when its listener is non-null, so okText or noText is ignored for
     * a null listener, and two nulls give a dialog with no buttons.
     */
    fun showAlert(msg: String, okText: Int, okListener: DialogInterface.OnClickListener?, noText: Int, noListener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.label_unisign_notification)
        builder.setMessage(msg)
        if (okListener != null) {
            builder.setPositiveButton(okText, okListener)
        }
        if (noListener != null) {
            builder.setNegativeButton(noText, noListener)
        }
        builder.show()
    }

    /**
     * Uses the two-button option layout when noListener is given and the one-button confirm layout
     * otherwise. The buttons do not close the dialog themselves, so the listeners must dismiss
     * mPopupDlg. It does nothing when the activity is finishing.
     */
    protected fun alertLongTextDialogShow(activity: Activity, titleResId: Int, msg: String, subMsg: String?, okListener: View.OnClickListener, noListener: View.OnClickListener?) {
        if (!activity.isFinishing) {
            val LF = LayoutInflater.from(activity)
            val alertDialog = AlertDialog.Builder(activity)
            val v: View?
            var title: TextView?
            var contentMsg: TextView?
            var contentSubMsg: TextView? = null
            if (noListener != null) {
                v = LF.inflate(R.layout.dialog_option, null)
                title = v.findViewById(R.id.dialog_title)
                contentMsg = v.findViewById(R.id.dialog_content_msg)
                contentSubMsg = v.findViewById(R.id.dialog_content_sub_msg)
                val okBtn = v.findViewById<Button>(R.id.dialog_commit_btn)!!
                val cancelBtn = v.findViewById<Button>(R.id.dialog_cancel_btn)!!
                okBtn.setOnClickListener(okListener)
                cancelBtn.setOnClickListener(noListener)
            } else {
                v = LF.inflate(R.layout.dialog_confirm, null)
                title = v.findViewById(R.id.dialog_title)
                contentMsg = v.findViewById(R.id.dialog_content_msg)
                contentSubMsg = v.findViewById(R.id.dialog_content_sub_msg)
                val okBtn = v.findViewById<Button>(R.id.dialog_commit_btn)!!
                okBtn.setOnClickListener(okListener)
            }
            title!!.setText(titleResId)
            contentMsg!!.text = msg
            // The safe call skips the sub-message when the inflated layout has no
            // dialog_content_sub_msg view.
            contentSubMsg?.text = subMsg
            alertDialog.setView(v)
            alertDialog.setCancelable(false)
            alertDialog.create()
            mPopupDlg = alertDialog.show()
        }
    }

    @SuppressLint("InflateParams")
    public fun alertDialogShow(activity: Activity, titleResId: Int, msg: String, okListener: View.OnClickListener, noListener: View.OnClickListener?) {
        if (!activity.isFinishing) {
            val LF = LayoutInflater.from(activity)
            val alertDialog = AlertDialog.Builder(activity)
            val v: View?
            var title: TextView?
            var contentMsg: TextView?
            if (noListener != null) {
                v = LF.inflate(R.layout.dialog_option, null)
                title = v.findViewById(R.id.dialog_title)
                contentMsg = v.findViewById(R.id.dialog_content_msg)
                val okBtn = v.findViewById<Button>(R.id.dialog_commit_btn)!!
                val cancelBtn = v.findViewById<Button>(R.id.dialog_cancel_btn)!!
                okBtn.setOnClickListener(okListener)
                cancelBtn.setOnClickListener(noListener)
            } else {
                v = LF.inflate(R.layout.dialog_confirm, null)
                title = v.findViewById(R.id.dialog_title)
                contentMsg = v.findViewById(R.id.dialog_content_msg)
                val okBtn = v.findViewById<Button>(R.id.dialog_commit_btn)!!
                okBtn.setOnClickListener(okListener)
            }
            title!!.setText(titleResId)
            contentMsg!!.text = msg
            alertDialog.setView(v)
            alertDialog.create()
            alertDialog.setCancelable(false)
            mPopupDlg = alertDialog.show()
        }
    }

    /**
     * The reference is not cleared after dismissing, so repeated calls dismiss the same dialog
     * again.
     */
    protected fun closeDialog() {
        if (mPopupDlg != null) {
            mPopupDlg!!.dismiss()
        }
    }

    @SuppressLint("MissingPermission")
    protected var mAdViewClickLister: View.OnClickListener = View.OnClickListener {
        val userAdPath = FendetraSign.getSharedPreferenceData(this@BasisActivity, "adInfo", resources.getString(R.string.label_unisign_banner_ad_name))
        // Banner images live under filesDir/fendetra/<stored preference value>/<banner name>/, one
        // numbered subfolder per banner.
        val fullPath = filesDir.absolutePath + "/fendetra/" + userAdPath + "/" + resources.getString(R.string.label_unisign_banner_ad_name) + "/"
        val fullPathF = File(fullPath)
        // listFiles returns null when the path is missing or is not a directory, which the null
        // check covers.
        val children = fullPathF.listFiles()
        if (children != null && children.isNotEmpty()) {
            for (child in children) {
                if (child.isDirectory) {
                }
            }
        }
        var idx = FendetraSign.curIndex - 1
        val bannerList = FendetraSign.bannerADList
        if (bannerList != null && bannerList.isNotEmpty()) {
            // An index past the end of the list wraps to the first banner and resets the shared
            // counter too.
            if (idx >= bannerList.size) {
                FendetraSign.curIndex = 0
                idx = 0
            }
        }

        val intent = Intent(Intent.ACTION_VIEW)
        if (bannerList != null && bannerList.isNotEmpty()) {
            var ban: BannerAD? = null
            try {
                // If this throws ArrayIndexOutOfBoundsException, ban stays null and the click has
                // no effect.
                ban = bannerList[idx]
            } catch (e: ArrayIndexOutOfBoundsException) {
            }

            if (ban != null) {
                val strUrl = ban.linkUrl
                // Store links are recognized by substring. They first show a confirm dialog whose
                // OK button calls doMarketLink and whose other button only dismisses the dialog.
                if (strUrl != null && strUrl.contains("play.google.com/store/apps")) {
                    alertLongTextDialogShow(this@BasisActivity, R.string.label_unisign_notification, "- 클라우드사인 앱으로 이동",
                            resources.getString(R.string.message_question_move_to_cloudsign_market),
                            View.OnClickListener {
                                mPopupDlg?.dismiss()
                                doMarketLink(strUrl)
                            },
                            View.OnClickListener {
                                mPopupDlg?.dismiss()
                            })
                } else if (strUrl != null && strUrl.isNotEmpty()) {
                    // Records the ad click in shared MsgManager state and logs an analytics event
                    // named after the banner tag before the browser opens.
                    MsgManager.getInstance().mAdClicked = true
                    FendetraSign.sendEventFirebaseAnalytics(ban.tag.toString(), "banner_" + ban.tag.toString())
                    try {
                        val contentUrl = Uri.parse(ban.linkUrl)
                        intent.data = contentUrl
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(this@BasisActivity, "이동하려는 페이지를 찾을 수 없습니다.\n잠시 후에 다시 시도해 주세요.", Toast.LENGTH_LONG).show()
                    }

                } else {
                    // The popup branch runs unless both READ_SMS and READ_PHONE_STATE are denied.
                    if (ContextCompat.checkSelfPermission(this@BasisActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this@BasisActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                    } else {
                        val telManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val simOperator = telManager.networkOperatorName
                        val phoneNumber = telManager.line1Number
                        var tgtPhoneNumber = phoneNumber

                        if (phoneNumber != null && phoneNumber.isNotEmpty()) {
                            // Every "+82" occurrence becomes "0", so a number starting "+8210"
                            // starts "010" afterwards. A null or empty number is passed on
                            // unchanged.
                            tgtPhoneNumber = phoneNumber.replace("+82", "0")
                        }
                        // Carrier code handed to the popup dialog
                        var gwCode: String? = null
                        // Exact operator-name matches map to "0" or "1", any name containing "LG"
                        // maps to "2", and all other names map to "Default".
                        when (simOperator) {
                            "SKTelecom" -> gwCode = "0"
                            "KT", "olleh" -> gwCode = "1"
                            else -> if (simOperator.matches(".*LG.*".toRegex())) {
                                gwCode = "2"
                            } else {
                                gwCode = "Default"
                            }
                        }
                        FendetraSign.sendEventFirebaseAnalytics(bannerList[idx].tag.toString(), "banner_" + bannerList[idx].tag.toString())
                        // The popup is kept in popupDialog and receives the converted number and
                        // the code.
                        popupDialog = PopupDialog(this@BasisActivity, null, null, tgtPhoneNumber, gwCode)
                        popupDialog!!.show()
                    }
                }
            }
        }
    }

    /**
     * Builds the Intent that returns a result. With a non-empty mReturnURL, the result goes into a
     * URL; otherwise it goes into extras. The URL base is the proxy URL when one is set, else the
     * return URL. A base with no query gets "?resultState=0&result=ok" for state 0 and result
     * "ok"; a base that already has a query gets "&resultState=0&result=ok". Values are appended
     * as given, without URL encoding.
     */
    fun doIntent(resultState: Int, result: String?): Intent {
        var intent: Intent
        val mReturnURL = MsgManager.getInstance().mReturnURL
        if (mReturnURL != null && mReturnURL.isNotEmpty()) {

            val returnParam = MsgManager.getInstance().returnParam

            val sb = StringBuffer()

            if (MsgManager.getInstance().hasProxyURL()) {

                val tmpProxyUri = Uri.parse(MsgManager.getInstance().mProxyURL)

                if (tmpProxyUri.query == null) {
                    sb.append(MsgManager.getInstance().mProxyURL).append("?").append("resultState").append("=").append(resultState).append("&").append("result").append("=")
                            .append(result)

                } else {
                    sb.append(MsgManager.getInstance().mProxyURL).append("&").append("resultState").append("=").append(resultState).append("&").append("result").append("=")
                            .append(result)
                }

            } else {

                val tmpProxyUri = Uri.parse(MsgManager.getInstance().mReturnURL)

                if (tmpProxyUri.query == null) {
                    sb.append(MsgManager.getInstance().mReturnURL).append("?").append("resultState").append("=").append(resultState).append("&").append("result").append("=")
                            .append(result)

                } else {
                    sb.append(MsgManager.getInstance().mReturnURL).append("&").append("resultState").append("=").append(resultState).append("&").append("result").append("=")
                            .append(result)

                }
            }

            val resultParam = MsgManager.getInstance().mSidResultParam
            // mSidResultParam is appended raw after its own "&" separator.
            if (resultParam != null && resultParam.isNotEmpty()) {
                sb.append("&")
                sb.append(MsgManager.getInstance().mSidResultParam)
            }

            // Option 4 adds uuid, option 5 adds certdn, and option 6 adds certdn plus sidCheck and
            // sidResult. A missing value still adds the key with nothing after "=". Under option
            // 6, sidCheck is "0" with the stored value on success, and "1" with an empty sidResult
            // on failure.
            if (MsgManager.getInstance().mRequestSidOption == 4) {
                if (Util.getDeviceUUID(this).isNullOrEmpty()) {
                    sb.append("&").append("uuid").append("=")
                } else {
                    sb.append("&").append("uuid").append("=").append(Util.getDeviceUUID(this))
                }
            } else if (MsgManager.getInstance().mRequestSidOption == 5) {
                if (MsgManager.getInstance().mSubjectDn.isNullOrEmpty()) {
                    sb.append("&").append("certdn").append("=")
                } else {
                    sb.append("&").append("certdn").append("=").append(MsgManager.getInstance().mSubjectDn)
                }
            } else if (MsgManager.getInstance().mRequestSidOption == 6) {
                if (MsgManager.getInstance().mSubjectDn.isNullOrEmpty()) {
                    sb.append("&").append("certdn").append("=")
                } else {
                    sb.append("&").append("certdn").append("=").append(MsgManager.getInstance().mSubjectDn)
                }

                if (MsgManager.getInstance().mSidResult) {
                    sb.append("&").append("sidCheck").append("=").append("0")
                    sb.append("&").append("sidResult").append("=").append(MsgManager.getInstance().mResultSidValue)
                } else {
                    sb.append("&").append("sidCheck").append("=").append("1")
                    sb.append("&").append("sidResult").append("=")
                }

            }

            // returnParam is appended with no separator added, so any "&" it needs must already be
            // part of it.
            if (returnParam.length > 0) sb.append(returnParam)

            intent = Intent("android.intent.action.VIEW")
            intent.addFlags(0x24000000)
            // mUserAgent picks the browser package that opens the result. A non-empty value that
            // matches no named case gets the same package as the last named case. An empty value
            // leaves the package unset, so the system chooses the app.
            if (!MsgManager.getInstance().mUserAgent.isNullOrEmpty()) {
                if (MsgManager.getInstance().mUserAgent.equals("naver")) {
                    intent.`package` = "com.nhn.android.search"
                } else if (MsgManager.getInstance().mUserAgent.equals("daum")) {
                    intent.`package` = "net.daum.android.daum"
                } else if (MsgManager.getInstance().mUserAgent.equals("nate")) {
                    intent.`package` = "com.nate.android.portalmini"
                } else if (MsgManager.getInstance().mUserAgent.equals("samsung")) {
                    intent.`package` = "com.sec.android.app.sbrowser"
                } else if (MsgManager.getInstance().mUserAgent.equals("firefox")) {
                    intent.`package` = "org.mozilla.firefox"
                } else if (MsgManager.getInstance().mUserAgent.equals("chrome")) {
                    intent.`package` = "com.android.chrome"
                } else {
                    intent.`package` = "com.android.chrome"
                }
            }

            // In proxy mode, HTTPHelper sends the built string and the intent opens the plain
            // return URL. On HTTPHelperException with mDebugLevel above 0, the error code and
            // message are added as query parameters. When the code equals E21001, the relay status
            // code and reason are added as well.
            if (MsgManager.getInstance().hasProxyURL()) {
                val builderUri = Uri.parse(MsgManager.getInstance().mReturnURL).buildUpon()
                try {
                    val helper = HTTPHelper()
                    helper.addParam(sb.toString())
                    helper.execute()
                } catch (e1: HTTPHelper.HTTPHelperException) {
                    e1.printStackTrace()
                    val errCode = e1.errorCode
                    val errMsg = resources.getString(e1.errorMessageCode())
                    if (MsgManager.getInstance().mDebugLevel > 0) {
                        builderUri.appendQueryParameter(IntentHelper.KEY.ErrorCode.toString(), errCode.toString()).appendQueryParameter(IntentHelper.KEY.ErrorMessage.toString(), errMsg)
                        if (com.fendetra.android.util.Error.HTTP.E21001.errorCode == errCode) {
                            builderUri.appendQueryParameter(IntentHelper.KEY.RelayErrorCode.toString(), e1.statusCode.toString())
                                    .appendQueryParameter(IntentHelper.KEY.RelayErrorMessage.toString(), e1.reasonMessage)
                        }
                    }

                }
                intent.data = builderUri.build()
            } else {
                // Without a proxy, the intent opens the built string itself.
                intent.data = Uri.parse(sb.toString())
            }
        } else {
            val tmpReturnParams = MsgManager.getInstance().mReturnParams

            // Both "resultstate" and "resultState" carry the same value. Options 1, 3 and 6 report
            // sidCheck "0" with the stored value, or "1" with "fail". Option 6 also adds certdn,
            // option 2 reports "success" or "fail", option 4 adds the device uuid, and option 5
            // adds certdn.
            intent = Intent()
            intent.putExtra("resultstate", resultState)
            intent.putExtra("resultState", resultState)
            intent.putExtra("result", result)
            if (MsgManager.getInstance().mRequestSidOption == 1 || MsgManager.getInstance().mRequestSidOption == 3 || MsgManager.getInstance().mRequestSidOption == 6) {
                if (MsgManager.getInstance().mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", MsgManager.getInstance().mResultSidValue)
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }

                if (MsgManager.getInstance().mRequestSidOption == 6) {
                    intent.putExtra("certdn", MsgManager.getInstance().mSubjectDn)
                }

            } else if (MsgManager.getInstance().mRequestSidOption == 2) {
                if (MsgManager.getInstance().mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", "success")
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }
            } else if (MsgManager.getInstance().mRequestSidOption == 4) {
                intent.putExtra("uuid", Util.getDeviceUUID(this))
            } else if (MsgManager.getInstance().mRequestSidOption == 5) {
                intent.putExtra("certdn", MsgManager.getInstance().mSubjectDn)
            }

            // rtnParam is attached only when the stored return params are non-empty.
            if (tmpReturnParams != null && tmpReturnParams.isNotEmpty()) {
                intent.putExtra("rtnParam", tmpReturnParams)
            }
        }
        // Applied in both modes whenever mBrowserTab is non-empty.
        if (!MsgManager.getInstance().mBrowserTab.isNullOrEmpty()) {
            intent.putExtra("com.android.browser.application_id", MsgManager.getInstance().mBrowserTab)
        }

        return intent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before content is set, so subclasses set their content
        // after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val base = application as FendetraSign

        // Created on the main thread in onCreate, so the handler delivers to the main looper,
        // where handleMessage may touch views.
        mHandlerAd = Handler(this)
    }

    /**
     * Called by onRequestPermissionsResult once both permissions for request code 1 are granted.
     */
    abstract fun initialize()

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the last dialog so that it is not left attached to a destroyed window.
        closeDialog()
    }

    override fun onPause() {
        super.onPause()
        // Every rotation message posted in this class has what 0, so this stops the banner cycle
        // until onResume posts again.
        mHandlerAd?.removeMessages(0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 1 needs at least two results, and the first two must both be granted.
            // Otherwise, if the system says a rationale for write storage should be shown, a
            // dialog explains why and its OK button requests read and write storage again with
            // code 1. If no rationale is due, nothing happens. Other request codes are ignored.
            1 -> if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                initialize()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    val msg = resources.getString(R.string.message_unisign_agree_to_use_the_permission)
                    alertDialogShow(this, R.string.request_permission, msg, View.OnClickListener {
                        mPopupDlg?.dismiss()
                        ActivityCompat.requestPermissions(this@BasisActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                    }, null)
                }
            }
            else -> {
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Closes an open end drawer so that returning to the screen shows the main content.
        if (mDrawerLayout != null && (mDrawerLayout!!.isDrawerOpen(GravityCompat.END))) {
            mDrawerLayout!!.closeDrawer(GravityCompat.END)
        }
        val bannerADList = FendetraSign.bannerADList
        // The banner download starts only when the shared list is empty, so later resumes reuse
        // it.
        if (bannerADList.isEmpty()) {
            val bannerName = resources.getString(R.string.label_unisign_banner_ad_name)
            DataDownloaderTask(this, "https://ads.example/ADBanner/json/bannerAdData.json", bannerName).execute()
        }
        // Restarts rotation at once. Because onPause removed pending messages, one chain runs
        // after each resume.
        mHandlerAd?.sendEmptyMessage(0)
    }

    fun doMarketLink(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // Adds a referrer query parameter and restricts the intent to the store app's package.
        intent.data = Uri.parse(url).buildUpon().appendQueryParameter("referrer", "type=AOS_CCIA").build()
        intent.`package` = "com.android.vending"
        startActivity(intent)
    }

    // Shows the next downloaded banner image and schedules the following rotation
    override fun handleMessage(msgParam: Message): Boolean {
        // Recomputes the same banner folder path as the click listener, from the stored preference
        // and the banner name.
        val userAdPath = FendetraSign.getSharedPreferenceData(this, "adInfo", resources.getString(R.string.label_unisign_banner_ad_name))
        val fullPath = filesDir.absolutePath + "/fendetra/" + userAdPath + "/" + resources.getString(R.string.label_unisign_banner_ad_name) + "/"
        val fullPathF = File(fullPath)
        val children = fullPathF.listFiles()

        if (mAdView != null && children != null) {

            // The counter wraps to 0 once it reaches the number of entries, and the pre-increment
            // below turns it into a 1-based folder name. With three subfolders, folders "1", "2"
            // and "3" are shown in turn; at curIndex 3 it wraps and shows "1" again.
            var idx = FendetraSign.curIndex
            if (idx >= children.size) {
                FendetraSign.curIndex = 0
                idx = 0
            }

            val idxPath = filesDir.absolutePath + "/fendetra/" + userAdPath + "/" + resources.getString(R.string.label_unisign_banner_ad_name) + "/" + ++idx
            val fullPathIdx = File(idxPath)
            val children2 = fullPathIdx.listFiles()

            // When the activity is finishing, the method returns without re-posting, which ends
            // the rotation chain.
            if (isFinishing) {
                return false
            }

            // The first file in the numbered folder is loaded into mAdView through Coil. An empty
            // folder throws ArrayIndexOutOfBoundsException, and the bundled default banner is
            // shown instead. A missing folder leaves the image unchanged, but the index still
            // advances.
            if (children2 != null) {
                try {
                    val imageView = mAdView!!
                    val loader = Coil.imageLoader(imageView.context)
                    val builder = ImageRequest.Builder(imageView.context).data(children2[0])
                    builder.target(imageView)
                    loader.enqueue(builder.build())
                } catch (e: ArrayIndexOutOfBoundsException) {
                    val imageView = mAdView!!
                    val loader = Coil.imageLoader(imageView.context)
                    val builder = ImageRequest.Builder(imageView.context).data(R.drawable.banner_fendetra)
                    builder.target(imageView)
                    loader.enqueue(builder.build())
                }
            }
            // Stores the 1-based number just shown, which the click listener reads back as
            // curIndex minus one.
            FendetraSign.curIndex = idx
            val msg2 = Message()
            // The next rotation waits bannerADRunTime milliseconds, or 3000 when that value is
            // zero. Rotation continues only while mAdView and the banner folder exist.
            if (FendetraSign.bannerADRunTime.toLong() != 0L) {
                mHandlerAd?.sendMessageDelayed(msg2, FendetraSign.bannerADRunTime.toLong())
            } else {
                mHandlerAd?.sendMessageDelayed(msg2, 3000)
            }
        }
        // Returning false lets Handler also run its own handleMessage after this callback.
        return false
    }

    /**
     * FIDO variant of doIntent. When a caller URL scheme is given, it returns a VIEW intent with
     * product_type=FIDO and ErrCode set to the raw result, and resultState is not used. Otherwise
     * it returns extras like the other doIntent, but "result" is null and only options 1, 2 and 3
     * add sid fields.
     */
    protected fun doIntent(resultState: Int, callerUrlScheme: String?, base64FidoResult: String): Intent {
        val intent: Intent
        if (callerUrlScheme != null) {
            val uri = Uri.parse(callerUrlScheme + "?product_type=FIDO&ErrCode=" + base64FidoResult)
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
        } else {
            val tmpReturnParams = MsgManager.getInstance().mReturnParams

            intent = Intent()
            intent.putExtra("resultstate", resultState)
            intent.putExtra("resultState", resultState)
            intent.putExtra("result", null as String?)
            if (MsgManager.getInstance().mRequestSidOption == 1 || MsgManager.getInstance().mRequestSidOption == 3) {
                if (MsgManager.getInstance().mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", MsgManager.getInstance().mResultSidValue)
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }
            } else if (MsgManager.getInstance().mRequestSidOption == 2) {
                if (MsgManager.getInstance().mSidResult) {
                    intent.putExtra("sidCheck", "0")
                    intent.putExtra("sidResult", "success")
                } else {
                    intent.putExtra("sidCheck", "1")
                    intent.putExtra("sidResult", "fail")
                }
            }
            if (tmpReturnParams != null && tmpReturnParams.isNotEmpty()) {
                intent.putExtra("rtnParam", tmpReturnParams)
            }
        }
        // The browser application id is added in both branches whenever mBrowserTab is non-empty.
        if (!MsgManager.getInstance().mBrowserTab.isNullOrEmpty()) intent.putExtra("com.android.browser.application_id", MsgManager.getInstance().mBrowserTab)
        return intent
    }
}
