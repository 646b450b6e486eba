/*
 * Exports the current certificate to a PC: a worker thread gets an approval number from
 * CertToolkitMgr and shows it, waits for the PC side to connect, then sends the signing and
 * key-management pairs. ExportThread reports each stage through a Handler: numberHandler for the
 * number or an early failure, connHandler once the PC is connected, and exportHandler for the
 * final result. Those handlers and a countdown timer drive every dialog through onManageDialog,
 * whose two progress cases toggle one shared dialog, so their calls must alternate. A ten-minute
 * timer shows the deadline, and on expiry a confirm dialog restarts the export.
 */
package com.fendetra.android.move.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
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
import com.fendetra.android.ad.PopupAD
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

class CertPcToFragment : BasisFragment() {

    /**
     * Guide text whose matching site name is turned into a link in onCreateView.
     */
    private var guideInfoView: TextView? = null
    /**
     * The three number fields show the 13-character approval number, split 4, 4 and 5 by
     * numberHandler.
     */
    private var numberTextView1: TextView? = null
    private var numberTextView2: TextView? = null
    private var numberTextView3: TextView? = null
    /**
     * Shows the remaining time as mm:ss; it is set on each tick and to "0:00" in onFinish.
     */
    private var timerTextView: TextView? = null

    /**
     * One progress dialog shared by the DIALOG_APPROVAL and DIALOG_UNI_PROCESS cases;
     * progressShowing records whether it is up, and each of those cases flips it.
     */
    private var progressDialog: DialogProgressView? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the worker started by the most recent startExport; a confirm click after a timeout
     * replaces it with a new one.
     */
    private var exportThread: ExportThread? = null
    /**
     * Set by numberHandler and exportHandler from the message's "error" entry before they open a
     * dialog, and read by the error cases of onManageDialog; null means success.
     */
    private var errorMessage: String? = null
    private var progressShowing = false
    /**
     * Filled on the worker thread from CertListMgr's current certificate, right after the PC
     * connects.
     */
    private var cert: Cert? = null

    /**
     * Passed as the length argument to transGenerateCertNum, while sendCertNumber separately
     * requires the returned number to be 13 characters.
     */
    private val certNumberLength = 32
    // 10분
    private var timeLimitMillis = 1000 * 60 * 10L

    /**
     * Handler() with no looper binds to the thread that creates the fragment, so this handler and
     * the other two update views there and not on ExportThread.
     */
    private val numberHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // This first flip closes the approval progress dialog, which was opened before
            // startExport ran.
            onManageDialog(DIALOG_APPROVAL)

