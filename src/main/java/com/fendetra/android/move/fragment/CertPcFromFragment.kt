/*
 * Imports a certificate from a PC. A worker thread gets an approval number, waits for the PC side,
 * and pulls the signing bytes plus an optional KM certificate and key. It reports each stage back
 * through three handlers that run on the thread that built the fragment. Those handlers fill the
 * number views, toggle progress dialogs through onManageDialog codes, and on success replace the
 * screen with CertPassFragment carrying the bytes. A ten-minute CountDownTimer runs alongside,
 * with its time kept in remainingMillis so pause and resume can rebuild it; running out raises a
 * confirm dialog that restarts the import.
 */
package com.fendetra.android.move.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.Util
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.BasisFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

/**
 *
 * PC에서 인증서를 가져오는 Fragment Class
 */
class CertPcFromFragment : BasisFragment() {
    /**
     * Guide text that onCreateView turns into links; the three number views below receive the
     * approval number split by numberHandler.
     */
    private var guideTextView: TextView? = null
    private var numberTextView1: TextView? = null
    private var numberTextView2: TextView? = null
    private var numberTextView3: TextView? = null
    private var timerTextView: TextView? = null

    /**
     * Shared by codes 103 and 105 of onManageDialog, so only one progress dialog is tracked at a
     * time.
     */
    private var progressDialog: DialogProgressView? = null

    private var countDownTimer: CountDownTimer? = null

    /**
     * Reassigned by every startCertImport call.
     */
    private var importThread: CertImportThread? = null

    /**
     * Each 103 or 105 call flips this flag, so the first call shows a dialog and the next
     * dismisses it; calls must come in show/dismiss pairs or the pairing inverts.
     */
    private var progressShowing = false
    /**
     * Set by the handlers from the "error" bundle string and shown by codes 104 and 106 through
     * MsgManager.messageCheck.
     */
    private var errorMessage: String? = null

    /**
     * Length passed to transGenerateCertNum.
     */
    private val certNumLength = 16

    /**
     * Time left in milliseconds (600000 is ten minutes); it lives outside the timer so a rebuilt
     * timer continues from it, and startCertImport resets it.
     */
    private var remainingMillis: Long = 600000

