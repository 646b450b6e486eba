/*
 * Runs a certificate export to another device and shows the approval number the receiver must
 * enter. onCreateView opens a progress dialog and starts CertExportThread. On a worker thread,
 * that thread opens the transfer session, generates the number and posts it through numberHandler,
 * then exports the current certificate and posts the outcome through exportHandler; both handlers
 * update views and dialogs on the main thread. A ten-minute CountDownTimer runs alongside, and
 * when it expires it offers a retry that starts a new thread and a new timer. onManageDialog maps
 * integer IDs to progress toggles and result dialogs, and the result dialogs hand control back to
 * the host activity according to MsgManager's request state.
 */
package com.fendetra.android.move.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.android.ad.PopupAD
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.core.CertTransferMgr
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.BasisFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

/**
 * The worker thread and the main thread share the fields password, cert, transferMgr and
 * errorMessage, and both read and write them without locking.
 */
class CertPhoneToFragment : BasisFragment() {

    companion object

    private var firstNumberView: TextView? = null
    private var secondNumberView: TextView? = null
    private var thirdNumberView: TextView? = null
    private var timerTextView: TextView? = null
    /**
     * One dialog instance backs both the export (105) and the approval-number (103) progress
     * states. progressShowing records whether it is on screen, so either ID closes whichever one
     * is open.
     */
    private var progressDialog: DialogProgressView? = null
    private var progressShowing: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining time in milliseconds, starting at 10*60*1000 = 600000, which is 10:00. onTick
     * lowers it and startExportThread resets it.
     */
    private var timeLimitMillis: Long = 10*60*1000L

