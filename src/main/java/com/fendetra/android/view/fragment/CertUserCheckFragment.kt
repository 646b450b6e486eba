/*
 * Lets the user confirm they own the currently selected certificate by entering its password and
 * an identifying number. onCreateView reads the current certificate from CertListMgr and fills the
 * name, usage and validity labels. A button click runs validateAndVerify, which either reports an
 * input error or starts VerifyThread and shows a progress dialog. The thread calls
 * CertToolkitMgr's logicVerifyID and posts the result to verifyHandler, which hides the progress
 * dialog and shows a success or error alert through onManageDialog, with the shared message field
 * carrying the alert text.
 */
package com.fendetra.android.view.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.MsgManager
import com.fendetra.android.view.custom.DialogProgressView

class CertUserCheckFragment : BasisFragment(), View.OnClickListener {

    private var userNameView: TextView? = null
    private var certUseView: TextView? = null
    private var certPeriodView: TextView? = null
    private var currentPassView: EditText? = null
    private var userNumberView: EditText? = null
    private var changePasswordButton: Button? = null

    private var progressDialog: DialogProgressView? = null
    private var cert: Cert? = null
    private var message: String? = null
    /**
     * Records whether progressDialog is on screen, so onManageDialog(110) knows whether to show it
     * or dismiss it.
     */
    private var progressShowing = false

    /**
     * Runs verification off the main thread and reports through the handler a Bundle whose "error"
     * key is null on success and holds the error text otherwise.
     */
    private inner class VerifyThread(private val cert: Cert, private val handler: Handler) : Thread() {
        private fun sendErrorMessage(error: String?) {
            val bundle = Bundle()
            val msg = handler.obtainMessage()
            bundle.putString("error", error)
            msg.data = bundle
            handler.sendMessage(msg)
        }

        override fun run() {
            // Reads the input fields from this background thread at the moment it runs, not from
            // values captured at the click.
            val password = currentPassView!!.text.toString()
            val authNumber = userNumberView!!.text.toString()
            val error = CertToolkitMgr.getInstance().logicVerifyID(cert, password, authNumber)
            sendErrorMessage(error)
        }
    }

    /**
     * Built with the no-argument Handler constructor, so its messages are handled on the Looper of
     * the thread that constructs the fragment.
     */
    private val verifyHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // This first 110 hides the progress dialog shown when the thread was started, before
            // any result alert appears.
            onManageDialog(110)
            message = msg.data.getString("error")
            if (message == null) {
                onManageDialog(112)
            } else {
                message = MsgManager.getInstance().messageCheck(message)
                onManageDialog(113)
            }
        }
    }

    // 110 toggles the progress dialog, 112 reports success, 113 a verification error, 114 an input error
    private fun onManageDialog(id: Int) {
        // With no activity attached, neither the progress dialog nor any alert is shown, and the
        // request is dropped.
        if (activity == null) return
        when (id) {
            110 -> {
                if (progressShowing) {
                    progressDialog?.let {
                        it.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!).also {
                        it.setTitle(R.string.request_user_check)
                        it.setDialogMsg(activity!!.resources.getString(R.string.processing_check_user))
                        it.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                        it.show()
                    }
                    progressShowing = true
                }
            }
            112 -> {
                // On success, closing the alert also leaves this screen through the activity's
                // back handling.
                alertDialogShow(R.string.request_result_result, activity!!.resources.getString(R.string.message_success_user_check_confirm), View.OnClickListener {
                    closeDialog()
                    activity!!.onBackPressed()
                }, null)
            }
            113 -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(message), View.OnClickListener {
                    closeDialog()
                }, null)
            }
            114 -> {
                alertDialogShow(R.string.request_result_result, MsgManager.getInstance().messageCheck(message), View.OnClickListener {
                    closeDialog()
                }, null)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty password, then empty number, then a
     * number whose length is neither 10 nor 13. For example, an 11-character number reaches the
     * third branch, while a 13-character one passes on to verification.
     */
    private fun validateAndVerify() {
        var message: String? = null
        val password = currentPassView!!.text.toString()
        val authNumber = userNumberView!!.text.toString()
        var focusView: View? = null
        var cancel = false
        if (password.isEmpty()) {
            message = activity!!.resources.getString(R.string.message_unisign_enter_your_cert_password)
            focusView = currentPassView
            cancel = true
        } else if (authNumber.isEmpty()) {
            message = activity!!.resources.getString(R.string.message_unisign_enter_your_resident_registration_number)
            focusView = userNumberView
            cancel = true
        } else if (authNumber.length != 10 && authNumber.length != 13) {
            message = activity!!.resources.getString(R.string.message_unisign_not_matched_resident_registration_number)
            focusView = userNumberView
            cancel = true
        }
        // message is set exactly when cancel is true, so every input error reaches the 114 alert
        // before focus moves to the offending field.
        if (message != null) {
            this.message = message
            onManageDialog(114)
        }
        if (cancel) {
            focusView?.requestFocus()
        } else {
            // The thread starts before the progress dialog is shown. The order still holds because
            // verifyHandler runs on the same thread as this click, so its 110 cannot be processed
            // until this method returns and the dialog is up.
            VerifyThread(cert!!, verifyHandler).start()
            onManageDialog(110)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.bt_cert_password_change) {
            validateAndVerify()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.content_cert_user_check, container, false)
        userNameView = v.findViewById<View>(R.id.user_name) as TextView?
        certUseView = v.findViewById<View>(R.id.cert_use) as TextView?
        certPeriodView = v.findViewById<View>(R.id.cert_period) as TextView?
        currentPassView = v.findViewById<View>(R.id.current_pass) as EditText?
        userNumberView = v.findViewById<View>(R.id.user_number) as EditText?
        changePasswordButton = v.findViewById<View>(R.id.bt_cert_password_change) as Button?
        changePasswordButton!!.setOnClickListener(this)
        // The certificate comes from CertListMgr's current selection; without one, an alert is
        // shown and closing it navigates back.
        cert = CertListMgr.getInstance().curCert
        if (cert != null) {
            val currentCert = cert!!
            userNameView!!.text = CertUtil.parseDN(currentCert.subjectDN, "cn")
            certUseView!!.text = CertUtil.getCertPolicyString(currentCert.certPolicy)
            // Shows the first ten characters of each validity bound joined by " ~ "; substring
            // throws if either string is shorter than ten characters.
            certPeriodView!!.text = (currentCert.certValidityNotBefore.substring(0, 10) + " ~ "
                    + currentCert.certValidityNotAfter.substring(0, 10))
        } else {
            // When the fragment is not yet added, a literal message is shown instead of the
            // resource string.
            if (isAdded) {
                alertDialogShow(R.string.request_result_result, activity!!.resources.getString(R.string.message_unisign_failed_get_cert), View.OnClickListener {
                    closeDialog()
                    activity!!.onBackPressed()
                }, null)
            } else {
                alertDialogShow(R.string.request_result_result, "조회할 인증서가 없습니다.", View.OnClickListener {
                    closeDialog()
                    activity!!.onBackPressed()
                }, null)
            }
        }
        return v
    }

    override fun onDestroy() {
        // Dismisses the progress dialog if one was ever created, even if it was already dismissed.
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