    /**
     * Built with the no-argument Handler constructor during fragment creation, so handleMessage
     * runs on that thread's looper; this lets it touch views the worker thread must not.
     */
    @SuppressLint("HandlerLeak")
    private val numberHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Toggles off the approval-code progress dialog opened just before startCertImport.
            onManageDialog(103)
            val bundle = msg.data
            errorMessage = bundle.getString("error")
            if (errorMessage == null) {
                val certNum = bundle.getString("appvNum")
                if (certNum != null) {
                    // sendCertNumResult only passes 13-character numbers, so for example
                    // 1234567890123 splits into 1234, 5678 and 90123.
                    numberTextView1!!.text = certNum.substring(0, 4)
                    numberTextView2!!.text = certNum.substring(4, 8)
                    numberTextView3!!.text = certNum.substring(8)
                } else {
                    // The string resource is used only while attached; when detached a fixed
                    // message is set, and onManageDialog then returns early because activity is
                    // null.
                    if (isAdded) {
                        errorMessage = activity!!.getString(R.string.message_unisign_failed_get_appv_number)
                        onManageDialog(104)
                    } else {
                        errorMessage = "승인번호 가져오는 것에 실패하였습니다.\n잠시 후 다시 시도해 주세요."
                        onManageDialog(104)
                    }
                }
            } else {
                onManageDialog(104)
            }
        }
    }

    /**
     * Posted once the PC reports a connection; it opens the import progress dialog through code
     * 105.
     */
    @SuppressLint("HandlerLeak")
    private val connectionHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            onManageDialog(105)
        }
    }

    /**
     * Receives the worker's final result: either error text, or the signing pair plus an optional
     * KM pair under bSignCert, bSignPriKey, bKMCert and bKMPriKey.
     */
    @SuppressLint("HandlerLeak")
    private val importHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Toggles off the import progress dialog that connectionHandler opened.
            onManageDialog(105)
            val bundle = msg.data
            errorMessage = bundle.getString("error")
            if (errorMessage == null) {
                val bSignCert = bundle.getByteArray("bSignCert")
                val bSignPriKey = bundle.getByteArray("bSignPriKey")
                val bKmCert = bundle.getByteArray("bKMCert")
                val bKmPriKey = bundle.getByteArray("bKMPriKey")

                // The signing certificate and its private key are both required; if either is
                // missing, the handler sets an error that code 106 shows.
                if (bSignCert == null) {
                    errorMessage = "인증서를 전달받지 못하였습니다."
                    onManageDialog(106)
                } else if (bSignPriKey == null) {
                    errorMessage = "개인키를 전달받지 못하였습니다."
                    onManageDialog(106)
                } else {
                    val certMediaSource = CertListMgr.getInstance().media
                    // With exactly one media source, the certificate is stored and made current
                    // before moving on; otherwise the bytes are only handed to CertPassFragment.
                    if (certMediaSource.size == 1) {
                        val userCert: Cert
                        try {
                            // The external storage root path is the folder passed to addUserCert.
                            val f = Environment.getExternalStorageDirectory()
                            val folderPath = f.absolutePath
                            // The KM pair is stored only when both its certificate and key
                            // arrived; otherwise both are passed as null.
                            if (bKmCert != null && bKmPriKey != null) {
                                userCert = CertListMgr.getInstance().addUserCert(folderPath,
                                    bSignCert, bSignPriKey,
                                    bKmCert, bKmPriKey)
                            } else {
                                userCert = CertListMgr.getInstance().addUserCert(folderPath,
                                    bSignCert, bSignPriKey, null, null)
                            }
                            CertListMgr.getInstance().curCert = userCert
                        } catch (e: Exception) {
                            errorMessage = e.message
                            onManageDialog(106)
                            e.printStackTrace()
                            return
                        }
                        // Forwards the received bytes under the same keys the worker used.
                        val args = Bundle()
                        args.putByteArray("bSignCert", bSignCert)
                        args.putByteArray("bSignPriKey", bSignPriKey)
                        if (bKmCert != null && bKmPriKey != null) {
                            args.putByteArray("bKMCert", bKmCert)
                            args.putByteArray("bKMPriKey", bKmPriKey)
                        }
                        val newFragment = CertPassFragment()
                        newFragment.arguments = args
                        // Navigation is skipped once detached; commitAllowingStateLoss lets the
                        // replace proceed even if the message arrives after the activity saved its
                        // state.
                        if (activity != null) {
                            val fm = activity!!.supportFragmentManager
                            val ft = fm.beginTransaction()
                            ft.replace(R.id.fragment_content, newFragment)
                            ft.commitAllowingStateLoss()
                        }
                    } else {
                        val args = Bundle()
                        args.putByteArray("bSignCert", bSignCert)
                        args.putByteArray("bSignPriKey", bSignPriKey)
                        if (bKmCert != null && bKmPriKey != null) {
                            args.putByteArray("bKMCert", bKmCert)
                            args.putByteArray("bKMPriKey", bKmPriKey)
                        }
                        val newFragment = CertPassFragment()
                        newFragment.setArguments(args)
                        if (activity != null) {
                            val fm = activity!!.supportFragmentManager
                            val ft = fm.beginTransaction()
                            ft.replace(R.id.fragment_content, newFragment)
                            ft.commitAllowingStateLoss()
                        }
                    }
                }
            } else {
                onManageDialog(106)
            }
        }
    }

    /**
     * Shows a non-cancelable dialog from the dialog_confirm layout and keeps it in mPopupDlg; its
     * button is the only way out, and it restarts the import.
     */
    @SuppressLint("InflateParams")
    private fun showConfirmDialog(dialogTitle: String, dialogMsg: String) {
        val builder = AlertDialog.Builder(activity!!)

        val inflater = LayoutInflater.from(activity!!)
        val dialog = inflater.inflate(R.layout.dialog_confirm, null)
        val titleTextView = dialog.findViewById<TextView>(R.id.dialog_title)!!
        val msgTextView = dialog.findViewById<TextView>(R.id.dialog_content_msg)!!

        titleTextView.text = dialogTitle
        msgTextView.text = dialogMsg

        builder.setView(dialog)
        builder.create()

        builder.setCancelable(false)

        mPopupDlg = null

        mPopupDlg = builder.show()

        val btn: Button = dialog.findViewById<View>(R.id.dialog_commit_btn) as Button

        // A captured copy, so the click dismisses this dialog even if a later dialog reassigns
        // mPopupDlg.
        val finalPopupDlg = mPopupDlg

        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finalPopupDlg!!.dismiss()
                // Opens the approval-code progress dialog the same way onCreateView does before
                // starting, so the next numberHandler message toggles it off.
                onManageDialog(103)
                startCertImport()
            }
        })
    }

    /**
     * Builds a new one-second-tick timer from the current remainingMillis and replaces the stored
     * reference.
     */
    private fun createCountDownTimer() {
        // The timer is only created here; start() is called from onResume or startCertImport.
        countDownTimer = object : CountDownTimer(remainingMillis, 1000) {
            @SuppressLint("SimpleDateFormat")
            override fun onTick(millisUntilFinished: Long) {
                // Uses UTC so a duration such as 599000 ms prints as 09:59 with no local zone
                // offset.
                val simpleDateFormat = SimpleDateFormat("mm:ss")
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                // The label shows remainingMillis before the update below, so each tick displays
                // the previous value; the first tick from 600000 shows 10:00.
                timerTextView!!.text = simpleDateFormat.format(Date(remainingMillis))

                // 남은 제한 시간 갱신
                if (remainingMillis < millisUntilFinished) {
                    // Stored time never goes up: if the timer reports more than remainingMillis,
                    // the value drops by 1000 instead; otherwise it follows the timer, for example
                    // 600000 then 599000.
                    remainingMillis -= 1000
                } else {
                    remainingMillis = millisUntilFinished
                }
            }

            override fun onFinish() {
                // Shows 0:00 and raises code 107, whose confirm dialog restarts the import.
                countDownTimer!!.cancel()

                if (timerTextView != null)
                    timerTextView!!.text = "0:00"

                onManageDialog(107)
            }
        }
    }

    /**
     *
     * PC에서 인증서 가져오기를 시작한다.
     */
    private fun startCertImport() {
        // Each call starts a new worker thread and a fresh ten-minute timer; the timer starts here
        // only if the fragment is already resumed, otherwise onResume starts it.
        importThread = CertImportThread(numberHandler, connectionHandler, importHandler)
        importThread!!.start()

        remainingMillis = 600000
        createCountDownTimer()
        if (isResumed) countDownTimer!!.start()
    }

    /**
     *
     * PC에서 인증서 가져오기 진행.
     */
    private inner class CertImportThread internal constructor(
        private val numberHandler: Handler,
        private val connectionHandler: Handler,
        private val importHandler: Handler
    ) : Thread() {

        /**
         * Set while the thread checks the PC connection and cleared once that check passes.
         */
        private var waitingForPc = false

        /**
         * Stages run in order, each reported through a handler: transInit, the approval number
         * through numberHandler, the PC connection through connectionHandler, then the import
         * result through importHandler.
         */
        override fun run() {
            var certNum: String
            val bundle = Bundle()
            val toolkitMgr = CertToolkitMgr.getInstance()
            if (toolkitMgr != null) {
                // Ends without sending any message when the fragment has no activity.
                val currentActivity = activity ?: return
                // An init failure goes to numberHandler, so code 104 shows it and then goes back.
                if (!CertToolkitMgr.getInstance().transInit(
                        currentActivity.packageName, null, false)) {
                    val errMsg = currentActivity.resources.getString(R.string.message_unisign_failed_connecting_to_relay_server)
                    bundle.putString("error", errMsg)
                    val success = numberHandler.obtainMessage()
                    success.data = bundle
                    numberHandler.sendMessage(success)
                    return
                }
                try {
                    val uid = Util.getUniqueInformation(activity!!)
                    certNum = CertToolkitMgr.getInstance()
                        .transGenerateCertNum(uid, certNumLength)

                    // A rejected number has already been sent to numberHandler as an error, so the
                    // thread just stops.
                    if (!sendCertNumResult(certNum)) return

                    waitingForPc = true
                    // If the PC is not connected, a timeout error goes to importHandler for code
                    // 106, and the session is finalized.
                    if (!CertToolkitMgr.getInstance().transIsPCConnected()) {
                        if (waitingForPc) {
                            val errMsg = activity!!.resources.getString(
                                R.string.message_unisign_connection_timeout
                            )
                            bundle.putString("error", errMsg)

                            val failure = importHandler.obtainMessage()
                            failure.data = bundle
                            importHandler.sendMessage(failure)

                            CertToolkitMgr.getInstance().transFinalize()
                            return
                        } else {
                            CertToolkitMgr.getInstance().transFinalize()
                            return
                        }
                    }

                    // Tells the main thread the PC is connected, so it opens the import progress
                    // dialog before the transfer.
                    val success = connectionHandler.obtainMessage()
                    connectionHandler.sendMessage(success)

                    waitingForPc = false
                    // On success the signing pair is always put in the bundle, and the KM pair
                    // only when both parts exist, which matches what importHandler checks.
                    if (CertToolkitMgr.getInstance().transImportCert()) {
                        bundle.putString("error", null)

                        val bSignCert = CertToolkitMgr.getInstance().transGetSignCert()
                        val bSignPriKey = CertToolkitMgr.getInstance().transGetSignPriKey()
                        val bKmCert = CertToolkitMgr.getInstance().transGetKmCert()
                        val bKmPriKey = CertToolkitMgr.getInstance().transGetKmPriKey()

                        bundle.putByteArray("bSignCert", bSignCert)
                        bundle.putByteArray("bSignPriKey", bSignPriKey)
                        if (bKmCert != null && bKmPriKey != null) {
                            bundle.putByteArray("bKMCert", bKmCert)
                            bundle.putByteArray("bKMPriKey", bKmPriKey)
                        }
                    } else {
                        bundle.putString("error", "인증서 가져오기에 실패했습니다")
                    }

                    val successUnder = importHandler.obtainMessage()
                    successUnder.data = bundle
                    importHandler.sendMessage(successUnder)
                    CertToolkitMgr.getInstance().transFinalize()
                } catch (e: Exception) {
                    bundle.putString(
                        "error",
                        "인증서 가져오기에 실패했습니다[" + e.message + "]"
                    )
                    val success = importHandler.obtainMessage()
                    success.data = bundle
                    importHandler.sendMessage(success)
                    CertToolkitMgr.getInstance().transFinalize()
                }

            } else {
                // If no toolkit manager instance exists, the failure goes straight to
                // importHandler.
                bundle.putString("error", "인증서 가져오기에 실패했습니다[초기화 실패]")
                val success = importHandler.obtainMessage()
                success.data = bundle
                importHandler.sendMessage(success)
            }
        }

        //승인번호 결과 전달
        private fun sendCertNumResult(certNum: String): Boolean {
            // Accepts only a 13-character string that starts with a digit; any other string is
            // itself sent as the error text, and false stops run.
            return if (Character.isDigit(certNum[0]) && certNum.length == 13) {
                val args = Bundle()
                args.putString("error", null)
                args.putString("appvNum", certNum)
                val success = numberHandler.obtainMessage()
                success.data = args
                numberHandler.sendMessage(success)
                true
            } else {
                val args = Bundle()
                args.putString("error", certNum)
                val failure = numberHandler.obtainMessage()
                failure.data = args
                numberHandler.sendMessage(failure)
                false
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.content_cert_pc_from, container, false)

        val activity = activity
        activity?.callingPackage

        guideTextView = view.findViewById(R.id.guide_info_view)
        numberTextView1 = view.findViewById(R.id.confirm_number_1)
        numberTextView2 = view.findViewById(R.id.confirm_number_2)
        numberTextView3 = view.findViewById(R.id.confirm_number_3)
        timerTextView = view.findViewById(R.id.confirm_timer)

        // The link color uses ContextCompat from API 23 on and the deprecated Resources.getColor
        // below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (guideTextView != null)
                guideTextView!!.setLinkTextColor(
                    ContextCompat.getColor(activity!!, R.color.menuSelect))
        } else {
            if (guideTextView != null)
                @Suppress("DEPRECATION")
                guideTextView!!.setLinkTextColor(resources.getColor(R.color.menuSelect))
        }

        // Guide text matching this pattern becomes a link built from the scheme, with the URL
        // passed through LinkUrlFilter.
        val pattern = Pattern.compile("www.certsite.example")
        val scheme = "http://certsite.example"
        Linkify.addLinks(guideTextView!!, pattern, scheme, null, LinkUrlFilter)

        // Opens the approval-code progress dialog, which the first numberHandler message toggles
        // closed, then starts the import.
        onManageDialog(103)
        startCertImport()

        return view
    }

    /**
     * Dismisses a progress dialog that is still open so it does not outlive the fragment's window.
     */
    override fun onDestroy() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }


    /**
     * Codes: 103 toggles the approval-code progress dialog and 105 the import progress dialog; 104
     * shows errorMessage and goes back; 106 shows errorMessage and leaves according to MsgManager
     * state; 107 shows the time-limit confirm dialog. Nothing happens once the fragment is
     * detached.
     */
    fun onManageDialog(id: Int) {
        if (activity == null) {
            return
        }
        when (id) {
            103 -> if (progressShowing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressShowing = false
                }
            } else {
                progressDialog = DialogProgressView(activity!!)
                progressDialog!!.setTitle(R.string.request_approval_code)
                progressDialog!!.setDialogMsg(
                    activity!!.resources
                        .getString(R.string.processing_approval_code)
                )
                progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog!!.show()
                progressShowing = true
            }
            104 -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage),
                    View.OnClickListener {
                        mPopupDlg!!.dismiss()
                        activity!!.onBackPressed()
                    }, null)
            }
            105 -> if (progressShowing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    progressShowing = false
                }
            } else {
                progressDialog = DialogProgressView(activity!!)
                progressDialog!!.setTitle(R.string.menu_title_cert_pc_from)
                progressDialog!!.setDialogMsg(
                    resources.getString(R.string.processing_import_cert_pc))
                progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog!!.show()
                progressShowing = true
            }
            106 -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage),
                    View.OnClickListener {
                        mPopupDlg!!.dismiss()

                        // After marking the process flag, request code -1 means plain back
                        // navigation. Otherwise a FAIL intent from doIntent is started when a
                        // return URL is set, or returned as the activity result, unless
                        // mIsNextCallingActivity is set.
                        MsgManager.getInstance().setProcessSuccess(true)
                        if (MsgManager.getInstance().mRequestCode == -1) {
                            activity!!.onBackPressed()
                        } else if (MsgManager.getInstance().mRequestCode != -1) {
                            if (MsgManager.getInstance().mReturnURL != null && !MsgManager.getInstance().mIsNextCallingActivity) {
                                val intent = (activity as BasisActivity).doIntent(1, "FAIL")
                                startActivity(intent)
                            } else if (!MsgManager.getInstance().mIsNextCallingActivity) {
                                val intent = (activity as BasisActivity).doIntent(1, "FAIL")
                                activity!!.setResult(Activity.RESULT_OK, intent)
                                activity!!.finish()
                            }
                        }
                    }, null)
            }
            107 -> {
                val title = resources.getString(R.string.request_result_result)
                val message = resources.getString(R.string.message_unisign_time_limit_has_been_exceeded)
                showConfirmDialog(title, message)
            }
        }
    }

    /**
     * Stops ticks while paused; remainingMillis keeps the time left.
     */
    override fun onPause() {
        super.onPause()

        if (countDownTimer != null)
            countDownTimer!!.cancel()
    }

    /**
     * A cancelled CountDownTimer has to be rebuilt, so a new one is made from remainingMillis,
     * onTick is called once to redraw the label, and then it starts.
     */
    override fun onResume() {
        super.onResume()

        if (countDownTimer != null) {
            createCountDownTimer()
            countDownTimer!!.onTick(remainingMillis)
        }
        if (countDownTimer != null) {
            countDownTimer!!.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
