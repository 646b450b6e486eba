/*
 * Lets the user change the password of the certificate that CertListMgr reports as current, or
 * skip the change. The fragment shows that certificate's holder, policy and validity period, and
 * it uses a switch to unlock three password fields. The change button validates the fields on the
 * UI thread. It then runs the change on a ChangeCertThread, which reports back through
 * changeHandler, and that shows the success or failure dialog. All dialogs go through showDialog
 * with the numeric ids 110 (progress toggle), 112 (success), 113 (failure) and 114 (plain error).
 * The errorMessage field carries the text between validation, the worker result and the dialogs.
 */
package com.fendetra.android.move.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.fendetra.android.ad.PopupAD
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.ModelessPopup
import com.fendetra.android.util.MsgManager
import com.fendetra.android.util.PWTextWatcher
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.android.view.fragment.BasisFragment

import com.fendetra.android.R

class CertPassFragment : BasisFragment(), OnClickListener, CompoundButton.OnCheckedChangeListener,
    OnFocusChangeListener {
    /**
     * Gates the flow: checked means validate and change the password; unchecked means the button
     * reports success without changing anything.
     */
    private var passSwitch: Switch? = null
    private var progressDialog: DialogProgressView? = null
    private var userNameView: TextView? = null
    private var certUseView: TextView? = null
    private var certPeriodView: TextView? = null
    private var currentPassView: EditText? = null
    private var newPassView: EditText? = null
    private var checkPassView: EditText? = null
    private var changeButton: Button? = null

    /**
     * Read by dialogs 113 and 114 when they are built, so every caller assigns it before calling
     * showDialog; a null here after the worker thread finishes means success.
     */
    private var errorMessage: String? = null

    /**
     * Tracks whether progressDialog is on screen, because showDialog(110) toggles the dialog
     * instead of always showing it.
     */
    private var progressShowing = false

    private var cert: Cert? = null // 현재 사용 중인 인증서

    /**
     * Receives the worker's result on the looper of the thread that built the fragment. The first
     * showDialog(110) hides the progress dialog that validateAndChangePassword opened; it is a
     * toggle, so it hides rather than shows.
     */
    @SuppressLint("HandlerLeak")
    private val changeHandler: Handler =
        object : Handler() {
            override fun handleMessage(msg: Message) {
                showDialog(110)

                // The "error" key matches the one ChangeCertThread writes; a missing or null value
                // selects the success dialog.
                errorMessage = msg.data.getString("error")
                if (errorMessage == null) // success
                    showDialog(112)
                else  // failed
                    showDialog(113)
            }
        }

    /**
     * Every failed emptiness or match check overwrites errorMessage and shows its own dialog, and
     * the last failure decides focus. For example, with new "abc" and confirmation empty, both the
     * empty check and the mismatch check fire, and newPassView gets focus. Format rules are
     * checked only after all of those pass.
     */
    private fun validateAndChangePassword() {
        var isError = false
        var errorView: View? = null
        val currentPassword = currentPassView!!.text.toString()
        val newPw = newPassView!!.text.toString()
        val checkNewPw = checkPassView!!.text.toString()
        if (currentPassword.isEmpty()) {
            errorMessage =
                resources.getString(R.string.message_unisign_enter_your_current_password)
            showDialog(114)
            errorView = currentPassView
            isError = true
        }
        if (newPw.isEmpty()) {
            errorMessage = resources.getString(R.string.message_unisign_enter_your_new_password)
            showDialog(114)
            errorView = newPassView
            isError = true
        }
        if (checkNewPw.isEmpty()) {
            errorMessage = resources.getString(R.string.message_unisign_enter_your_new_password)
            showDialog(114)
            errorView = checkPassView
            isError = true
        }
        // Two empty new fields count as matching here, so that case is reported only by the
        // emptiness checks above.
        if (newPw != checkNewPw) { // 새 비밀번호(확인) 불일치
            errorMessage =
                resources.getString(R.string.message_unisign_not_matched_new_password)
            showDialog(114)
            errorView = newPassView
            isError = true
        }
        if (isError) errorView?.requestFocus() else {
            // CertUtil.verifyPass returns a message describing the broken rule, or null when the
            // new password is acceptable.
            errorMessage = CertUtil.verifyPass(newPw)
            if (errorMessage != null) { // 새 비밀번호 양식 불일치
                showDialog(114)
                return
            }

            // change password
            val curCert = cert
            if (curCert == null) {
                errorMessage = resources.getString(R.string.message_unisign_failed_get_cert)
                showDialog(114)
                return
            }
            // The thread reads the EditText contents itself, so the fields must still hold the
            // validated values when it runs. The progress dialog opens just after the thread
            // starts; changeHandler's later toggle closes it.
            ChangeCertThread(curCert, changeHandler).start()
            showDialog(110)
        }
    }

    /**
     * Returns null in every case. It does nothing when the fragment is detached, because each
     * branch needs the host activity or its resources.
     */
    private fun showDialog(id: Int): Dialog? {
        if (activity == null) return null
        when (id) {
            110 -> {
                // The toggle only clears progressShowing when a dialog object exists, so the flag
                // and the dialog stay in step.
                if (progressShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        progressShowing = false
                    }
                } else {
                    progressDialog = DialogProgressView(activity!!)
                    progressDialog!!.setTitle(R.string.request_change_password)
                    progressDialog!!.setDialogMsg(resources.getString(R.string.processing_change_password))
                    progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    progressDialog!!.show()
                    progressShowing = true
                }
            }

            112 -> {
                var successMessage: String? = null
                // The success text depends on the host activity's class name. The host must be one
                // of these two classes, because successMessage is asserted non-null below.
                when (activity!!.javaClass.canonicalName) {
                    "com.fendetra.android.move.CertPhoneFromActivity" -> successMessage =
                        resources.getString(R.string.message_success_import_cert_from_phone)

                    "com.fendetra.android.move.CertPcFromActivity" -> successMessage =
                        resources.getString(R.string.message_success_import_cert_from_PC)
                }
                alertDialogShow(
                    R.string.request_result_result,
                    successMessage!!,
                    object : OnClickListener {
                        override fun onClick(v: View) {
                            mPopupDlg!!.dismiss()
                            val msgManager = MsgManager.getInstance()
                            msgManager.setProcessSuccess(true)
                            // A request code of -1 marks the flow as not started for a result. The
                            // code then sets mIsNextCallingActivity, opens PopupAD (clearing
                            // activities above it or reusing it if on top) and closes this screen.
                            if (msgManager.mRequestCode == -1) {
                                activity!!.callingActivity
                                msgManager.mIsNextCallingActivity = true
                                val popupAdIntent = Intent(activity, PopupAD::class.java)
                                popupAdIntent.addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                )
                                startActivity(popupAdIntent)
                                activity!!.finish()
                            } else if (msgManager.mRequestCode != -1) {
                                // A return URL is answered by starting the intent from doIntent(0,
                                // "OK") and leaving this activity open. Otherwise the same intent
                                // becomes the activity result. Nothing happens once
                                // mIsNextCallingActivity is set.
                                if (msgManager.mReturnURL != null && !msgManager.mIsNextCallingActivity) {
                                    // do OpenAPI intent
                                    val intent =
                                        (activity as BasisActivity).doIntent(
                                            0, "OK"
                                        )
                                    startActivity(intent)
                                } else if (!msgManager.mIsNextCallingActivity) {
                                    // do Resource intent
                                    val intent =
                                        (activity as BasisActivity).doIntent(
                                            0, "OK"
                                        )
                                    activity!!.setResult(Activity.RESULT_OK, intent)
                                    activity!!.finish()
                                }
                            }
                        }
                    },
                    null
                )
            }

            // Failure dialog, used for worker errors and for a missing current certificate. Its
            // text comes from MsgManager.messageCheck applied to errorMessage.
            113 -> {
                alertDialogShow(
                    R.string.request_result_result,
                    MsgManager.getInstance().messageCheck(errorMessage), object : OnClickListener {
                        override fun onClick(v: View) {
                            mPopupDlg!!.dismiss()
                            // chk intent
                            // finish
                            val msgManager = MsgManager.getInstance()
                            msgManager.setProcessSuccess(true)
                            // Unlike the success path, a request code of -1 here only sets
                            // mIsNextCallingActivity and leaves the screen open.
                            if (msgManager.mRequestCode == -1) {
                                activity!!.callingActivity
                                msgManager.mIsNextCallingActivity = true
                            } else if (msgManager.mRequestCode != -1) {
                                if (msgManager.mReturnURL != null && !msgManager.mIsNextCallingActivity) {
                                    // do OpenAPI intent
                                    val intent =
                                        (activity as BasisActivity).doIntent(
                                            1, "FAIL"
                                        )
                                    startActivity(intent)
                                } else if (!msgManager.mIsNextCallingActivity) {
                                    // do Resource intent
                                    val intent =
                                        (activity as BasisActivity).doIntent(
                                            1, "FAIL"
                                        )
                                    // The result code is RESULT_OK; the failure is carried inside
                                    // the intent built by doIntent(1, "FAIL").
                                    activity!!.setResult(Activity.RESULT_OK, intent)
                                    activity!!.finish()
                                }
                            }
                        }
                    }, null
                )
            }

            // Plain error alert with no click handler, used for input problems, after which the
            // user stays on the form.
            114 -> {
                alertDialogShow(
                    R.string.request_result_result,
                    MsgManager.getInstance().messageCheck(errorMessage),
                    false
                )
            }
        }

        return null
    }

    /**
     * Passes the switch state straight to setPasswordFieldsEnabled, which rereads the switch
     * itself.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            setPasswordFieldsEnabled(true)
        } else {
            setPasswordFieldsEnabled(false)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.bt_cert_password_change -> {
                // With the switch off, no password is verified or changed, and the success dialog
                // runs the normal completion path.
                if (passSwitch!!.isChecked) validateAndChangePassword() else {
                    showDialog(112)
                }
            }
        }
    }

    /**
     * change Cert Password(low level)
     */
    private inner class ChangeCertThread(private val cert: Cert, private val handler: Handler) :
        Thread() {
        /**
         * Runs off the UI thread and reports by message instead of touching views other than
         * reading the two password fields.
         */
        override fun run() {
            val toolkitMgr = CertToolkitMgr.getInstance()
            val oldPW = currentPassView!!.text.toString()
            val newPW = newPassView!!.text.toString()
            // Returns an error string, or null on success, which the handler uses to pick dialog
            // 113 or 112.
            val error = toolkitMgr.logicChangeCertPW(cert, oldPW, newPW)
            val data = Bundle()
            data.putString("error", error)
            val msg = handler.obtainMessage()
            msg.data = data
            handler.sendMessage(msg)
        }
    }

    /**
     * Enabled state always comes from passSwitch, not from the parameter; the two agree when
     * called from onCheckedChanged.
     */
    private fun setPasswordFieldsEnabled(isChecked: Boolean) {
        if (isChecked) {
            // Enabling also moves focus to the current-password field and restores the boxed
            // background plus touch focusability.
            currentPassView!!.isEnabled = passSwitch!!.isChecked
            newPassView!!.isEnabled = passSwitch!!.isChecked
            checkPassView!!.isEnabled = passSwitch!!.isChecked
            currentPassView!!.requestFocus()

            currentPassView!!.setBackgroundResource(R.drawable.res_edit_text_box)
            newPassView!!.setBackgroundResource(R.drawable.res_edit_text_box)
            checkPassView!!.setBackgroundResource(R.drawable.res_edit_text_box)

            currentPassView!!.isFocusableInTouchMode = true
            newPassView!!.isFocusableInTouchMode = true
            checkPassView!!.isFocusableInTouchMode = true
        } else {
            currentPassView!!.isEnabled = passSwitch!!.isChecked
            newPassView!!.isEnabled = passSwitch!!.isChecked
            checkPassView!!.isEnabled = passSwitch!!.isChecked

            // This grey fill matches the one onCreateView applies, so the disabled look is the
            // same before and after toggling.
            currentPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
            newPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
            checkPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))

            currentPassView!!.isFocusableInTouchMode = false
            newPassView!!.isFocusableInTouchMode = false
            checkPassView!!.isFocusableInTouchMode = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Binds views and listeners first, because the certificate branch below writes into these
        // views.
        val view: View = inflater.inflate(R.layout.content_cert_pass, container, false)

        userNameView = view.findViewById<TextView>(R.id.user_name)
        certUseView = view.findViewById<TextView>(R.id.cert_use)
        certPeriodView = view.findViewById<TextView>(R.id.cert_period)
        passSwitch = view.findViewById<Switch>(R.id.pass_switch)
        currentPassView = view.findViewById<EditText>(R.id.current_pass)
        newPassView = view.findViewById<EditText>(R.id.new_pass)
        checkPassView = view.findViewById<EditText>(R.id.check_pass)
        changeButton = view.findViewById<Button>(R.id.bt_cert_password_change)

        passSwitch!!.setOnCheckedChangeListener(this)
        changeButton!!.setOnClickListener(this)

        var bSignCert: ByteArray? = null
        var bSignPriKey: ByteArray? = null
        var bKMCert: ByteArray? = null
        var bKMPriKey: ByteArray? = null
        if (getArguments() != null) {
            bSignCert = getArguments()!!.getByteArray("bSignCert")
            bSignPriKey = getArguments()!!.getByteArray("bSignPriKey")
            bKMCert = getArguments()!!.getByteArray("bKMCert")
            bKMPriKey = getArguments()!!.getByteArray("bKMPriKey")
        }


        // A failure to load the certificate list is only printed; curCert is read anyway, and a
        // null result leads to the failure dialog.
        try {
            val certListMgr = CertListMgr.getInstance()
            certListMgr.initCertList()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val certListMgr = CertListMgr.getInstance()
        // Caches the current certificate; ChangeCertThread later receives this same object.
        cert = certListMgr.curCert
        if (cert != null) {
            val certUtil = CertUtil
            val signDN = cert!!.subjectDN
            // The holder name is the "cn" value parsed from the subject DN.
            val userName = certUtil.parseDN(signDN, "cn")
            // Displayed as "notBefore ~ notAfter", with each date formatted by CertUtil.getDate.
            val certPeriod = (certUtil.getDate(cert!!.certValidityNotBefore) + " ~ "
                    + certUtil.getDate(cert!!.certValidityNotAfter))
            userNameView!!.text = userName
            certPeriodView!!.text = certPeriod
            val certPolicy = cert!!.certPolicy
            certUseView!!.text = certUtil.getCertPolicyString(certPolicy)

            // disable initialization
            passSwitch!!.isChecked = false
            // Fields are disabled explicitly because setting the switch to unchecked fires no
            // listener when it is already unchecked.
            currentPassView!!.isEnabled = false
            newPassView!!.isEnabled = false
            checkPassView!!.isEnabled = false

            // ToastPopup
            val toastInflater =
                LayoutInflater.from(getContext())
            // The host must be an AppCompatActivity. The popup layout is inflated into the
            // activity's toast_popup group when that view exists.
            val toastLayout = toastInflater.inflate(
                R.layout.fendetra_toast_popup,
                (getContext() as AppCompatActivity).findViewById<ViewGroup>(R.id.toast_popup)
            )
            // Both password watchers share this one modeless popup.
            val modelessToast = ModelessPopup.make(
                activity!!, toastLayout
            )

            // add password input validator
            newPassView!!.addTextChangedListener(PWTextWatcher(activity!!, modelessToast))
            checkPassView!!.addTextChangedListener(PWTextWatcher(activity!!, modelessToast))

            // Starts the fields in the disabled grey style that setPasswordFieldsEnabled(false)
            // also uses.
            currentPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
            newPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))
            checkPassView!!.setBackgroundColor(Color.rgb(247, 247, 247))

            currentPassView!!.onFocusChangeListener = this
            newPassView!!.onFocusChangeListener = this
            checkPassView!!.onFocusChangeListener = this
        } else {
            // Without a current certificate the form stays inert, and the failure dialog runs the
            // FAIL completion path.
            errorMessage = resources.getString(R.string.message_unisign_failed_get_cert)
            showDialog(113)
        }

        return view
    }

    /**
     * Dismisses any open progress or alert dialog so neither outlives the fragment.
     */
    override fun onDestroy() {
        if (progressDialog != null) progressDialog!!.dismiss()
        if (mPopupDlg != null) mPopupDlg!!.dismiss()
        super.onDestroy()
    }

    /**
     * Checks the format of the other, already typed password field when focus arrives. On a bad
     * format it shows the error and sends focus back to that field, so the user fixes it before
     * moving on.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        var newPw: String?
        var checkNewPw: String?
        when (v.id) {
            // The new password is checked first; the confirmation is checked only when the new
            // field is empty.
            R.id.current_pass -> if (hasFocus) {
                newPw = newPassView!!.text.toString()
                checkNewPw = checkPassView!!.text.toString()
                if (newPw != "") {
                    errorMessage = CertUtil.verifyPass(newPw)
                    if (errorMessage != null) {
                        showDialog(114)
                        newPassView!!.requestFocus()
                        return
                    }
                } else if (checkNewPw != "") {
                    errorMessage = CertUtil.verifyPass(checkNewPw)
                    if (errorMessage != null) {
                        showDialog(114)
                        checkPassView!!.requestFocus()
                        return
                    }
                }
            }

            // An empty confirmation is skipped here; only a non-empty one is checked.
            R.id.new_pass -> if (hasFocus) {
                checkNewPw = checkPassView!!.text.toString()
                if (checkNewPw.isEmpty()) return
                errorMessage = CertUtil.verifyPass(checkNewPw)
                if (errorMessage != null) {
                    showDialog(114)
                    checkPassView!!.requestFocus()
                    return
                }
            }

            // Mirrors the new_pass case: only a non-empty new password is checked.
            R.id.check_pass -> if (hasFocus) {
                newPw = newPassView!!.text.toString()
                if (newPw.length > 0) {
                    errorMessage = CertUtil.verifyPass(newPw)
                    if (errorMessage != null) {
                        showDialog(114)
                        newPassView!!.requestFocus()
                        return
                    }
                }
            }
        }
    }

    /**
     * View references are kept here and reassigned by the next onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
