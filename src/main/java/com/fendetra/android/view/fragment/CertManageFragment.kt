/*
 * Shows the details of the current certificate from CertListMgr and offers verify, password
 * change, user check and delete actions for it. onCreateView fills the screen and registers the
 * fragment as the click listener. onClick sends each button either to another activity or to
 * onManageDialog, the single dispatcher for progress and result dialogs. Verification and deletion
 * run on worker threads that post a Bundle with an optional "error" string to verifyHandler or
 * deleteHandler, which map it to dialog IDs. The cert, errorMessage and progress fields are shared
 * between these paths, and each progress dialog that is shown must later be toggled off by a
 * second call with the same ID.
 */
package com.fendetra.android.view.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.CertDefaultTabActivity
import com.fendetra.android.view.custom.DialogProgressView

class CertManageFragment: BasisFragment(), View.OnClickListener {

    /**
     * Dialog for verify or delete progress; null until the first one is built, and still
     * referenced after it is dismissed.
     */
    private var progressDialog: DialogProgressView? = null
    /**
     * Certificate this screen acts on, read from CertListMgr in onCreateView; VerifyThread and
     * onClick dereference it with !!, so those paths assume onCreateView found one.
     */
    private var cert: Cert? = null
    /**
     * Text for the result dialogs; the handlers and onClick write it before calling
     * onManageDialog, which passes it through MsgManager.messageCheck.
     */
    private var errorMessage: String? = null
    /**
     * One flag shared by the verify and delete progress dialogs: a VERIFY_CERT or DELETE_CERT call
     * shows a dialog when it is false and dismisses the dialog when it is true, so the two flows
     * must not overlap.
     */
    private var progressShowing = false
    /**
     * Local dialog IDs passed straight to onManageDialog; the handlers never read msg.what, only
     * the Bundle.
     */
    private val ERROR = 113

    private val VERIFY_CERT = 115
    private val VERIFYED_CERT = 116
    private val VERIFY_ERROR_CERT = 117
    private val DELETE_QUESTION_CERT = 118
    private val DELETE_CERT = 119
    private val DELETE_CERT_FINISH = 120

