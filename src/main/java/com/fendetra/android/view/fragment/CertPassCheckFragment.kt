/*
 * Shows a certificate's holder name, key usage and validity period, takes its password and, once
 * the password checks out, runs the operation picked from the hosting activity's class: moving the
 * certificate, renewing it, disusing it, signing MsgManager's input data, an identity check, or
 * handing it to FIDO. onCreateView fixes the mode and loads the certificate, and onClick validates
 * the input and dispatches on that mode. Slow operations run on worker threads that pack their
 * outcome into a Bundle and post it to a main-thread Handler. Each handler routes through
 * onManageDialog, which closes the progress dialog and shows success or failure. On success,
 * MsgManager's request code decides whether the app swaps in another fragment or returns the
 * result to a caller. The fields password, cert, errorMessage and dialogShowing are shared between
 * the click path, the worker threads and the handlers.
 */
package com.fendetra.android.view.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.fendetra.android.R
import com.fendetra.android.core.Cert
import com.fendetra.android.core.CertListMgr
import com.fendetra.android.core.CertToolkitMgr
import com.fendetra.android.fido.FidoActivity
import com.fendetra.android.move.fragment.CertPcToFragment
import com.fendetra.android.move.fragment.CertPhoneToFragment
import com.fendetra.android.util.CertUtil
import com.fendetra.android.util.MsgManager
import com.fendetra.android.vidr.VIDRLogic
import com.fendetra.android.view.BasisActivity
import com.fendetra.android.view.custom.DialogProgressView
import com.fendetra.exception.USToolkitException
import com.fendetra.fidota.auth.FidoUtil
import java.net.URLEncoder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import kotlin.text.Charsets

class CertPassCheckFragment : BasisFragment(), View.OnClickListener {

    private var tvUserName: TextView? = null
    private var tvCertUse: TextView? = null
    private var tvCertPeriod: TextView? = null
    private var passEdit: EditText? = null
    private var btnChange: Button? = null
    private var warningView: View? = null

    private var progressDialog: DialogProgressView? = null

    /**
     * Set once in onCreateView from the host's class name. It stays 0 for any other host, which
     * matches no branch in onClick, so a click then only validates the field and hides the
     * keyboard.
     */
    private var mode: Int = 0
    /**
     * Body text of the progress dialog. It stays null for the FIDO host, which never opens one.
     */
    private var progressMsg: String? = null
    /**
     * Set by newInstance when that is used; otherwise onCreateView fills it from CertListMgr's
     * current certificate.
     */
    private var cert: Cert? = null
    /**
     * Written by validateInput, verifyPassword, the handlers and SignThread's catch blocks (the
     * last from a worker thread). The FAIL and PASSWORD_FAIL dialogs read it through
     * MsgManager.messageCheck.
     */
    private var errorMessage: String? = null
    /**
     * Re-read from the edit field by validateInput on every click; worker threads read this field
     * when they run, not a copy.
     */
    private var password: String? = null
    /**
     * True while progressDialog is on screen; the PROGRESS case of onManageDialog toggles on it.
     */
    private var dialogShowing: Boolean = false