    /**
     * Holds the last error text from a handler message, or null on success. The 108, 113 and 114
     * dialogs show it through messageCheck.
     */
    private var errorMessage: String? = null
    private var password: String? = null
    private var cert: Cert? = null
    private var transferMgr: CertTransferMgr? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.content_cert_phone_to, container, false)
        // The thread also fetches the instance if this is still null when it runs.
        transferMgr = CertTransferMgr.getInstance()
        firstNumberView = rootView.findViewById(R.id.confirm_number_1)
        secondNumberView = rootView.findViewById(R.id.confirm_number_2)
        thirdNumberView = rootView.findViewById(R.id.confirm_number_3)
        timerTextView = rootView.findViewById(R.id.confirm_timer)

        // A missing password argument leaves password null. The thread's password!! then throws
        // inside its try block, and the failure is reported through exportHandler.
        arguments?.let {
            password = it.getString("password")
        }
        // Opens the approval-number progress dialog before the thread starts. The 103 call in
        // numberHandler relies on it being open, so that the toggle closes it.
        onManageDialog(103)
        startExportThread()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the progress dialog does not outlive the fragment.
        progressDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticks while the fragment is hidden; timeLimitMillis keeps the remaining time
        // for onResume.
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // This refreshes the label right away, before the first scheduled tick. Cancelling in
        // onPause and building a new timer here from the remaining timeLimitMillis lets it carry
        // on from where it paused.
        if (countDownTimer != null) createCountDownTimer()
        countDownTimer?.onTick(timeLimitMillis)
        countDownTimer?.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Handler() with no Looper argument binds to the thread that creates it, here the main thread.
     * This lets the worker post results and lets this code touch views. It receives either the
     * approval number or an init or number error.
     */
    private val numberHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // Toggles 103 to close the approval progress dialog opened in onCreateView or by a
            // retry.
            onManageDialog(103)
            errorMessage = msg.data.getString("error")
            if (errorMessage == null) {
                // The thread posts a null error only together with a 13-character number, so the
                // three slices are 4, 4 and 5 characters long: 1234567890123 shows as 1234, 5678,
                // 90123.
                val number = msg.data.getString("appvNum")!!
                firstNumberView!!.text = number.substring(0,4)
                secondNumberView!!.text = number.substring(4,8)
                thirdNumberView!!.text = number.substring(8)
            } else {
                // Errors here end the screen, because the 108 dialog's button calls onBackPressed.
                onManageDialog(108)
            }
        }
    }

    private val exportHandler = @SuppressLint("HandlerLeak")
    /**
     * Receives the final export outcome, or a toolkit-missing error, or an unexpected-exception
     * error.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // The countdown stops once any outcome arrives, so the 109 expiry dialog cannot follow
            // a result dialog.
            countDownTimer!!.cancel()
            // Only closes an open progress dialog, because calling 105 while progressShowing is
            // false would open a new one.
            if (progressShowing) onManageDialog(105)
            errorMessage = msg.data.getString("error")
            if (errorMessage == null) {
                onManageDialog(112)
            } else {
                onManageDialog(113)
            }
        }
    }

    @SuppressLint("InflateParams")
    private fun showConfirmDialog(title: String, msg: String) {
        // Inflated with a null root because the AlertDialog supplies the parent.
        val confirmView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null)
        confirmView.findViewById<TextView>(R.id.dialog_title)!!.text = title
        confirmView.findViewById<TextView>(R.id.dialog_content_msg)!!.text = msg

        val builder = AlertDialog.Builder(activity)
        builder.setView(confirmView)
        builder.create()
        // The dialog is not cancelable, so the commit button is the only way out and it always
        // starts a retry.
        builder.setCancelable(false)
        mPopupDlg = null
        mPopupDlg = builder.show()
        // The listener captures this dialog instead of reading mPopupDlg later, so it dismisses
        // its own dialog even if mPopupDlg is replaced.
        val popupDialog = mPopupDlg
        confirmView.findViewById<Button>(R.id.dialog_commit_btn)!!.setOnClickListener {
            popupDialog!!.dismiss()
            // Reopens the approval progress dialog only if none is showing, since 103 toggles.
            if (!progressShowing) onManageDialog(103)
            startExportThread()
        }
    }

    private fun createCountDownTimer() {
        countDownTimer = @SuppressLint("SimpleDateFormat")
        // The timer length is read from timeLimitMillis at construction, so that value must be set
        // before this method is called.
        object : CountDownTimer(timeLimitMillis, 1000) {
            override fun onFinish() {
                countDownTimer!!.cancel()

                // Set directly because the label shows the stored value before each update, so the
                // last tick leaves a value above zero.
                timerTextView?.text = "0:00"

                // Shows the non-cancelable time-limit dialog, whose button restarts the export.
                onManageDialog(109)
            }

            // The label shows timeLimitMillis, not the raw remaining time. A CountDownTimer always
            // restarts from its full construction length, so onResume builds a new timer from the
            // remaining timeLimitMillis.
            // The display therefore carries on from where it paused. For example, pausing at 5:00
            // and resuming shows 5:00, 4:59, and so on, instead of jumping back to 10:00.
            override fun onTick(time: Long) {
                val dateFormat = SimpleDateFormat("mm:ss")
                // UTC stops the formatter from adding the device's zone offset to the millisecond
                // count, so 300000 ms formats as 05:00.
                dateFormat.timeZone = TimeZone.getTimeZone("UTC")
                timerTextView!!.text = dateFormat.format(Date(timeLimitMillis))
                // The label above shows the stored value before it is updated, so the display lags
                // one tick behind. Usually the stored value simply follows time. If a tick reports
                // more time than is stored, the stored value steps down one second instead of
                // rising.
                if( timeLimitMillis < time ) {
                    timeLimitMillis -= 1000
                } else {
                    timeLimitMillis = time
                }
            }
        }
    }

    /**
     * Starts a fresh export thread and replaces the timer object. The new timer is started here
     * when the fragment is resumed, as on a retry from the confirm dialog; otherwise onResume
     * starts it.
     */
    private fun startExportThread() {
        val thread = CertExportThread(numberHandler, exportHandler)
        thread.start()
        // Reset before createCountDownTimer, which reads timeLimitMillis, so a retry after expiry
        // starts from 10:00 and not from the exhausted value.
        timeLimitMillis = 10*60*1000L
        createCountDownTimer()
        if (isResumed) countDownTimer!!.start()
    }

    private fun onManageDialog(id: Int) {
        // Once the fragment is detached, every ID is ignored, since each branch needs the activity
        // or its resources.
        if(activity != null) {
            when (id) {
                // toggles the export progress dialog
                105 -> if (progressShowing) {
                    if (null != progressDialog) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.menu_title_cert_pc_to)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_export_cert_phone))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true;
                }
                // toggles the approval number progress dialog
                103 -> if (progressShowing) {
                    if (null != progressDialog) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.request_approval_code)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_approval_code))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true;
                }
                // time limit exceeded
                109 -> {
                    val dialogTitle = resources.getString(R.string.request_result_result)
                    val dialogMessage = resources.getString(R.string.message_unisign_time_limit_has_been_exceeded)
                    showConfirmDialog(dialogTitle, dialogMessage)
                }
                // export succeeded
                112 -> {
                    // The success text depends on which host activity class runs this fragment,
                    // and only CertPhoneToActivity and CertPcToActivity have one.
                    val locationStr = when (activity!!.javaClass.canonicalName) {
                        "com.fendetra.android.move.CertPhoneToActivity" -> resources.getString(R.string.message_success_export_cert_to_phone)
                        "com.fendetra.android.move.CertPcToActivity" -> resources.getString(R.string.message_success_export_cert_to_PC)
                        else -> null
                    }
                    alertDialogShow(R.string.request_result_result
                        , locationStr!!
                        , View.OnClickListener {
                            mPopupDlg!!.dismiss()
                            // Success is recorded in MsgManager before any navigation.
                            MsgManager.getInstance().setProcessSuccess(true)

                            // A request code of -1 leads to the PopupAD screen and finishes this
                            // activity, after mIsNextCallingActivity is set to true.
                            if (MsgManager.getInstance().mRequestCode == -1) {
                                activity!!.callingActivity
                                MsgManager.getInstance().mIsNextCallingActivity = true
                                val intent = Intent(getActivity(), PopupAD::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                startActivity(intent)
                                getActivity()!!.finish()
                            } else if (MsgManager.getInstance().mRequestCode != -1) {
                                // When mIsNextCallingActivity is true, neither branch runs and the
                                // click only dismisses the dialog. With a return URL, the intent
                                // built by doIntent(0, "OK") is launched; otherwise it becomes the
                                // activity result.
                                if (MsgManager.getInstance().mReturnURL != null && MsgManager.getInstance().mIsNextCallingActivity == false) { // Intent 전달일 경우
                                    val intent = (getActivity() as BasisActivity).doIntent(0, "OK")
                                    startActivity(intent)
                                } else if (MsgManager.getInstance().mIsNextCallingActivity == false) {
                                    val intent = (getActivity() as BasisActivity).doIntent(0, "OK")
                                    activity!!.setResult(Activity.RESULT_OK, intent)
                                    getActivity()!!.finish()
                                }
                            }

                        }, null)
                }

                // export failed
                113 -> alertDialogShow(R.string.request_result_result
                        , MsgManager.getInstance().messageCheck(errorMessage)
                        , View.OnClickListener {
                                // Failure mirrors the success path using doIntent(1, "FAIL"),
                                // except that request code -1 only goes back.
                                // setProcessSuccess(true) is called here as well.
                                mPopupDlg!!.dismiss()
                                MsgManager.getInstance().setProcessSuccess(true)

                                if (MsgManager.getInstance().mRequestCode == -1) {
                                    getActivity()!!.onBackPressed()
                                } else if (MsgManager.getInstance().mRequestCode != -1) {
                                    if (MsgManager.getInstance().mReturnURL != null && MsgManager.getInstance().mIsNextCallingActivity == false) { // Intent 전달일 경우
                                        val intent = (getActivity() as BasisActivity).doIntent(1, "FAIL")
                                        startActivity(intent)
                                    } else if (MsgManager.getInstance().mIsNextCallingActivity == false) {
                                        val intent = (getActivity() as BasisActivity).doIntent(1, "FAIL")
                                        // The result code is RESULT_OK on failure too; the failure
                                        // is carried in the intent from doIntent(1, "FAIL").
                                        activity!!.setResult(Activity.RESULT_OK, intent)
                                        getActivity()!!.finish()
                                    }
                                }
                        }, null)

                // approval number failed
                108 -> alertDialogShow(R.string.request_result_result
                        , MsgManager.getInstance().messageCheck(errorMessage)
                        , View.OnClickListener {
                            mPopupDlg!!.dismiss()
                            // Closes the dialog and leaves the screen, since there is no approval
                            // number to show.
                            getActivity()!!.onBackPressed()
                        }, null)

                // Unlike the other result dialogs, its button only calls closeDialog and does not
                // leave the screen.
                114 -> alertDialogShow(R.string.request_result_result
                        , MsgManager.getInstance().messageCheck(errorMessage)
                        , View.OnClickListener { closeDialog() }, null)
                else -> {
                }
            }
        }
    }

    /**
     * Runs the whole transfer off the main thread. The handlers are passed in so that results
     * reach the main thread as Bundle messages with the keys "error" and "appvNum".
     */
    private inner class CertExportThread(private val numberHandler: Handler
                                         , private val exportHandler: Handler) : Thread() {

        override fun run() {
            val bundle = Bundle()
            // Without the toolkit nothing can start. The error goes to exportHandler, which stops
            // the timer and shows the 113 failure dialog.
            if (CertToolkitMgr.getInstance() == null) {
                bundle.putString("error", "인증서 내보내기에 실패하였습니다.[초기화 실패]")
                val message = exportHandler.obtainMessage()
                message.data = bundle
                exportHandler.sendMessage(message)
                return
            }

            if(null == transferMgr) {
                transferMgr = CertTransferMgr.getInstance()
            }

            // Opens the relay session. transFinalize runs only for paths that reach the try block
            // below, and an init failure returns before it.
            val initResult = transferMgr!!.transV2Init(activity!!.packageName, null, false)
            if(!initResult) {
                // resources needs an attached fragment, so a detached one falls back to a fixed
                // message.
                if (isAdded()) {
                    bundle.putString("error"
                        , activity!!.resources.getString(R.string.message_unisign_failed_connecting_to_relay_server))
                } else {
                    bundle.putString("error", "중계서버 접속 중 오류가 발생했습니다.")
                }

                // Init errors go to numberHandler, which shows the 108 dialog and leaves the
                // screen.
                val message = numberHandler.obtainMessage()
                message.data = bundle
                numberHandler.sendMessage(message)
                return
            }


            try {
                var receiverValid = false
                // A missing current certificate makes cert!! throw, and the outer catch reports it
                // through exportHandler.
                cert = CertListMgr.getInstance().curCert
                val signCert = cert!!.bSignCert
                val signPrikey = cert!!.bSignPriKey
                val sharedCert = cert!!.bkmCert
                val sharedPrikey = cert!!.bkmPriKey
                // The transfer manager derives the number from the device's ANDROID_ID, the
                // password bytes, and the signing certificate and key.
                val strNumber = transferMgr!!.transV2GenerateCertNum(
                    Settings.Secure.getString(
                        activity!!.contentResolver, Settings.Secure.ANDROID_ID
                    ), password!!.toByteArray(), signCert, signPrikey)
                // Any result other than a 13-character string counts as a failure, which keeps
                // numberHandler's substring(8) slicing in range.
                if (null != strNumber && strNumber.length == 13) {
                    bundle.putString("error", null)
                    bundle.putString("appvNum", strNumber)
                    val message = numberHandler.obtainMessage()
                    message.data = bundle
                    numberHandler.sendMessage(message)
                } else {
                    bundle.putString("error", resources.getString(R.string.message_unisign_failed_receiver_connected))
                    val message = numberHandler.obtainMessage()
                    message.data = bundle
                    numberHandler.sendMessage(message)
                    // This return is inside try, so finally still calls transFinalize.
                    return
                }

                try {
                    // A TransferException here is only logged and leaves receiverValid false,
                    // which is then reported as a receiver connection failure.
                    receiverValid = transferMgr!!.transV2IsReceiverConnected()
                } catch (e: CertTransferMgr.TransferException) {
                    e.printStackTrace()
                }

                if (receiverValid) {
                    try {
                        if (null != signCert && null != signPrikey) {
                            // The second certificate and key pair is sent only when both are
                            // present; otherwise the export passes null for both.
                            if (null != sharedCert && null != sharedPrikey) {
                                if (transferMgr!!.transV2ExportCert(440
                                        , signCert, signPrikey
                                        , sharedCert, sharedPrikey)) {
                                    bundle.putString("error", null)
                                } else {
                                    bundle.putString("error", resources.getString(R.string.message_unisign_failed_export_cert))
                                }
                            } else {
                                if (transferMgr!!.transV2ExportCert(440
                                        , signCert, signPrikey
                                        , null, null)) {
                                    bundle.putString("error", null)
                                } else {
                                    bundle.putString("error", resources.getString(R.string.message_unisign_failed_export_cert))
                                }
                            }
                        } else {
                            // The suffix tells which signing part is missing: (11000) when the
                            // certificate exists but the key does not, and (11001) when the
                            // certificate itself is null.
                            errorMessage = resources.getString(R.string.message_unisign_failed_export_cert) +
                                if (signCert != null) "(11000)" else "(11001)"
                            bundle.putString("error", errorMessage)
                        }
                    } catch (e: CertTransferMgr.TransferException) {
                        e.printStackTrace()
                        bundle.putString("error", (resources.getString(R.string.message_unisign_failed_export_cert)
                                + "\n[" + e.message + "]"))
                    }

                } else {
                    bundle.putString("error", resources.getString(R.string.message_unisign_failed_receiver_connected))
                }

                // Every outcome from the number stage onward ends here, including a null error for
                // success.
                val message = exportHandler.obtainMessage()
                message.data = bundle
                exportHandler.sendMessage(message)
            } catch (e: Exception) {
                // Any other exception, including a failed null assertion above, is reported with
                // its message appended.
                bundle.putString("error", "인증서 내보내기에 실패하였습니다.\n[" + e.message + "]")
                val message = exportHandler.obtainMessage()
                message.data = bundle
                exportHandler.sendMessage(message)
            } finally {
                // Closes the transfer session on every path through the try block, including the
                // early return after a bad number.
                transferMgr!!.transFinalize()
            }
        }
    }
}