            errorMessage = msg.data.getString("error")
            // A message without an "error" entry carries a valid number; any error, whether from
            // transInit or an ill-formed number, sends the user back through DIALOG_ERROR_BACK.
            if (errorMessage == null) {
                val appvNum = msg.data.getString("appvNum")!!

                // For example, "1234567890123" shows as 1234, 5678 and 90123; sendCertNumber has
                // already checked the length, so the substrings stay in range.
                numberTextView1!!.text = appvNum.substring(0, 4)
                numberTextView2!!.text = appvNum.substring(4, 8)
                numberTextView3!!.text = appvNum.substring(8)
            } else {
                onManageDialog(DIALOG_ERROR_BACK)
            }
        }
    }

    private val connHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // Sent only after transIsPCConnected returns true; numberHandler has closed the
            // approval dialog by then, so this flip opens the export progress dialog.
            onManageDialog(DIALOG_UNI_PROCESS)
        }
    }

    private val exportHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            // Stopping the timer first keeps onFinish from raising the time-limit dialog over the
            // result.
            countDownTimer!!.cancel()
            // Flips off the export progress dialog that connHandler opened, before the success or
            // failure dialog is shown.
            onManageDialog(DIALOG_UNI_PROCESS)
            errorMessage = msg.data.getString("error")
            if (errorMessage == null) {
                onManageDialog(DIALOG_EXPORT)
            } else {
                onManageDialog(DIALOG_EXPORT_FAIL)
            }
        }
    }

    /**
     * Shows a non-cancellable dialog whose only button restarts the whole export.
     */
    @SuppressLint("InflateParams")
    private fun showConfirmDialog(title: String, msg: String) {
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm, null)
        val titleTv = dialogView.findViewById<TextView>(R.id.dialog_title)!!
        val contentTv = dialogView.findViewById<TextView>(R.id.dialog_content_msg)!!

        titleTv.text = title
        contentTv.text = msg
        // The dialog is shown only while the activity is attached and not finishing; otherwise
        // mPopupDlg keeps whatever it held before.
        if (activity != null) {
            if (!activity!!.isFinishing) {
                val builder = AlertDialog.Builder(activity)
                builder.setView(dialogView)
                builder.create()
                builder.setCancelable(false)
                mPopupDlg = builder.show()
            }
        }
        // dlg captures the dialog shown here, so the click dismisses this one even if mPopupDlg is
        // replaced later.
        val dlg = mPopupDlg
        val confirmBtn = dialogView.findViewById<Button>(R.id.dialog_commit_btn)!!

        confirmBtn.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                dlg!!.dismiss()
                // Flips the progress dialog, which opens it when none is showing; the new thread's
                // first numberHandler message closes it again. startExport then brings a fresh
                // thread and a fresh ten-minute timer.
                onManageDialog(DIALOG_APPROVAL)
                startExport()
            }
        })
    }


    /**
     * Builds a timer over the current timeLimitMillis with one-second ticks; it is not started
     * here.
     */
    private fun initCountDownTimer() {
        countDownTimer = object: CountDownTimer(timeLimitMillis, 1000) {
            override fun onFinish() {
                countDownTimer!!.cancel()
                timerTextView?.text = "0:00"
                // At expiry the user is asked to confirm, and confirming runs startExport again.
                onManageDialog(DIALOG_CHECK_UNI_TIME)
            }

            @SuppressLint("SimpleDateFormat")
            override fun onTick(time: Long) {
                // Displays the value stored on the previous tick, then stores the new remainder.
                // Date with a UTC formatter prints the milliseconds as minutes and seconds with no
                // zone offset: 600000 shows "10:00" and 599000 shows "09:59".
                val timeDate = Date(timeLimitMillis)
                val formatter = SimpleDateFormat("mm:ss")
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                timerTextView!!.text = formatter.format(timeDate)

                // Normally the tick's remainder is not larger than the stored value and is stored
                // directly; only when it is larger is the stored value stepped down by 1000
                // instead.
                if (timeLimitMillis < time) {
                    timeLimitMillis -= 1000
                } else {
                    timeLimitMillis = time
                }
            }
        }
    }

    /**
     * The thread starts first, then the timer is reset to ten minutes and rebuilt, so each call,
     * including the restart from the confirm dialog, gets a full window.
     */
    private fun startExport() {
        exportThread = ExportThread(numberHandler, connHandler, exportHandler)
        exportThread!!.start()
        timeLimitMillis = 1000 * 60 * 10L
        initCountDownTimer()
        if (isResumed) countDownTimer!!.start()
    }

    /**
     * Runs the toolkit session off the UI thread and hands results to the handlers only as Bundles
     * in Messages.
     */
    private inner class ExportThread(private val numberHandler: Handler,
                                     private val connHandler: Handler,
                                     private val exportHandler: Handler) : Thread() {

        /**
         * Set just before the connection check and cleared once the PC is connected, so a false
         * answer from transIsPCConnected is reported as a timeout.
         */
        private var timedOut = false

        override fun run() {
            val data = Bundle()
            var appvNum: String

            if (CertToolkitMgr.getInstance() != null) {
                // A failed transInit ends the run with an error sent to numberHandler; the Korean
                // literal is used when the fragment is not added.
                val ret = CertToolkitMgr.getInstance().transInit(activity!!.packageName, null, false)
                if (!ret) {
                    if (isAdded) {
                        data.putString("error", activity!!.resources.getString(R.string.message_unisign_failed_connecting_to_relay_server))
                    } else {
                        data.putString("error", "중계서버 접속 중 오류가 발생했습니다.")
                    }
                    val msg = numberHandler.obtainMessage()
                    msg.data = data
                    numberHandler.sendMessage(msg)
                    return
                }

                // The finally block calls transFinalize on every exit from this try, including the
                // early returns.
                try {
                    val uniqueInfo = Util.getUniqueInformation(activity!!.applicationContext)
                    // A returned value that is not a valid number is passed on by sendCertNumber
                    // as the error text itself.
                    appvNum = CertToolkitMgr.getInstance().transGenerateCertNum(uniqueInfo, certNumberLength)
                    // 올바른 인증번호가 아니면 아래 로직을 수행하지 않는다.
                    if (!sendCertNumber(appvNum)) {
                        return
                    }

                    timedOut = true
                    if (CertToolkitMgr.getInstance().transIsPCConnected()) {
                        val msg = connHandler.obtainMessage()
                        connHandler.sendMessage(msg)
                        timedOut = false

                        var ret = false
                        cert = CertListMgr.getInstance().curCert

                        var msgError = "인증서 내보내기에 실패했습니다."

                        val signSignCert = cert!!.bSignCert
                        val signPri = cert!!.bSignPriKey
                        val kmCert = cert!!.bkmCert
                        val kmPriKey = cert!!.bkmPriKey
                        // The signing certificate and key are required, and the key-management
                        // pair is sent only when both halves exist. With an incomplete signing
                        // pair, no export is attempted and the message gets 11000 if only the key
                        // is missing, or 11001 if the certificate is missing.
                        if (signSignCert != null && signPri != null) {
                            if (kmCert != null && kmPriKey != null) {
                                ret = CertToolkitMgr.getInstance().transExportCert(440, signSignCert, signPri, kmCert, kmPriKey)
                            } else {
                                ret = CertToolkitMgr.getInstance().transExportCert(440, signSignCert, signPri, null, null)
                            }
                        } else {
                            msgError += if (null != signSignCert) "(11000)" else "(11001)"
                        }

                        // On failure, appvNum is reused to carry the error text; a null "error"
                        // tells exportHandler the export succeeded.
                        if (!ret) {
                            appvNum = msgError
                        }

                        // Handler 를 통해서 처리 결과를 넘겨야 하는 경우
                        // export 처리결과를 exportHandler 로 보낸다.
                        data.putString("error", if (ret) null else appvNum)
                        val msg2 = exportHandler.obtainMessage()
                        msg2.data = data
                        exportHandler.sendMessage(msg2)
                    } else {
                        // PC 와 연결되지 않은 채 대기 시간이 초과된 경우
                        if (timedOut) {
                            // The timeout goes through exportHandler, which shows it with
                            // DIALOG_EXPORT_FAIL.
                            data.putString("error", resources.getString(R.string.message_unisign_connection_timeout))
                            val msg2 = exportHandler.obtainMessage()
                            msg2.data = data
                            exportHandler.sendMessage(msg2)
                            CertToolkitMgr.getInstance().transFinalize()
                            return
                        }

                        CertToolkitMgr.getInstance().transFinalize()
                    }
                } catch (e: Exception) {
                    // Any exception, including one from appvNum[0] on an empty number, is reported
                    // with its message through exportHandler.
                    data.putString("error", "인증서 내보내기에 실패했습니다.[" + e.message + "]")
                    val msg = exportHandler.obtainMessage()
                    msg.data = data
                    exportHandler.sendMessage(msg)
                } finally {
                    CertToolkitMgr.getInstance().transFinalize()
                }

            } else {
                // Without a CertToolkitMgr instance nothing is started, and the failure goes
                // straight to exportHandler.
                data.putString("error", "인증서 내보내기에 실패했습니다.[초기화 실패]")
                val msg = exportHandler.obtainMessage()
                msg.data = data
                exportHandler.sendMessage(msg)
            }
        }

        /**
         * Accepts a number only if it is 13 characters with a leading digit, e.g. "1234567890123";
         * any other value is sent as the error text, and false stops run.
         */
        private fun sendCertNumber(appvNum: String): Boolean {
            val data = Bundle()

            val intChar = appvNum[0]
            // 앞자리가 숫자가 아니거나 길이가 다른 경우, 에러 발생
            if (!intChar.isDigit() || appvNum.length != 13) {
                data.putString("error", appvNum)

                val msg = numberHandler.obtainMessage()
                msg.data = data
                numberHandler.sendMessage(msg)
                return false
            }

            // 에러가 발생하지 않았기 때문에 null 로 처리한다.
            data.putString("error", null)
            data.putString("appvNum", appvNum)

            val msg = numberHandler.obtainMessage()
            msg.data = data
            numberHandler.sendMessage(msg)

            return true
        }
    }

    /**
     * Does nothing once the fragment has no activity. The two progress cases toggle rather than
     * open: a call while any progress dialog is up closes it, whichever case opened it, and the
     * next call opens a new one with its own title.
     */
    private fun onManageDialog(id: Int) {
        if (activity == null) return
        when (id) {
            DIALOG_APPROVAL -> {
                if (progressShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.request_approval_code)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_approval_code))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true
                }
            }
            DIALOG_UNI_PROCESS -> {
                if (progressShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.menu_title_cert_pc_to)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_export_cert_pc))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true
                }
            }
            DIALOG_CHECK_UNI_TIME -> {
                val timeLimitTitle = resources.getString(R.string.request_result_result)
                val timeLimitMsg = resources.getString(R.string.message_unisign_time_limit_has_been_exceeded)

                showConfirmDialog(timeLimitTitle, timeLimitMsg)
            }
            // On success with mRequestCode -1, the popup activity is opened and this activity
            // finished. Otherwise, an OK intent from doIntent is either started, when a return URL
            // is set, or returned as the result; nothing more happens once mIsNextCallingActivity
            // is set.
            DIALOG_EXPORT -> {
                val msg = resources.getString(R.string.message_success_export_cert_to_PC)
                alertDialogShow(R.string.request_result_result, msg, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mPopupDlg!!.dismiss()
                        MsgManager.getInstance().setProcessSuccess(true)
                        if (MsgManager.getInstance().mRequestCode == -1) {
                            activity!!.callingActivity
                            MsgManager.getInstance().mIsNextCallingActivity = true
                            val intent = Intent(activity, PopupAD::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                            activity!!.finish()
                        } else if (MsgManager.getInstance().mRequestCode != -1) {
                            if (MsgManager.getInstance().mReturnURL != null && !MsgManager.getInstance().mIsNextCallingActivity) {
                                val data = (activity as BasisActivity).doIntent(0, "OK")
                                startActivity(data)
                            } else if (!MsgManager.getInstance().mIsNextCallingActivity) {
                                val data = (activity as BasisActivity).doIntent(0, "OK")
                                activity!!.setResult(Activity.RESULT_OK, data)
                                activity!!.finish()
                            }
                        }
                    }
                }, null)
            }
            // Failure mirrors DIALOG_EXPORT with doIntent(1, "FAIL"), except that mRequestCode -1
            // goes back instead of opening the popup; the result code is RESULT_OK either way, and
            // the outcome travels in the intent data.
            DIALOG_EXPORT_FAIL -> alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), object : View.OnClickListener {
                override fun onClick(v: View) {
                    mPopupDlg!!.dismiss()
                    MsgManager.getInstance().setProcessSuccess(true)
                    if (MsgManager.getInstance().mRequestCode == -1) {
                        activity!!.onBackPressed()
                    } else if (MsgManager.getInstance().mRequestCode != -1) {
                        if (MsgManager.getInstance().mReturnURL != null && !MsgManager.getInstance().mIsNextCallingActivity) {
                            val data = (activity as BasisActivity).doIntent(1, "FAIL")
                            startActivity(data)
                        } else if (!MsgManager.getInstance().mIsNextCallingActivity) {
                            val data = (activity as BasisActivity).doIntent(1, "FAIL")
                            activity!!.setResult(Activity.RESULT_OK, data)
                            activity!!.finish()
                        }
                    }
                }
            }, null)
            // Used when no approval number could be shown; the user's only choice is to leave the
            // screen.
            DIALOG_ERROR_BACK -> alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), object : View.OnClickListener {
                override fun onClick(v: View) {
                    mPopupDlg!!.dismiss()
                    activity!!.onBackPressed()
                }
            }, null)
            DIALOG_ERROR_CLOSE -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        closeDialog()
                    }
                }, null)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.content_cert_pc_to, container, false)

        guideInfoView = view.findViewById(R.id.guide_info_view) as TextView?
        numberTextView1 = view.findViewById(R.id.confirm_number_1) as TextView?
        numberTextView2 = view.findViewById(R.id.confirm_number_2) as TextView?
        numberTextView3 = view.findViewById(R.id.confirm_number_3) as TextView?
        timerTextView = view.findViewById(R.id.confirm_timer) as TextView?

        if (Build.VERSION.SDK_INT >= 23) {
            // Both branches set the same link color; only the lookup differs by API level.
            if (null != guideInfoView) guideInfoView!!.setLinkTextColor(ContextCompat.getColor(activity!!, R.color.menuSelect))
        } else {
            if (null != guideInfoView) guideInfoView!!.setLinkTextColor(resources.getColor(R.color.menuSelect))
        }
        // Linkify prepends the scheme to the transform filter's empty result, so each match links
        // to the scheme URL itself.
        val wwwPattern = Pattern.compile("www.sample-portal.example")
        // 링크 주소는 빈 문자열로 변환한다.
        Linkify.addLinks(guideInfoView!!, wwwPattern, "http://sample-portal.example", null, Linkify.TransformFilter { match, url -> "" })

        // Opens the approval progress dialog first, so that numberHandler's first message closes
        // it.
        onManageDialog(DIALOG_APPROVAL)

        // This runs before the fragment is resumed, so startExport only builds the timer here and
        // onResume starts it.
        startExport()

        return view
    }

    /**
     * Cancelling leaves timeLimitMillis at the last tick's remainder, which onResume continues
     * from.
     */
    override fun onPause() {
        super.onPause()
        if (null != countDownTimer)
            countDownTimer!!.cancel()
    }

    override fun onResume() {
        super.onResume()
        // startExport has already run in onCreateView, so the first onResume also lands here and
        // starts the first countdown.
        if (null != countDownTimer) {
            // The remaining time is shown at once, before the first tick after a pause. The timer
            // is then rebuilt so that start() counts down from the remaining timeLimitMillis.
            countDownTimer!!.onTick(timeLimitMillis)
            initCountDownTimer()
            countDownTimer!!.start()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each value selects one case in onManageDialog's when.
     */
    companion object {
        private const val DIALOG_APPROVAL = 103
        private const val DIALOG_UNI_PROCESS = 105
        private const val DIALOG_ERROR_BACK = 108
        private const val DIALOG_CHECK_UNI_TIME = 109
        private const val DIALOG_EXPORT = 112
        private const val DIALOG_EXPORT_FAIL = 113
        private const val DIALOG_ERROR_CLOSE = 114
    }
}