    /**
     * Delegates to the companion's newInstance, so the receiver's own state plays no part and a
     * fresh fragment is returned.
     */
    fun getNewInstance(cert: Cert): CertPassCheckFragment {
        return newInstance(cert)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Its
     * first step calls the PROGRESS toggle, which closes the dialog onClick opened before
     * RenewCertThread started. A null "error" string (key absent or value null) means success.
     */
    private val renewalHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            onManageDialog(ID_DIALOG_PROGRESS)

            val b = msg.data
            if (b != null) {
                errorMessage = b.getString("error")
                // RenewCertThread stores null on success, so any non-null text is shown as the
                // failure message.
                if (errorMessage == null) {
                    onManageDialog(ID_DIALOG_SUCCESS)
                } else {
                    onManageDialog(ID_DIALOG_FAIL)
                }
            } else {
                errorMessage = activity!!.getString(com.fendetra.android.R.string.message_unisign_not_received_data)
                onManageDialog(ID_DIALOG_FAIL)
            }
        }
    }

    /**
     * Same routing as renewalHandler, for DisuseCertThread. Its PROGRESS toggle closes the dialog
     * opened right after that thread is started from the confirmation dialog.
     */
    private val disissueHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            onManageDialog(ID_DIALOG_PROGRESS)

            val b = msg.data
            if (b != null) {
                errorMessage = b.getString("error")
                if (errorMessage == null) {
                    onManageDialog(ID_DIALOG_SUCCESS)
                } else {
                    onManageDialog(ID_DIALOG_FAIL)
                }
            } else {
                errorMessage = activity!!.getString(com.fendetra.android.R.string.message_unisign_not_received_data)
                onManageDialog(ID_DIALOG_FAIL)
            }
        }
    }

    /**
     * Runs off the main thread. An exception from logicRenewCert is passed on as the error
     * text, so renewalHandler reports it as failure like a returned error string.
     */
    private inner class RenewCertThread(private val handler: Handler?) : Thread() {
        override fun run() {
            var error: String? = null
            try {
                error = CertToolkitMgr.getInstance().logicRenewCert(cert, password)
            } catch (e: Exception) {
                e.printStackTrace()
                error = e.message ?: e.toString()
            }

            val b = Bundle()
            b.putString("error", error)

            // obtainMessage ties the message to this handler, so sendMessage delivers it to that
            // handler's handleMessage on the main thread.
            val msg = handler!!.obtainMessage()
            msg.data = b

            handler.sendMessage(msg)
        }
    }

    /**
     * Takes the certificate captured when the confirmation was accepted, but reads password from
     * the fragment at run time. A returned string is treated as failure text by disissueHandler,
     * and null as success.
     */
    private inner class DisuseCertThread(private val cert: Cert, private val handler: Handler?) : Thread() {
        override fun run() {
            val error = CertToolkitMgr.getInstance().logicDisuseCert(cert, password)

            val b = Bundle()
            b.putString("error", error)

            val msg = handler!!.obtainMessage()
            msg.data = b

            handler.sendMessage(msg)
        }
    }

    /**
     * Unlike the renewal and disuse handlers, it does not toggle the progress dialog first. The
     * SUCCESS and FAIL branches close the dialog themselves, since dialogShowing is still true.
     * Only "result" is read from the bundle.
     */
    private val signHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val b = msg.data
            if (b != null) {
                val result = b.getBoolean("result")
                if (result) {
                    onManageDialog(ID_DIALOG_SUCCESS)
                } else {
                    // When MsgManager has no result text, errorMessage keeps whatever SignThread's
                    // catch blocks or an earlier step stored.
                    if (MsgManager.getInstance().mResultSidValue != null) {
                        errorMessage = MsgManager.getInstance().mResultSidValue
                    }
                    onManageDialog(ID_DIALOG_FAIL)
                }
            } else {
                errorMessage = activity!!.getString(com.fendetra.android.R.string.message_unisign_not_received_data)
                onManageDialog(ID_DIALOG_FAIL)
            }
        }
    }

    /**
     * Same routing as signHandler, for VidrThread's result.
     */
    private val vidrHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val b = msg.data
            if (b != null) {
                val result = b.getBoolean("result")
                if (result) {
                    onManageDialog(ID_DIALOG_SUCCESS)
                } else {
                    if (MsgManager.getInstance().mResultSidValue != null) {
                        errorMessage = MsgManager.getInstance().mResultSidValue
                    }
                    onManageDialog(ID_DIALOG_FAIL)
                }
            } else {
                errorMessage = activity!!.getString(com.fendetra.android.R.string.message_unisign_not_received_data)
                onManageDialog(ID_DIALOG_FAIL)
            }

        }
    }

    /**
     * Signs MsgManager.mInputDataByte with the certificate and password, choosing the path by
     * mRequestSidOption. onClick does not call verifyPassword for this mode, so this thread is
     * where the password is first used. The posted result is true only when signing yielded data
     * and the identity check passed.
     */
    private inner class SignThread(private val handler: Handler?) : Thread() {
        override fun run() {
            val buildSdk = Build.VERSION.SDK_INT

            var signData: ByteArray? = null
            var vidrResult = false
            try {
                val sidOption = MsgManager.getInstance().mRequestSidOption
                // Option 3 passes a numeric argument to the hash-input signing call and, unlike
                // the other options, runs no round-trip check and does not set mSubjectDn.
                when (sidOption) {
                    3 -> {
                        val mRequestSidValue = MsgManager.getInstance().mRequestSidValue
                        val hasSidValue: Boolean
                        if (mRequestSidValue != null) {
                            hasSidValue = mRequestSidValue.length > 0
                        } else {
                            hasSidValue = false
                        }
                        // A null or zero-length mRequestSidValue uses 221. Otherwise the value is
                        // parsed, so "5" passes 5. A non-numeric value throws
                        // NumberFormatException, which the generic catch turns into a false
                        // result.
                        if (!hasSidValue) {
                            signData = CertToolkitMgr.getInstance().logicCMSSignedDataNoConWithB64Hash(
                                    cert!!, MsgManager.getInstance().mInputDataByte, 221,
                                    password!!.toByteArray())
                        } else {
                            signData = CertToolkitMgr.getInstance().logicCMSSignedDataNoConWithB64Hash(
                                    cert!!, MsgManager.getInstance().mInputDataByte, Integer.parseInt(MsgManager.getInstance().mRequestSidValue!!.toString()),
                                    password!!.toByteArray())
                        }
                    }
                    5 -> {
                        signData = CertToolkitMgr.getInstance().logicCMSSignedData(
                                cert!!, MsgManager.getInstance().mInputDataByte,
                                password!!.toByteArray())
                        // Round trip check: the signed data is verified back to its content and
                        // both sides are base64 encoded and compared case-insensitively. On
                        // mismatch signData is set to null and the handler reports failure.
                        val plainTextRaw = CertToolkitMgr.getInstance().utilBase64Encode(
                                MsgManager.getInstance().mInputDataByte)
                        val plainTextRestore = CertToolkitMgr.getInstance().logicVerifyCMSSignedData(
                                signData)
                        val plainText2Raw = CertToolkitMgr.getInstance().utilBase64Encode(
                                plainTextRestore)
                        if (!plainTextRaw.equals(plainText2Raw!!, ignoreCase = true)) {
                            signData = null
                        }
                        // Both branches produce the same UTF-8 bytes. The SDK check only picks the
                        // StandardCharsets constant, which needs API 19, over a lookup by name.
                        if (buildSdk >= Build.VERSION_CODES.KITKAT) {
                            MsgManager.getInstance().mSubjectDn = CertToolkitMgr.getInstance().utilBase64Encode(cert!!.subjectDN.toByteArray(StandardCharsets.UTF_8))
                        } else {
                            MsgManager.getInstance().mSubjectDn = CertToolkitMgr.getInstance().utilBase64Encode(cert!!.subjectDN.toByteArray(Charset.forName("UTF-8")))
                        }
                    }
                    // Option 6 repeats option 5 step for step: sign, round-trip check, then store
                    // the base64 subject DN.
                    6 -> {
                        signData = CertToolkitMgr.getInstance().logicCMSSignedData(
                                cert!!, MsgManager.getInstance().mInputDataByte,
                                password!!.toByteArray())
                        val plainTextRaw = CertToolkitMgr.getInstance().utilBase64Encode(
                                MsgManager.getInstance().mInputDataByte)
                        val plainTextRestore = CertToolkitMgr.getInstance().logicVerifyCMSSignedData(
                                signData)
                        val plainText2Raw = CertToolkitMgr.getInstance().utilBase64Encode(
                                plainTextRestore)
                        if (!plainTextRaw.equals(plainText2Raw!!, ignoreCase = true)) {
                            signData = null
                        }
                        if (buildSdk >= Build.VERSION_CODES.KITKAT) {
                            MsgManager.getInstance().mSubjectDn = CertToolkitMgr.getInstance().utilBase64Encode(cert!!.subjectDN.toByteArray(StandardCharsets.UTF_8))
                        } else {
                            MsgManager.getInstance().mSubjectDn = CertToolkitMgr.getInstance().utilBase64Encode(cert!!.subjectDN.toByteArray(Charset.forName("UTF-8")))
                        }
                    }
                    else -> {
                        signData = CertToolkitMgr.getInstance().logicCMSSignedData(
                                cert!!, MsgManager.getInstance().mInputDataByte,
                                password!!.toByteArray())
                        val plainTextRaw = CertToolkitMgr.getInstance().utilBase64Encode(
                                MsgManager.getInstance().mInputDataByte)
                        val plainTextRestore = CertToolkitMgr.getInstance().logicVerifyCMSSignedData(
                                signData)
                        val plainText2Raw = CertToolkitMgr.getInstance().utilBase64Encode(
                                plainTextRestore)
                        if (!plainTextRaw.equals(plainText2Raw!!, ignoreCase = true)) {
                            signData = null
                        }
                    }
                }
                // For option 0 or below the identity check is skipped and counted as passed, so
                // the result then reflects only whether signing succeeded.
                if (MsgManager.getInstance().mRequestSidOption >= 1) {
                    // For options 1 and above, the result comes from VIDRLogic run on the
                    // certificate with the same password.
                    val vidrLogic = VIDRLogic(password!!)
                    vidrResult = vidrLogic.execute(cert!!)
                } else {
                    vidrResult = true
                }
                // A failed round trip or a null signature forces false, even when the identity
                // check passed.
                if (signData == null) {
                    vidrResult = false
                }

                MsgManager.getInstance().setOutputDataByte(signData)
            } catch (e1: NullPointerException) {
                errorMessage = e1.message
                vidrResult = false
            } catch (e1: USToolkitException) {
                errorMessage = e1.message
                vidrResult = false
            } catch (e1: Exception) {
                errorMessage = e1.message
                vidrResult = false
            }

            // Holds the worker for one second before posting, while the progress dialog stays up.
            SystemClock.sleep(1000)
            val msg = handler!!.obtainMessage()
            val b = Bundle()
            b.putBoolean("result", vidrResult)
            b.putString("error", errorMessage)
            msg.data = b

            handler.sendMessage(msg)
        }
    }

    /**
     * Runs only after onClick has opened the progress dialog and verifyPassword has passed. The
     * posted result is VIDRLogic's boolean for the certificate.
     */
    private inner class VidrThread(private val handler: Handler?) : Thread() {
        override fun run() {
            val vidrLogic = VIDRLogic(password!!)
            val result = vidrLogic.execute(cert!!)

            val msg = handler!!.obtainMessage()
            val b = Bundle()
            b.putBoolean("result", result)
            // vidrHandler does not read this key; it takes mResultSidValue from MsgManager
            // directly.
            b.putString("error", MsgManager.getInstance().mResultSidValue)
            msg.data = b

            handler.sendMessage(msg)
        }
    }

    /**
     * Captures the field into password. An empty value sets the message, focuses the field, shows
     * the FAIL dialog and returns false. A single space has length 1 and passes.
     */
    private fun validateInput(): Boolean {
        var focusView: View? = null
        var cancel = false

        password = passEdit!!.text.toString()


        if (password == "" || password!!.length == 0) {
            errorMessage = "인증서 비밀번호를 입력해주세요."
            focusView = passEdit
            cancel = true
        }

        if (cancel) {
            focusView?.requestFocus()
            onManageDialog(ID_DIALOG_FAIL)
        }

        return !cancel
    }

    /**
     * Checks the password by decrypting the certificate's signing private key with the password's
     * bytes. A null key or any exception yields false and the PASSWORD_FAIL dialog, which also
     * closes a progress dialog opened before the call. Only the exception path resets the field
     * background and clears the typed text.
     */
    private fun verifyPassword(password: String?): Boolean {
        try {
            val privateKey = CertToolkitMgr.getInstance().certDecryptPriKey(password!!.toByteArray(), cert!!.bSignPriKey)

            if (privateKey == null) {
                errorMessage = resources.getString(com.fendetra.android.R.string.message_unisign_not_matched_password)
                onManageDialog(ID_DIALOG_PASSWORD_FAIL)
                return false
            } else {
                return true
            }
        } catch (e: Exception) {
            errorMessage = resources.getString(com.fendetra.android.R.string.message_unisign_not_matched_password)
            onManageDialog(ID_DIALOG_PASSWORD_FAIL)
            passEdit!!.setBackgroundResource(com.fendetra.android.R.drawable.res_edit_text_box)
            passEdit!!.setText("")
        }

        return false
    }

    /**
     * Does nothing once basisActivity is null or this fragment is detached. PROGRESS toggles: it closes the dialog when
     * dialogShowing is true and opens a new one otherwise, so every call must be paired.
     */
    private fun onManageDialog(id: Int) {
        if (basisActivity == null || activity == null)
            return
        // Every case except PROGRESS first closes an open progress dialog, so handlers can route
        // here straight from the progress state.
        when (id) {
            ID_DIALOG_PROGRESS -> if (dialogShowing) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                    dialogShowing = false
                }
            } else {
                // A new dialog is built each time, titled with the e-sign string for every mode
                // and showing progressMsg as its body.
                progressDialog = DialogProgressView(activity!!)
                progressDialog!!.setTitle(R.string.request_esign_cert)
                progressDialog!!.dialogMsg = progressMsg
                progressDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                progressDialog!!.show()
                dialogShowing = true
            }
            // The confirm button closes the alert, starts DisuseCertThread and opens the progress
            // dialog that disissueHandler later closes. With a null cert, nothing starts.
            ID_DIALOG_DISSUE_QUESTION -> {
                if (dialogShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        dialogShowing = false
                    }
                }

                val question = resources.getString(com.fendetra.android.R.string.message_question_disissue_cert)

                alertDialogShow(com.fendetra.android.R.string.request_disissue_cert, question, View.OnClickListener {
                    closeDialog()
                    if (cert != null) {
                        val thread = DisuseCertThread(cert!!, disissueHandler)
                        thread.start()
                        onManageDialog(ID_DIALOG_PROGRESS)
                    }
                }, View.OnClickListener { closeDialog() })
            }
            ID_DIALOG_SUCCESS -> {
                if (dialogShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        dialogShowing = false
                    }
                }

                // A request code of -1 keeps the flow inside the app: move goes to
                // CertPcToFragment, renew and disuse go back to the certificate list. Sign,
                // identity check and FIDO modes have no entry, so only the dialog closes.
                if (MsgManager.getInstance().mRequestCode == -1) {
                    when (mode) {
                        MODE_MOVE_CERT -> {
                            val transaction = activity!!.supportFragmentManager.beginTransaction()
                            transaction!!.replace(R.id.fragment_content, CertPcToFragment())
                            transaction.commitAllowingStateLoss()
                        }
                        MODE_RENEW_CERT -> {
                            val transaction = activity!!.supportFragmentManager.beginTransaction()
                            transaction!!.replace(R.id.fragment_content, CertListFragment())
                            transaction.commitAllowingStateLoss()
                        }
                        MODE_DISUSE_CERT -> {
                            val transaction = activity!!.supportFragmentManager.beginTransaction()
                            transaction!!.replace(R.id.fragment_content, CertListFragment())
                            transaction.commitAllowingStateLoss()
                        }
                    }
                } else if (MsgManager.getInstance().mRequestCode != -1) {
                    var intent: Intent? = null
                    // With no return URL and mIsNextCallingActivity false, the base64 output goes
                    // back through setResult and the activity finishes. With
                    // mIsNextCallingActivity true, this branch does nothing.
                    if (MsgManager.getInstance().mReturnURL == null || MsgManager.getInstance().mIsNextCallingActivity) {
                        if (MsgManager.getInstance().mIsNextCallingActivity == false) {
                            if (basisActivity!!.isFinishing() == false) {
                                intent = basisActivity!!.doIntent(0, MsgManager.getInstance().mOutputBase64Data)
                                activity!!.setResult(Activity.RESULT_OK, intent)
                                activity!!.finish()
                                return
                            }
                        }
                    } else {
                        // A return URL is set: pending message 0 on mHandlerAd is dropped before
                        // leaving.
                        basisActivity!!.mHandlerAd?.removeMessages(0)

                        if (MsgManager.getInstance().mOutputBase64Data != null) {
                            val strBuf = StringBuffer()
                            // The output is URL-encoded for the intent, so "ab+/=" becomes
                            // "ab%2B%2F%3D".
                            strBuf.append(URLEncoder.encode(MsgManager.getInstance().mOutputBase64Data, "UTF-8"))

                            if (!basisActivity!!.isFinishing()) {
                                intent = basisActivity!!.doIntent(0, strBuf.toString())

                                // An empty output encodes to an empty string, and then nothing is
                                // launched.
                                if (strBuf.isNullOrEmpty() == false) {
                                    try {
                                        basisActivity!!.startActivity(intent)
                                        basisActivity!!.finish()
                                        // MsgManager state is reset only after a successful
                                        // launch. ActivityNotFoundException leaves it intact and
                                        // shows a toast instead.
                                        MsgManager.getInstance().initValue()
                                    } catch (e1: ActivityNotFoundException) {
                                        Toast.makeText(
                                                activity!!,
                                                "이동하려는 페이지를 찾을 수 없습니다.\n잠시 후에 다시 시도해 주세요.",
                                                Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        } else {
                            if (!basisActivity!!.isFinishing()) {
                                // With no output, doIntent gets null, and an activity is launched
                                // only if it still returns an intent.
                                intent = basisActivity!!.doIntent(0, null)

                                if (intent != null) {
                                    try {
                                        basisActivity!!.startActivity(intent)
                                        basisActivity!!.finish()
                                        MsgManager.getInstance().initValue()
                                    } catch (e1: ActivityNotFoundException) {
                                        Toast.makeText(
                                                activity!!,
                                                "이동하려는 페이지를 찾을 수 없습니다.\n잠시 후에 다시 시도해 주세요.",
                                                Toast.LENGTH_LONG
                                        ).show()
                                    }
                                }
                            }
                        }

                        // Runs after both sub-branches, so the activity is finished with RESULT_OK
                        // even when the launch was skipped or failed; the intent may be null.
                        activity!!.setResult(Activity.RESULT_OK, intent)
                        activity!!.finish()
                    }
                }
            }
            ID_DIALOG_FAIL -> {
                if (dialogShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        dialogShowing = false
                    }
                }

                // The OK button closes the alert and restores the field's box background,
                // replacing the grey that onClick set.
                alertDialogShow(com.fendetra.android.R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage),
                        View.OnClickListener {
                            closeDialog()
                            passEdit!!.setBackgroundResource(com.fendetra.android.R.drawable.res_edit_text_box)
                        }, null)
            }
            ID_DIALOG_PASSWORD_FAIL -> {
                if (dialogShowing) {
                    if (progressDialog != null) {
                        progressDialog!!.dismiss()
                        dialogShowing = false
                    }
                }

                // Uses the alertDialogShow overload that takes a boolean and does not reset the
                // field here; verifyPassword has already done that on the exception path.
                alertDialogShow(com.fendetra.android.R.string.request_result_result, MsgManager.getInstance().messageCheck(errorMessage), false)
            }
        }
    }

    override fun onClick(v: View) {
        // Greys the field before validation; the FAIL dialog's OK button restores the box
        // drawable.
        passEdit!!.setBackgroundColor(Color.rgb(247, 247, 247))
        if (validateInput()) {
            when (mode) {
                MODE_MOVE_CERT -> if (verifyPassword(password)) {
                    // The target fragment depends on which move activity hosts this screen
                    val fragment: Fragment? = when (basisActivity!!.javaClass.canonicalName) {
                        "com.fendetra.android.move.CertPcToActivity" -> CertPcToFragment()
                        "com.fendetra.android.move.CertPhoneToActivity" -> {
                            val bundle = Bundle()
                            // Only the phone target receives the password, as the "password"
                            // argument; the PC target gets none.
                            bundle.putString("password", password)
                            CertPhoneToFragment().apply {
                                this.arguments = bundle
                            }
                        }
                        else -> null
                    }
                    val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                    fragmentTransaction!!.replace(R.id.fragment_content, fragment!!)
                    fragmentTransaction.commitAllowingStateLoss()
                }

                // The progress dialog opens before verification, so it stays up during key
                // decryption. A failed check closes it through PASSWORD_FAIL; a passed one leaves
                // it for renewalHandler to close.
                MODE_RENEW_CERT -> {
                    onManageDialog(ID_DIALOG_PROGRESS)
                    if (verifyPassword(password)) {
                        val thread = RenewCertThread(renewalHandler)
                        thread.start()
                    }
                }
                // Verifies with no progress dialog; the thread starts only after the user confirms
                // in DISSUE_QUESTION.
                MODE_DISUSE_CERT ->
                    if (verifyPassword(password)) {
                        onManageDialog(ID_DIALOG_DISSUE_QUESTION)
                    }

                // Opens the progress dialog and signs without verifyPassword; SignThread reports a
                // bad password or input through its result.
                MODE_SIGN -> {
                    onManageDialog(ID_DIALOG_PROGRESS)

                    val signThread = SignThread(signHandler)
                    signThread.start()
                }

                MODE_VIDR -> {
                    onManageDialog(ID_DIALOG_PROGRESS)

                    if (verifyPassword(password)) {
                        val vidrThread = VidrThread(vidrHandler)
                        vidrThread.start()
                    }
                }

                // No progress dialog is used. After verification, the signing certificate,
                // encrypted key and UTF-8 password bytes go to FidoUtil. The cast to FidoActivity
                // holds because this mode is set only for that host class.
                MODE_FIDO -> {
                    val fidoUtil = FidoUtil(basisActivity)

                    if (verifyPassword(password)) {
                        val isSuccess: Boolean = fidoUtil.setCertificate(cert!!.bSignCert, cert!!.bSignPriKey, password!!.toByteArray(Charsets.UTF_8))
                        if (isSuccess) {
                            (basisActivity as FidoActivity).fidoOperation()
                        }
                    }
                }
            }

            // Reached after every mode's dispatch once validation passed, whatever the operation's
            // outcome.
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus is usually the password field, which has just been typed into; with no
            // focused view there is no keyboard to hide.
            imm.hideSoftInputFromWindow(activity!!.currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflates the layout, binds its views, picks the mode from the host activity and fills
        // the certificate labels.
        val v = inflater.inflate(com.fendetra.android.R.layout.content_cert_pass_check, container, false)

        tvUserName = v.findViewById<View>(com.fendetra.android.R.id.user_name) as TextView
        tvCertUse = v.findViewById<View>(com.fendetra.android.R.id.cert_use) as TextView
        tvCertPeriod = v.findViewById<View>(com.fendetra.android.R.id.cert_period) as TextView
        passEdit = v.findViewById<View>(com.fendetra.android.R.id.current_pass) as EditText
        warningView = v.findViewById(R.id.warning_view)
        btnChange = v.findViewById<View>(com.fendetra.android.R.id.bt_cert_password_change) as Button


        // basisActivity lives in the companion, so it is shared by every instance of this fragment
        // until onDestroy clears it.
        basisActivity = activity as BasisActivity?
        when (basisActivity!!.javaClass.canonicalName) {
            "com.fendetra.android.move.CertPcToActivity" -> {
                mode = MODE_MOVE_CERT
                btnChange!!.setText(R.string.request_export_cert_to_PC)
                progressMsg = resources.getString(R.string.processing_move_cert)
                resources.getString(R.string.message_success_export_cert_to_PC)
            }

            "com.fendetra.android.move.CertPhoneToActivity" -> {
                mode = MODE_MOVE_CERT
                btnChange!!.setText(R.string.request_export_cert_to_phone)
                progressMsg = resources.getString(R.string.processing_move_cert)
                resources.getString(R.string.message_success_export_cert_to_phone)
            }

            "com.fendetra.android.issue.CertRenewalActivity" -> {
                mode = MODE_RENEW_CERT
                btnChange!!.setText(R.string.request_renewal_cert)
                progressMsg = resources.getString(R.string.processing_reissue_cert)
                resources.getString(R.string.message_success_renewal_cert)
            }

            "com.fendetra.android.issue.CertDisissueActivity" -> {
                mode = MODE_DISUSE_CERT
                // Only the disuse screen shows the warning view.
                warningView!!.setVisibility(View.VISIBLE)
                btnChange!!.setText(R.string.request_disissue_cert)
                progressMsg = resources.getString(R.string.processing_disissue_cert)
                resources.getString(R.string.message_success_disissue_cert)
            }

            "com.fendetra.android.esign.ESign1CertList" -> {
                mode = MODE_SIGN
                btnChange!!.setText(R.string.request_esign_cert)
                progressMsg = resources.getString(R.string.processing_esign_cert)
                resources.getString(R.string.message_success_esign_cert)
            }

            "com.fendetra.android.vidr.VIDRCertActivity" -> {
                mode = MODE_VIDR
                btnChange!!.setText(R.string.request_user_check)
                progressMsg = resources.getString(R.string.processing_check_user)
                resources.getString(R.string.message_success_user_check)
            }

            "com.fendetra.android.fido.FidoActivity" -> {
                mode = MODE_FIDO
                btnChange!!.setText(R.string.menu_title_cert_fido)
            }
        }

        btnChange!!.setOnClickListener(this)

        // A certificate given through newInstance takes precedence over CertListMgr's current one.
        if (cert == null) {
            cert = CertListMgr.getInstance().curCert
        }

        // With no certificate, an alert is shown whose OK button closes it and goes back.
        if (cert == null) {
            val message = resources.getString(R.string.message_unisign_failed_get_cert)
            alertDialogShow(com.fendetra.android.R.string.request_result_result, message,
                    View.OnClickListener {
                        closeDialog()
                        activity!!.onBackPressed()
                    }, null)
        } else {
            // Takes the first ten characters of each validity string and joins them with " ~ ";
            // each string must be at least ten characters long.
            val certPeriod = cert!!.certValidityNotBefore.substring(0, 10) + " ~ " +
                    cert!!.certValidityNotAfter.substring(0, 10)

            // The name label shows the "cn" part parsed from the subject DN.
            tvUserName!!.text = CertUtil.parseDN(cert!!.subjectDN, "cn")
            tvCertUse!!.text = CertUtil.getKeyUsageString(cert!!.keyUsage)
            tvCertPeriod!!.text = certPeriod
        }

        return v
    }

    override fun onDestroy() {
        if (progressDialog != null) {
            progressDialog!!.dismiss()
        }
        closeDialog()
        // The shared reference is cleared only if it still points at this fragment's activity, so
        // an instance attached to another activity keeps its reference.
        if (basisActivity === activity) {
            basisActivity = null
        }
        super.onDestroy()
    }

    companion object {

        /**
         * Dialog identifiers routed by onManageDialog; they only need to be distinct.
         */
        private val ID_DIALOG_PROGRESS = 110
        private val ID_DIALOG_SUCCESS = 112
        private val ID_DIALOG_FAIL = 113
        private val ID_DIALOG_PASSWORD_FAIL = 114
        private val ID_DIALOG_DISSUE_QUESTION = 122

        /**
         * Mode values are compared only for equality, in onClick and the SUCCESS branch.
         */
        private val MODE_MOVE_CERT = 100
        private val MODE_RENEW_CERT = 200
        private val MODE_DISUSE_CERT = 300
        private val MODE_SIGN = 400
        private val MODE_VIDR = 500
        private val MODE_FIDO = 1100

        /**
         * A single static reference shared by every instance of this fragment, set in onCreateView
         * and cleared in onDestroy.
         */
        private var basisActivity: BasisActivity? = null


        /**
         * The certificate is set on the field, not in the arguments Bundle. A fragment recreated
         * by the system through its no-argument constructor therefore starts with cert null and
         * falls back to CertListMgr's current certificate.
         */
        fun newInstance(cert: Cert): CertPassCheckFragment {
            return CertPassCheckFragment().apply {
                this.cert = cert
            }
        }
    }
}