    @SuppressLint("HandlerLeak")
    private val verifyHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // A null "error" means verification passed. Otherwise the text is matched by the code
            // in parentheses: (3005) becomes an expiry notice shown as an ordinary result, 3900 to
            // 3909 become a revoked notice, the other listed codes keep the raw text, and anything
            // else falls to the generic branch.
            errorMessage = msg.data.getString("error")
            if (errorMessage == null) {
                errorMessage = "유효한 인증서입니다."
                onManageDialog(VERIFYED_CERT)
            } else {
                if (errorMessage!!.contains("(3005)")) {
                    errorMessage = "인증서 유효 기간이 만료되었습니다."
                    onManageDialog(VERIFYED_CERT)
                } else if (errorMessage!!.contains("(3900, unspecified)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3901, keyCompromise)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3902, cACompromise)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3903, affiliationChanged)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3904, superseded)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3905, cessationOfOperation)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3906, certificateHold)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3907, removeFromCRL)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3908, privilegeWithdrawn)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3909, aACompromise)")) {
                    errorMessage = "인증서가 폐지되었습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3702)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3704)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3705)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3707)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3708)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3602)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3603)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3063)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3062)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3601)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3714)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else if (errorMessage!!.contains("(3101)")) {
                    onManageDialog(VERIFY_ERROR_CERT)
                } else {
                    // Keeps only the first parenthesised part: for "fail (2001) at x" the
                    // substring runs from '(' up to but not including ')', giving "(2001", and the
                    // appended ")" yields the generic failure text followed by "(2001)".
                    if (errorMessage!!.contains("(")) {
                        errorMessage = "인증서 검증에 실패하였습니다. "+errorMessage!!.substring(errorMessage!!.indexOf('(', 0), errorMessage!!.indexOf(')', 0))+")"
                    } else {
                        // errorMessage is already non-null here, so text without parentheses is
                        // shown unchanged.
                        errorMessage = errorMessage ?: "인증서 검증에 실패하였습니다."
                    }
                    onManageDialog(VERIFY_ERROR_CERT)
                }
            }
            // Runs after the result dialog has been requested; progressShowing is still true from
            // startVerification, so this call dismisses the progress dialog rather than opening a
            // new one.
            onManageDialog(VERIFY_CERT)
        }
    }

    @SuppressLint("HandlerLeak")
    private val deleteHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // Dismisses the delete progress dialog first; the confirm callback showed it through
            // DELETE_CERT, so this second call sets progressShowing back to false.
            onManageDialog(DELETE_CERT)
            errorMessage = msg.data.getString("error")
            // A null error means deleteCert returned normally; any exception in DeleteThread was
            // turned into a fixed message and leads to ERROR.
            if (errorMessage == null) {
                onManageDialog(DELETE_CERT_FINISH)
            } else {
                onManageDialog(ERROR)
            }
        }
    }


    /**
     * Verifies off the main thread and posts one message whose Bundle holds "error": null for a
     * valid certificate, otherwise the text that verifyHandler parses.
     */
    private inner class VerifyThread(private val handler: Handler) : Thread() {
        override fun run() {
            var errorMsg: String?
            val c = cert
            // Certificates with this policy OID are refused without calling the toolkit; the same
            // check guards cert_user_check in onClick.
            if (c!!.certPolicy == "1.2.410.200087.90.2.1") {
                errorMsg = "이 인증서는 해당 기능을 제공하지 않습니다."
            } else {
                try {
                    errorMsg = CertToolkitMgr.getInstance().logicVerifyCert(c)
                } catch (e: NoClassDefFoundError) {
                    e.printStackTrace()
                    errorMsg = e.message
                }
            }
            val data = Bundle()
            data.putString("error", errorMsg)
            val msg = handler.obtainMessage()
            msg.data = data
            handler.sendMessage(msg)
        }
    }

    /**
     * The cert parameter shadows the fragment's cert field inside run, so deletion uses the
     * certificate captured when the thread was created.
     */
    private inner class DeleteThread(private val cert: Cert, private val handler: Handler) : Thread() {
        override fun run() {
            var errorMsg: String? = null
            try {
                CertListMgr.getInstance().deleteCert(cert)
            } catch (e: Exception) {
                e.printStackTrace()
                errorMsg = "인증서 파일 삭제 중 오류가 발생했습니다"
            }

            val data = Bundle()
            data.putString("error", errorMsg)
            val msg = handler.obtainMessage()
            msg.data = data
            handler.sendMessage(msg)
        }
    }

    /**
     * Shows the progress dialog before starting the thread; verifyHandler later makes the matching
     * VERIFY_CERT call that hides it.
     */
    private fun startVerification() {
        onManageDialog(VERIFY_CERT)
        val th = VerifyThread(verifyHandler)
        th.start()
    }

    private fun onManageDialog(id: Int) {
        // Every branch needs the activity for dialogs or resources, so once the fragment is
        // detached a call does nothing and progressShowing stays as it was.
        if (activity == null) return

        when (id) {
            VERIFY_CERT -> {
                if (progressShowing) {
                    progressDialog?.dismiss()
                    progressShowing = false
                } else {
                    progressDialog = DialogProgressView(activity!!).apply {
                        setTitle(R.string.request_verify_cert)
                        setDialogMsg(activity!!.resources.getString(R.string.processing_verify_certificate))
                        window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        show()
                    }
                    progressShowing = true
                }
            }
            VERIFYED_CERT -> {
                // Both result IDs show the same dialog with errorMessage; the ID records only
                // whether verification counted as a pass.
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), false)
            }
            VERIFY_ERROR_CERT -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), false)
            }
            DELETE_QUESTION_CERT -> {
                var message: String = activity!!.resources.getString(R.string.message_question_delete_cert1)
                var longLineMessage: String = activity!!.resources.getString(R.string.message_question_delete_cert2)
                longLineMessage += activity!!.resources.getString(R.string.message_question_delete_cert3)
                // The confirm callback starts the thread and then shows progress. This callback
                // and deleteHandler both run on the main thread, so the thread's message cannot be
                // handled before the progress dialog is shown.
                alertLongTextDialogShow(R.string.request_delete_cert, message, longLineMessage, View.OnClickListener {
                    closeDialog()
                    if (cert != null) {
                        DeleteThread(cert!!, deleteHandler).start()
                        onManageDialog(DELETE_CERT)
                    }
                }, View.OnClickListener {
                    closeDialog()
                })
            }
            DELETE_CERT -> {
                if (progressShowing) {
                    progressDialog?.dismiss()
                    progressShowing = false
                } else {
                    progressDialog = DialogProgressView(activity!!).apply {
                        setTitle(R.string.request_delete_cert)
                        setDialogMsg(activity!!.resources.getString(R.string.processing_delete_cert))
                        window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        show()
                    }
                    progressShowing = true
                }
            }
            ERROR -> {
                alertDialogShow(R.string.request_delete_cert, MsgManager.getInstance().messageCheck(errorMessage), false)
            }
            DELETE_CERT_FINISH -> {
                var successMessage= activity!!.resources.getString(R.string.message_success_delete_cert)
                // OK closes the dialog and leaves the screen, since the certificate shown here has
                // just been deleted.
                alertDialogShow(R.string.request_delete_cert, successMessage, View.OnClickListener {
                    closeDialog()
                    activity!!.onBackPressed()
                }, null)
            }
        }
    }

    /**
     * Each of the four buttons set up in onCreateView ends up here, and dispatch is by view id.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.cert_verification -> {
                startVerification()
            }
            R.id.cert_pass_change -> {
                // Passes the requested action name in the "value" extra of CertDefaultTabActivity
                // and fades between screens.
                Intent(activity, CertDefaultTabActivity::class.java).also { intent ->
                    intent.putExtra( "value", "cert_pass_change" )
                    activity!!.startActivity(intent)
                    activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                }
            }
            R.id.cert_user_check -> {
                // Assumes onCreateView loaded a certificate; certificates with the refused policy
                // get an error dialog instead of the activity.
                if (cert!!.certPolicy == "1.2.410.200087.90.2.1") {
                    errorMessage =  "이 인증서는 해당 기능을 제공하지 않습니다."
                    onManageDialog(VERIFY_ERROR_CERT)
                } else {
                    Intent(activity, CertDefaultTabActivity::class.java).also { intent ->
                        intent.putExtra( "value", "cert_user_check" )
                        activity!!.startActivity(intent)
                        activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    }
                }
            }
            R.id.cert_delete -> {
                onManageDialog(DELETE_QUESTION_CERT)
            }
        }
    }

    /**
     * Inflates the detail layout and wires all four buttons to onClick before loading the
     * certificate. With no certificate, only the not-found dialog is shown, and its OK returns to
     * the previous screen.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.content_cert_default_info, container, false)

        val img: ImageView = view.findViewById(R.id.cert_img)!!
        val userName: TextView = view.findViewById(R.id.user_name)!!
        val issueName: TextView = view.findViewById(R.id.issue_name)!!
        val certUse: TextView = view.findViewById(R.id.cert_use)!!
        val cert_period: TextView = view.findViewById(R.id.cert_period)!!
        val certInfoText: TextView = view.findViewById(R.id.cert_info_text)!!
        val verification: Button = view.findViewById(R.id.cert_verification)!!
        val passChange: Button = view.findViewById(R.id.cert_pass_change)!!
        val userCheck: Button = view.findViewById(R.id.cert_user_check)!!
        val delete: Button = view.findViewById(R.id.cert_delete)!!


        verification.setOnClickListener(this)
        passChange.setOnClickListener(this)
        userCheck.setOnClickListener(this)
        delete.setOnClickListener(this)

        // Read once here; later actions use this field rather than reading curCert again.
        cert = CertListMgr.getInstance().curCert

        if (cert == null) {
            /**
             * not exist cert inside phone
             */
            var certNotFoundMsg = resources.getString(R.string.message_unisign_failed_get_cert)
            alertDialogShow(R.string.request_result_result, certNotFoundMsg, View.OnClickListener {
                closeDialog()
                activity!!.onBackPressed()
            }, null)
        } else {

            val strDead: String = cert!!.certValidityNotBefore
            val strLife: String = cert!!.certValidityNotAfter

            // getExpiredType returns a status from the two validity strings; 1, 2 and 3 pick the
            // ok, nearly and not-ok images, and any other value picks the normal image.
            when (CertUtil.getExpiredType(strDead, strLife)) {
                1 -> img.setImageResource(R.drawable.cert_ok_img)
                2 -> img.setImageResource(R.drawable.cert_nearly_img)
                3 -> img.setImageResource(R.drawable.cert_nok_img)
                else -> img.setImageResource(R.drawable.cert_normal_img)
            }

            // Both the user and issuer fields are parsed from the subject DN, taking its cn and o
            // attributes.
            userName.text = CertUtil.parseDN(cert!!.subjectDN, "cn")
            issueName.text = CertUtil.parseDN(cert!!.subjectDN, "o")
            certUse.text = CertUtil.getKeyUsageString(cert!!.keyUsage)


            // Shows the first ten characters of each validity string, so both must be at least ten
            // long; a value starting with a yyyy-MM-dd date keeps just that date.
            cert_period.text = "${strDead.substring(0, 10)} ~ ${strLife.substring(0, 10)}"

            // 안내 문구의 "공인"을 "공동"으로 바꿔 표시
            val certUserNoticeStr = cert!!.certUserNotice
            if (certUserNoticeStr != null && certUserNoticeStr.contains("공인")) {
                val replacedNoticeStr: String = certUserNoticeStr.replace("공인", "공동")
                certInfoText.text = replacedNoticeStr
            } else {
                // A null notice sets null text, which a TextView shows as empty.
                certInfoText.text = certUserNoticeStr
            }
        }

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // progressDialog 가 NULL 인 구간이 있음으로 방어 코드 필요
        progressDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Factory with no arguments; the fragment takes its certificate from CertListMgr, not from
         * fragment arguments.
         */
        fun newInstance(): CertManageFragment = com.fendetra.android.view.fragment.CertManageFragment()
    }
}
