/*
 * Lets the user change the password of the certificate held as current by CertListMgr.
 * onCreateView shows that certificate's holder, policy and validity dates, or an alert if there is
 * none. A tap on the change button runs requestPasswordChange. It checks the fields and decrypts
 * the stored signing private key to confirm the current password. It then starts
 * PasswordChangeThread and shows a progress dialog. The thread posts its result to changeHandler,
 * which closes the dialog and reports success or failure. The shared errorMessage field carries
 * the text that each alert shows.
 */
package com.fendetra.android.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.ModelessPopup
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.PWTextWatcher
import com.fendetra.android.view.custom.DialogProgressView

/**
 * 설명: Activity 의 Fragment
 */
class CertPassChangeFragment : BasisFragment(), View.OnClickListener {
    private var userNameView: TextView? = null
    private var certUseView: TextView? = null
    private var certPeriodView: TextView? = null
    private var currentPassView: EditText? = null
    private var newPassView: EditText? = null
    private var checkPassView: EditText? = null
    private var changeButton: Button? = null

    /**
     * 설명: 범용 대화상자
     */
    private var progressDialog: DialogProgressView? = null

    /**
     * 설명: 범용 Handler
     */
    private val changeHandler: Handler = object : Handler() {
        // Runs on the looper of the thread that built the fragment, so the background thread's
        // result is handled there. The first call toggles the progress dialog closed.
        override fun handleMessage(msg: Message) {
            onManageDialog(110)
            // The thread stores a null "error" string when the change succeeds, so null selects
            // the success alert (112) and any text selects the error alert (113).
            errorMessage = msg.data.getString("error")
            if (errorMessage == null) onManageDialog(112)
            else onManageDialog(113)
        }
    }

    /**
     * 설명: 인증서
     */
    private var cert: Cert? = null
    /**
     * Set just before each onManageDialog(113 or 114) call, which reads it when building the alert
     * text.
     */
    private var errorMessage: String? = null
    /**
     * Tracks whether onManageDialog(110) should open or close the progress dialog on its next
     * call.
     */
    private var isProgressShowing = false

    /**
     * 설명: Constructor
     */
    private inner class PasswordChangeThread(cert: Cert, handler: Handler) : Thread() {
        private val cert: Cert
        private val handler: Handler
        /**
         * Reads both password fields when it runs, not when it is built, and calls
         * logicChangeCertPW. That call's return value is passed back unchanged as the message's
         * "error" entry.
         */
        override fun run() {
            val certToolkitMgr = CertToolkitMgr.getInstance()
            val currentPw = currentPassView!!.text.toString()
            val newPw = newPassView!!.text.toString()
            val errMsg = certToolkitMgr.logicChangeCertPW(cert, currentPw, newPw)
            val bundle = Bundle()
            bundle.putString("error", errMsg)
            val msg = handler.obtainMessage()
            msg.data = bundle
            handler.sendMessage(msg)
        }

        init {
            this.cert = cert
            this.handler = handler
        }
    }

    /**
     * Validates the three fields, then verifies the current password, then starts the change.
     */
    private fun requestPasswordChange() {
        val currentPwStr = currentPassView!!.text.toString()
        val newPwStr = newPassView!!.text.toString()
        val checkPwStr = checkPassView!!.text.toString()
        var cancel = false
        var focusView: View? = null

        // Check current password.
        if (currentPwStr.isEmpty()) {
            // An empty current password stops all further checks, so the new-password checks run
            // only once the current password has been verified.
            errorMessage = resources
                .getString(R.string.message_unisign_enter_your_current_password)
            onManageDialog(114)
            focusView = currentPassView
            cancel = true
        } else if (!checkCurrentPassword(currentPwStr)) {
            focusView = currentPassView
            cancel = true
        } else {
            //new password check
            if (newPwStr.isEmpty()) {
                errorMessage = resources
                    .getString(R.string.message_unisign_enter_your_new_password)
                onManageDialog(114)
                focusView = newPassView
                cancel = true
            }

            //check password check
            if (checkPwStr.isEmpty()) {
                errorMessage = resources
                    .getString(R.string.message_unisign_enter_your_new_password)
                onManageDialog(114)
                focusView = checkPassView
                cancel = true
            }

            //current password and new password check
            if (newPwStr == currentPwStr) {
                errorMessage = resources
                    .getString(R.string.message_unisign_current_password_and_new_password_same)
                onManageDialog(114)
                focusView = newPassView
                cancel = true
            }

            //new password and check password check
            if (newPwStr != checkPwStr) {
                errorMessage = resources
                    .getString(R.string.message_unisign_not_matched_new_password)
                onManageDialog(114)
                focusView = newPassView
                cancel = true
            }
        }
        if (cancel) {
            focusView?.requestFocus()
        } else {
            // A non-null result from verifyPass is treated as the rule violation to show. Null
            // lets the change go ahead.
            errorMessage = CertUtil.verifyPass(newPwStr)
            if (errorMessage != null) {
                onManageDialog(114)
                return
            }
            val certListMgr = CertListMgr.getInstance()
            // Re-reads the current certificate rather than relying on the one loaded in
            // onCreateView. If none is set, nothing happens and no dialog appears.
            cert = certListMgr.curCert
            if (cert != null) {
                // The thread is started before the dialog is shown. Its message is processed only
                // after this method returns, so the show (110) always comes before the handler's
                // dismiss (110).
                PasswordChangeThread(cert!!, changeHandler).start()
                onManageDialog(110)
            }
        }
    }

    /**
     * A password is accepted only if certDecryptPriKey returns a key for it. A null key and any
     * exception both produce the same "not matched" alert.
     */
    private fun checkCurrentPassword(password: String): Boolean {
        var result = false
        try {
            // Uses the cert field, so onCreateView must have found a current certificate before
            // this runs.
            val priKey = CertToolkitMgr.getInstance().certDecryptPriKey(password.toByteArray(), cert!!.bSignPriKey)
            if (priKey == null) {
                errorMessage = resources.getString(R.string.message_unisign_not_matched_password)
                onManageDialog(114)
            } else {
                result = true
            }
        } catch (e: Exception) {
            errorMessage = resources.getString(R.string.message_unisign_not_matched_password)
            onManageDialog(114)
        }
        return result
    }

    /**
     * 110 toggles the progress dialog, 112 shows success, 113 shows a failed change and 114 shows
     * a validation error. 113 and 114 build the same alert.
     */
    private fun onManageDialog(id: Int) {
        // Does nothing once the fragment is detached, for example when the background result
        // arrives after the user left.
        val act = activity ?: return
        when (id) {
            110 -> if (isProgressShowing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    isProgressShowing = false
                }
            } else {
                progressDialog = DialogProgressView(act)
                progressDialog!!.setTitle(R.string.request_change_password)
                progressDialog!!.setDialogMsg(resources.getString(R.string.processing_change_password))
                progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog!!.show()
                isProgressShowing = true
            }
            112 -> {
                val changeSuccessMsg = resources.getString(R.string.message_success_change_password)
                alertDialogShow(
                    R.string.request_result_result,
                    changeSuccessMsg,
                    View.OnClickListener {
                        closeDialog()
                        // On success, closing the alert also leaves this screen.
                        activity!!.onBackPressed()
                    },
                    null
                )
            }
            113 -> alertDialogShow(
                R.string.request_result_result,
                MsgManager.getInstance().messageCheck(errorMessage),
                View.OnClickListener { closeDialog() },
                null
            )
            114 -> alertDialogShow(
                R.string.request_result_result,
                MsgManager.getInstance().messageCheck(errorMessage),
                View.OnClickListener { closeDialog() },
                null
            )
        }
    }

    override fun onClick(v: View) {
        // Only the change button is routed here.
        if (v.id == R.id.bt_cert_password_change) {
            requestPasswordChange()
        }
    }

    /**
     * 설명: Instantiate the view
     * @return          create view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(R.layout.content_cert_pass_change, container, false)
        // View UI Injection.
        userNameView = view.findViewById<View>(R.id.user_name) as TextView
        certUseView = view.findViewById<View>(R.id.cert_use) as TextView
        certPeriodView = view.findViewById<View>(R.id.cert_period) as TextView
        currentPassView = view.findViewById<View>(R.id.current_pass) as EditText
        newPassView = view.findViewById<View>(R.id.new_pass) as EditText
        checkPassView = view.findViewById<View>(R.id.check_pass) as EditText
        changeButton = view.findViewById<View>(R.id.bt_cert_password_change) as Button
        changeButton!!.setOnClickListener(this)
        val certListMgr = CertListMgr.getInstance()
        cert = certListMgr.curCert
        if (cert != null) {
            userNameView!!.text = CertUtil.parseDN(cert!!.subjectDN, "cn")
            certUseView!!.text = CertUtil.getCertPolicyString(cert!!.certPolicy)
            // Takes the first ten characters of each validity string. A string shorter than ten
            // characters throws StringIndexOutOfBoundsException.
            certPeriodView!!.text = (cert!!.certValidityNotBefore.substring(0, 10) + " ~ "
                    + cert!!.certValidityNotAfter.substring(0, 10))
        } else {
            val ment = resources.getString(R.string.message_unisign_failed_get_cert)
            alertDialogShow(R.string.request_result_result, ment,
                View.OnClickListener {
                    closeDialog()
                    // With no certificate there is nothing to change, so closing the alert leaves
                    // the screen.
                    activity!!.onBackPressed()
                }, null)
        }
        val inflater1 = LayoutInflater.from(context)
        // The context is cast to AppCompatActivity, so the fragment must be hosted by one.
        val layout = inflater1.inflate(
            R.layout.fendetra_toast_popup,
            (context as AppCompatActivity).findViewById(R.id.toast_popup)
        )
        val toast =
            ModelessPopup.make(activity!!, layout)
        // Both watchers share one popup instance, so feedback from either field appears in the
        // same place.
        newPassView!!.addTextChangedListener(PWTextWatcher(activity!!, toast))
        checkPassView!!.addTextChangedListener(PWTextWatcher(activity!!, toast))
        currentPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
        newPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
        checkPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
        return view
    }

    /**
     * 설명: If called to destroy, processDialog cancels it.
     */
    override fun onDestroy() {
        // Closes a progress dialog still open when the fragment is destroyed, so it does not
        // outlive it.
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    /**
     * 설명: Called when View is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
